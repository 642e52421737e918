package agent.mail.instantmessanger.filebrowser;

import agent.mail.R;

import android.view.View;

class ButtonClickListener
        implements View.OnClickListener {
    final FileBrowserActivity activity;

    ButtonClickListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_ok:
                activity.removeDialog(1);
                activity.showDialog(1);
                break;
            case R.id.action_cancel:
                activity.finish();
                break;
            case R.id.action_back:
                if (activity.depth > 0) activity.goUp();
                break;
        }
    }
}
