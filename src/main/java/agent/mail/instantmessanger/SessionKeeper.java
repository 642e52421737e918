/*
 * Sends statistics when the last report is old and no MRIM account is online.
 */
package agent.mail.instantmessanger;

import agent.mail.AppStats;

import java.io.IOException;

class SessionKeeper implements Runnable {
    final IMService service;

    SessionKeeper(IMService service1) {
        service = service1;
    }

    @Override
    public void run() {
        long lastReport = AppStats.getStatTimestamp();
        // 6960000 ms is 116 minutes since the AppStats timestamp, and both conditions must hold
        // before reporting.
        if (System.currentTimeMillis() - lastReport > 6960000L && service.countOnlineMrimAccounts() == 0) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                IMService.reportStatistics();
            } catch (IOException iOException) {

            }

        }
    }
}
