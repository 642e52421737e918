/*
 * Callbacks FileSender implements for progress, file completion and the session key.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

public interface FileSenderCallback {

	void onProgress(int sent);

	void onFileComplete();

	String getName2();

}
