package agent.mail.mailbox.remote.request;

import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.attachment.AttachmentFiles;
import agent.mail.mailbox.attachment.AttachmentInfo;
import agent.mail.mailbox.attachment.AttachmentList;
import agent.mail.mailbox.request.BaseRequest;
import agent.mail.mailbox.request.Credentials;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an attachment of a received mail from the list's attachment host into the attachment
 * folder of the sender (the address inside the angle brackets of path), and records its place in the
 * attachment's mapping file.
 */
public class AttachmentRequest extends BaseRequest {

	private final MailBoxManager manager;
	private final AttachmentInfo info;
	private final String path;

	public AttachmentRequest(MailBoxManager manager, AttachmentInfo info, AttachmentList list, String path) {
		super(manager);
		this.manager = manager;
		this.info = info;
		this.path = path;
		setUrl("https://" + list.getId() + "/" + info.getUrlFileName());
	}

	@Override
	public final void onResult(Exception error, byte[] data) {
		if (error != null || data == null) {
			callback.onError(getRequestId(), error);
			return;
		}
		Credentials account = manager.getAccount();
		int start = path.indexOf('<');
		int end = path.indexOf('>');
		File dir = AttachmentFiles.getAttachmentDir(account, start >= 0 && end > start ? path.substring(start + 1, end) : path);
		try {
			if (dir == null) {
				throw new IOException("no attachment folder");
			}
			File file = AttachmentFiles.uniqueFile(dir, info.getFileName());
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			File mapping = AttachmentFiles.getMappingFile(account, info.getPartId());
			if (mapping != null) {
				out = new FileOutputStream(mapping);
				out.write(file.getAbsolutePath().getBytes());
				out.close();
			}
			callback.onProgress(getRequestId(), data.length);
			callback.onFile(getRequestId(), file);
		} catch (IOException e) {
			callback.onError(getRequestId(), e);
		}
	}
}
