package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.R;

class CallTimerTask implements Runnable {

    final InCallActivity activity;

    CallTimerTask(InCallActivity inCallActivity) {
        activity = inCallActivity;
    }

    @Override
    public void run() {
        if (activity.callStatusView != null && activity.callInfo != null) {
            int state = activity.service.getStatusCode();
            if ((state & 2) == 0 || (state & 1) == 0)
                if (activity.callInfo.getStartTime() > 0L)
                    activity.callStatusView.setText(R.string.voip_connection_retry);
                else
                    activity.callStatusView.setText(R.string.voip_connecting);
            else
            if (activity.callInfo.getStartTime() > 0L) {
                long delta = System.currentTimeMillis() - activity.callInfo.getStartTime();
                if (delta > 0L) {
                    int sec = (int) (delta / 1000L);
                    int min = sec / 60;
                    int hr = min / 60;
                    sec = sec % 60;
                    StringBuffer timerMessage = new StringBuffer();
                    if (hr > 0) {
                        appendTime(timerMessage, hr);
                        timerMessage.append(":");
                    }
                    appendTime(timerMessage, min);
                    timerMessage.append(":");
                    appendTime(timerMessage, sec);
                    activity.callStatusView.setText(timerMessage);
                    if (activity.connecting && sec < 2)
                        activity.connecting = false;
                }
            }
        }
        activity.handler.postDelayed(activity.timerTick, 500L);
    }

    private static void appendTime(StringBuffer sb, int val) {
        if (val < 10) 
        {
            sb.append("0").append(val);
        } 
        else
        {
            sb.append(val);
        }
    }
}
