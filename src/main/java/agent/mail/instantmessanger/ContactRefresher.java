/*
 * When no MRIM account is online, disconnects every online account of protocol type 2, walking the
 * list from its end toward the start.
 */
package agent.mail.instantmessanger;

import java.util.ArrayList;

class ContactRefresher implements Runnable {
    final IMService service;

    ContactRefresher(IMService service1) {
        service = service1;
    }

    @Override
    public void run() {
        if (service.countOnlineMrimAccounts() == 0) {
            ArrayList accounts = service.getAccountsOfType(2);

            for (int i = accounts.size() - 1; i >= 0; --i) {
                Account account = (Account) accounts.get(i);
                if (account.isOnline()) {
                    account.disconnect();
                }
            }
        }

    }
}
