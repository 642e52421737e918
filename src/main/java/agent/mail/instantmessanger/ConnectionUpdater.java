/*
 * When the service has a current call, refreshes avatars, hands the call to setVoiceCallManager
 * and posts event 78.
 */
package agent.mail.instantmessanger;

class ConnectionUpdater implements Runnable {
    final IMService service;

    ConnectionUpdater(IMService service1) {
        service = service1;
    }

    @Override
    public void run() {
        if (service.currentCall != null) {
            service.refreshAvatars();
            service.setVoiceCallManager(service.currentCall);
            service.notifyEvent(78, 1, -1, null);
        }

    }
}
