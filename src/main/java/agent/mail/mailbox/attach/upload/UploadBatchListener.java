package agent.mail.mailbox.attach.upload;

import java.io.File;

public interface UploadBatchListener {
    public void onAllUploaded();
    public void onUploadFailed();
    public void onProgress(File f, int uploaded, int total);
}
