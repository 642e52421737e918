package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.R;

import android.content.Intent;
import android.view.View;

class IncomingClickListener implements android.view.View.OnClickListener {

    final IncomingCallActivity activity;

    IncomingClickListener(IncomingCallActivity incomingCallActivity) {
        activity = incomingCallActivity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.accept) {
            if (activity.service != null) {
                activity.finish();
                activity.service.clearNotifications();
                Intent intent = new Intent(activity, InCallActivity.class);
                activity.startActivity(intent);
            }
        } else if (id == R.id.decline) {
            activity.finish();
            if (activity.service != null)
                activity.service.updateState();
        }
    }
}
