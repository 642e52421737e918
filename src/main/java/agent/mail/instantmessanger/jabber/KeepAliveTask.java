/*
 * Runnable that JabberConnection reposts five minutes after each roster update; it reports
 * statistics only when the stored statistics timestamp is over two hours (7,200,000 ms) old and no
 * MRIM account is online.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.instantmessanger.IMService;

import java.io.IOException;

class KeepAliveTask implements Runnable {

	final JabberConnection connection;

	KeepAliveTask(JabberConnection jabberConnection) {
		connection = jabberConnection;
	}

	@Override
	public void run() {
		long ts = AppStats.getStatTimestamp();
		if (System.currentTimeMillis() - ts > 7200000L) {
			if (AgentRuntime.imService.countOnlineMrimAccounts() == 0) {
				try {
					IMService.reportStatistics();
				} catch (RuntimeException ignore) {
				}
			}
		}
	}
}
