/*
 * Reconnect step run by KeepAliveTimer's handler; it acts only while the timer is in state 3.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;

import java.io.IOException;

class KeepAliveTask implements Runnable {
    final KeepAliveTimer timer;

    KeepAliveTask(KeepAliveTimer keepAliveTimer1) {
        timer = keepAliveTimer1;
    }

    @Override
    public void run() {
        // An account that is online again moves the timer to state 1. Otherwise up to 150 connect
        // attempts are made, and the run after that moves the timer to state 2, reports the
        // failure and disconnects. For example, idleTicks 149 still connects and becomes 150; the
        // following run gives up.
        if (timer.state == 3) {
            if (timer.contact.isOnline()) {
                timer.state = 1;
                timer.idleTicks = 0;
            } else if (timer.idleTicks++ < 150) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // A protocol type 2 account connects only while the contact list is not ready
                    // or some MRIM account is online.
                    if (timer.contact.getProtocolType() == 2) {
                        boolean infoChecked = AgentRuntime.imService.isContactListReady();
                        int activeCount = AgentRuntime.imService.countOnlineMrimAccounts();
                        if (!infoChecked || activeCount > 0) {
                            timer.contact.connect();
                        }
                    } else {
                        timer.contact.connect();
                    }
                } catch (IOException iOException) {
                }
            } else {
                timer.state = 2;
                timer.idleTicks = 0;
                timer.contact.onConnectionFailed();
                timer.contact.disconnect();
            }
        }
    }
}
