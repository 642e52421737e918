package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.AgentRuntime;

class CallTimeoutTask implements Runnable {

    final InCallActivity activity;

    @Override
    public void run() {
        activity.hideLockScreen();
        if (activity.callEnded) {
            activity.endCall();
            AgentRuntime.imService.cancelCallNotification();
        }
    }

    CallTimeoutTask(InCallActivity inCallActivity) {
        activity = inCallActivity;
    }
}
