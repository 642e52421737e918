package agent.mail.instantmessanger.icq;

/**
 * Sends the presence settings again some time after the roster was loaded.
 */
class SyncTask implements Runnable {
    final IcqProtocol protocol;

    SyncTask(IcqProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void run() {
        if (protocol.isConnected()) {
            protocol.refreshPresence();
        }
    }
}
