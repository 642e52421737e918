/*
 * Holds the description of one mail attachment, read from a JSON object. Every field is copied
 * from a string key in the constructor. File names are passed through Unescaper before storage,
 * and the size string can also be given in bytes.
 */
package agent.mail.mailbox.attachment;

import agent.mail.util.Unescaper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentInfo {

	private String partId;
	private String fileName;
	private String fileNameShow;
	private String fileSize;
	private String urlFileName;
	private String contentType;

	public AttachmentInfo(JSONObject obj) throws JSONException{
		partId = obj.getString("PartID");
		fileName = obj.getString("FileName");
		// If unescaping throws IOException, the assignment is skipped, so the field keeps the raw
		// JSON text.
		if (fileName != null)
			try {
				fileName = Unescaper.unescapeText(fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		fileNameShow = obj.getString("FileNameShow");
		if (fileNameShow != null)
			try {
				fileNameShow = Unescaper.unescapeText(fileNameShow);
			} catch (IOException e) {
				e.printStackTrace();
			}
		fileSize = obj.getString("FileSize");
		urlFileName = obj.getString("URLFileName");
		contentType = obj.getString("ContentType");
	}
	
	public final String getPartId(){
		return partId;
	}
	
	public final String getFileName(){
		return fileName;
	}
	
	public final String getFileNameShow(){
		return fileNameShow;
	}
	
	public final String getFileSize(){
		return fileSize;
	}
	
	public final String getUrlFileName(){
		return urlFileName;
	}
	
	public final String getContentType(){
		return contentType;
	}
	
	/**
	 * Размер файла вложений в байтах (размер в кБ, умноженный на 1024)
	 */
	public final int getFileSizeBytes(){
		// Returns 0 when the size is absent or is not an integer. For example, "12" becomes 12 *
		// 1024 = 12288.
		int res = 0;
		if (fileSize != null)
			try {
				res = Integer.parseInt(fileSize) * 1024;
			} catch (Exception e){
				e.printStackTrace();
			}
		return res;
	}
	
}
