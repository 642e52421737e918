package agent.mail.mailbox.attach.upload;

import java.io.File;

public interface UploadListener {
    public void onError2(Exception e);
    public void onProgress(File f, int uploaded, int total);
}
