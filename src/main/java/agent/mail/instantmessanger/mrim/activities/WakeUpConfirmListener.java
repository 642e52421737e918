/*
 * On confirm, passes the chat contact, cast to MrimContactGroup, together with the chat session to
 * the service's onWakeUp.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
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
        // The cast throws if activity.contact is not an MrimContactGroup; the button id is
        // ignored.
        MrimContactGroup group = (MrimContactGroup) activity.contact;
        AgentRuntime.imService.onWakeUp(group, activity.chatSession);
    }
}
