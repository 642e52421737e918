package agent.mail.mailbox;

import agent.mail.mailbox.request.Credentials;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Told by MailBoxManager what its requests bring: folders, message pages, a message, the address book,
 * images and files, and how requests ended.
 */
public interface MailboxListener {

	void onList(Credentials account, int requestId, Vector folders);

	void onListPage(int requestId, Vector messages, int selected);

	void onListRange(int requestId, Vector messages, int total, int selected);

	void onMessage(int requestId, MailMessage2 message);

	void onError(int requestId);

	void onSecurityImage(int requestId, String path, String guid);

	void onImage(int requestId, Bitmap image);

	void onAddressBook(int requestId, Vector addresses);

	void onAddressBookChanged(Vector addresses);

	void onRefresh();

	void onProfilesChanged();

	void onJson(int requestId, JSONObject object);

	void onFailure(String error);

	void onSuccess(int requestId);

	void onCancel(int requestId);

	void onFile(File file);

	void onProgress(int requestId, int percents);
}
