/*
 * Runs 10 s after a wait begins. In state 40 it tries the next direct address, and in states 70 or
 * 130 it aborts the transfer.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

class ReceiverTimeoutTask implements Runnable {
    final FileReceiver receiver;

    ReceiverTimeoutTask(FileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (this.receiver.state == 40) {
            this.receiver.connectNext();
            this.receiver.state = 20;
        } else if (this.receiver.state == 70) {
        	this.receiver.abort();
        } else if (this.receiver.state == 130) {
        	this.receiver.abort();
        }
    }
}
