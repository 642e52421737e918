/*
 * Repeating task that writes the call status into the back-call panel's name view every 500 ms.
 * Once the call has started it shows the server host plus elapsed time, and before that the host
 * plus a connecting string. When the IM service is gone it shows just the host. It reposts itself
 * unconditionally, so only removing it from the panel's handler stops it.
 */
package agent.mail.fragments;

import agent.mail.AgentRuntime;
import agent.mail.R;

class CallTimerRunnable implements Runnable {

	final BackCallPanel panel;

	CallTimerRunnable(BackCallPanel panel) {
		this.panel = panel;
	}

	private static void appendTwoDigits(StringBuffer sb, int dig) {
		if (dig < 10) {
			sb.append("0").append(dig);
		} else {
			sb.append(dig);
		}
	}

	@Override
	public void run() {
		if ((panel.contactNameView != null) && (panel.call != null) && (AgentRuntime.imService != null)) {
			if (panel.call.getStartTime() > 0) {
				long timeIncall = System.currentTimeMillis() - panel.call.getStartTime();
				if (timeIncall > 0) {
					// Example: 3725000 ms gives all=3725, so secs=5, allMin=62, mins=2 and
					// hours=1, shown as "01:02:05". Under an hour the hours part is left out, for
					// example "02:05".
					int all = (int) (timeIncall / 1000);
					int secs = all % 60;
					int allMin = all / 60;
					int mins = allMin % 60;
					int hours = allMin / 60;

					StringBuffer sb = new StringBuffer(panel.call.getServerHost() + ", ");

					if (hours > 0) {
						appendTwoDigits(sb, hours);
						sb.append(":");
					}

					appendTwoDigits(sb, mins);
					sb.append(":");
					appendTwoDigits(sb, secs);

					panel.contactNameView.setText(sb);
				}
			} else {
				StringBuffer sb = new StringBuffer(panel.call.getServerHost()).append(", ").append(
						AgentRuntime.appContext.getString(R.string.voip_connecting));
				panel.contactNameView.setText(sb);
			}
		} else {
			if ((panel.contactNameView != null) && (panel.call != null)) {
				panel.contactNameView.setText(panel.call.getServerHost());
			}
		}

		panel.handler.postDelayed(panel.timerRunnable, 500);
	}
}
