package agent.mail.instantmessanger.icq;

/**
 * Keeps the session alive: a keep-alive frame every 90 seconds while connected.
 */
class HeartbeatTask implements Runnable {
    final IcqProtocol protocol;

    HeartbeatTask(IcqProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void run() {
        if (protocol.isConnected()) {
            protocol.sendKeepAlive();
            protocol.heartbeatHandler.postDelayed(this, 90000L);
        }
    }
}
