package agent.mail.instantmessanger.filebrowser;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Iterator;

class ConfirmSelectionListener implements DialogInterface.OnClickListener {
    final FileBrowserActivity activity;

    ConfirmSelectionListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        String[] selected = new String[activity.selectedFiles.size()];
        Iterator it = activity.selectedFiles.keySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            selected[i] = (String) it.next();
            i++;
        }
        Intent intent = new Intent().putExtra("agent.mail.instantmessanger.filebrowser.paths", selected);
        activity.setResult(-1, intent);
        activity.finish();
    }
}
