package agent.mail.instantmessanger.filebrowser;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final FileBrowserActivity activity;

    DialogDismissListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
