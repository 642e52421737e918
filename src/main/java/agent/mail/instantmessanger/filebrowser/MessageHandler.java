package agent.mail.instantmessanger.filebrowser;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final FileBrowserActivity activity;

    MessageHandler(FileBrowserActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        FileBrowserActivity.handleScanMessage(activity, message);
    }
}
