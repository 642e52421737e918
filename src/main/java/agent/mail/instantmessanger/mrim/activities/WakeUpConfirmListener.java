package agent.mail.instantmessanger.mrim.activities;

import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContactGroup;

import android.content.DialogInterface;

/**
 * Wake up dialog confirm listener
 *
 */
class WakeUpConfirmListener implements DialogInterface.OnClickListener {
    final MrimChatActivity activity;

    WakeUpConfirmListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface d, int id) {
        MrimContactGroup group = (MrimContactGroup) activity.contact;
        ((MrimAccount) group.getAccount()).wakeUp(group, true);
    }
}
