package agent.mail.instantmessanger.mrim.voicecalls;

class FinishActivityTask implements Runnable {

    final InCallActivity activity;

    FinishActivityTask(InCallActivity inCallActivity) {
        activity = inCallActivity;
    }

    @Override
    public void run() {
        activity.finish();

    }
}
