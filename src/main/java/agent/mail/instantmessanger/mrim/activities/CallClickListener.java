/*
 * Starts or rejoins a voice call from the chat screen. On each click it reads the service's
 * current CallInfo and then brings InCallActivity forward.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.mrim.voicecalls.CallInfo;
import agent.mail.instantmessanger.mrim.voicecalls.InCallActivity;

import android.content.Intent;
import android.view.View;

class CallClickListener implements View.OnClickListener {

    final MrimChatActivity activity;

    CallClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Calling to InCall activity if start a call
        CallInfo ci = AgentRuntime.imService.getVoiceCallManager();
        
        // If call has not been started still
        if (ci == null || ci.getState() == 0) {
            // loginWithServer is called with this chat's profile id, contact id and name only when
            // there is no CallInfo or its state is 0. Otherwise the existing call is left alone
            // and only the call screen is shown.
            AgentRuntime.imService.loginWithServer(activity.profileId, activity.contactId, activity.contactName);
        }  
        
        Intent intent = new Intent(activity, InCallActivity.class);
        // NEW_TASK and REORDER_TO_FRONT are OR-ed onto the existing flags, so an InCallActivity
        // already in the task is moved to the front instead of being stacked again.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
