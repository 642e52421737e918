/*
 * Click handler for the back-to-call panel that reopens the screen matching the call's state.
 * State 1 opens the incoming-call screen, state 0 does nothing, and any other state opens the
 * in-call screen.
 */
package agent.mail.fragments;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.mrim.voicecalls.InCallActivity;
import agent.mail.instantmessanger.mrim.voicecalls.IncomingCallActivity;

import android.content.Intent;
import android.view.View;

class BackCallClickListener implements View.OnClickListener {

    final BackCallPanel panel;

    BackCallClickListener(BackCallPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no call is set or AgentRuntime has no IM service.
        if ((panel.call != null) && (AgentRuntime.imService != null)) {

            int state = panel.call.getState();
            if (state == 1) {
                Intent answerIntent = new Intent(panel.container.getContext(), IncomingCallActivity.class);
                panel.container.getContext().startActivity(answerIntent);
            } else if (state != 0) {
                Intent startChatIntent = new Intent(panel.container.getContext(), InCallActivity.class);
                panel.container.getContext().startActivity(startChatIntent);
            }
        }
    }
}
