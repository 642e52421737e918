package agent.mail.mailbox.attachment;

import agent.mail.mailbox.request.Credentials;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AttachmentFiles {

	/**
	 * Получить папку для приложений почтой для текущего пользователя, с обеспечением ее создания
	 * @param mailuser - учетные данные текущего почтового пользователя
	 */
	public static final File getAttachmentDir(Credentials mailuser, String uid){
		// Attachments live under external storage in MobileAgent/MailboxAttachments/<login>/<uid>.
		// Returns null if the directory cannot be created.
		String addr = mailuser.getLogin();
		String dir_name = "MobileAgent/MailboxAttachments/" + addr + "/" + uid;
		File external = Environment.getExternalStorageDirectory();		
		File attach_dir = new File(external, dir_name);
		boolean exists = attach_dir.exists();
		if (!exists)
			attach_dir.mkdirs();
		return (!attach_dir.exists()) ? null : attach_dir;
	}
	
	/**
	 * Получить файл, содержащий маппинг на файл в папке вложений
	 * @param mailuser - учетные данные текущего почтового пользователя
	 * @param mapuid - идентификатор маппинга
	 */
	public static final File getMappingFile(Credentials mailuser, String mapuid){
		String addr = mailuser.getLogin();
		// One "mapping" directory per login. A ';' in the id becomes '_' in the file name. Returns
		// null when the directory cannot be created.
		String dir_name = "MobileAgent/MailboxAttachments/" + addr + "/mapping/";
		File external = Environment.getExternalStorageDirectory();		
		File attach_dir = new File(external, dir_name);
		boolean exists = attach_dir.exists();
		if (!exists)
			attach_dir.mkdirs();
		attach_dir = (!attach_dir.exists()) ? null : attach_dir;
		return (attach_dir != null) ? new File(attach_dir, mapuid.replace(';', '_')) : null;
	}

	/**
	 * Получить уникальное имя файла файла
	 * @param attachment_dir - папка, в которой лежат приложения
	 * @param filename - имя файла
	 */
	public static final File uniqueFile(File attachment_dir, String filename){
		// The plain name is tried first, then a counter goes before the last dot: "report.tar.gz"
		// gives "report.tar_0.gz", then "report.tar_1.gz".
		int idx = 0;
		File test_file = new File(attachment_dir, filename);
		// A name that starts with its only dot, ends with a dot, or has no dot gets the counter at
		// the end: "notes" gives "notes_0".
		boolean use_ext = filename.indexOf('.') > 0 && filename.charAt(filename.length() - 1) != '.';
		int ext_index = 0;
		if (use_ext){
			int last_index = 0;
			// ext_index ends at the last dot.
			do{
				last_index = filename.indexOf('.', last_index + 1);
				if (last_index >= 0)			
					ext_index = last_index;
			}while (last_index >= 0);
		}
		if (use_ext)
			while (test_file.exists()){
				test_file = new File(attachment_dir, new StringBuffer(filename.substring(0, ext_index)).append("_").append(idx).append(filename.substring(ext_index)).toString());
				idx++;
			}
		else
			while (test_file.exists()){
				test_file = new File(attachment_dir, new StringBuffer(filename).append("_").append(idx).toString());
				idx++;
			}
		return test_file;
	}

	/**
	 * Получить файл, путь к которому записан в файле маппинга
	 * @param mailuser - учетные данные текущего почтового пользователя
	 * @param mapuid - идентификатор маппинга
	 */
	public static final File readMappedFile(Credentials mailuser, String mapuid){
		File result_file = null;
		File mf = getMappingFile(mailuser, mapuid);
		if (mf != null && mf.exists())			
			try {
				// The mapping file holds the target path as raw bytes, decoded with the platform
				// default charset. Read errors leave the result null.
				FileInputStream fis = new FileInputStream(mf);
				DataInputStream dis = new DataInputStream(fis);
				byte raw_data[] = new byte[(int) mf.length()];
				dis.readFully(raw_data);
				String path = new String(raw_data);
				File c = new File(path);
				fis.close();
				dis.close();
				result_file = c;
				// A mapping whose target is gone is deleted, so later lookups miss it too.
				if (!c.exists()){
					mf.delete();
					result_file = null;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return result_file;
	}
	
}
