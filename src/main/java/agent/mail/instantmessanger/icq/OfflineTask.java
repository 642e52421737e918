/*
 * Runs once after IcqContact.setOpened posts it: it notifies the service about the contact and
 * then closes it; the byte argument is ignored.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.AgentRuntime;

class OfflineTask implements Runnable {
    final IcqContact contact;

    private OfflineTask(IcqContact icqcontact) {
        contact = icqcontact;
    }

    OfflineTask(IcqContact icqcontact, byte marker) {
        this(icqcontact);
    }

    @Override
    public void run() {
        AgentRuntime.imService.notifyContactEvent(contact);
        contact.setOpened(false);
    }
}
