/*
 * Marks its upload task as timed out, then halts it, so readFile returns 3.
 */
package agent.mail.instantmessanger.transfer;

class TimeoutRunnable implements Runnable {
	final FileUploadTask owner;

	TimeoutRunnable(FileUploadTask task) {
		owner = task;
	}    

	public void run() {
		owner.finished = true;
		owner.halt();
	}
}
