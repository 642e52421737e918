/*
 * Sends bytes queued by other threads to the socket in 256-byte chunks and sleeps on the queue's
 * monitor when the queue is empty. After each drain it calls owner.onWriteDrained, which upload
 * sinks use to acknowledge their task. It runs while the reader's running flag is set, and wakeUp
 * lets close end the wait.
 */
package agent.mail.networking;

import agent.mail.util.BufferPool;
import agent.mail.util.DataBuffer;

import android.util.Log;

class ClientSocketWriter extends Thread {
	final ClientSocketReader reader;
	private final DataBuffer queue = new DataBuffer();
	private final byte[] chunk;

	public ClientSocketWriter(ClientSocketReader reader) {
		this.chunk = BufferPool.obtain(256);
		this.reader = reader;
	}

	public final void wakeUp() {
		synchronized (queue) {
			queue.notify();
		}
	}

	public final void enqueue(byte[] buffer, int start, int count) {
		synchronized (queue) {
			queue.write(buffer, start, count);
			queue.notify();
		}
	}

	public void run() {
		DataBuffer queue = this.queue;
		while (reader.running) {
			try {
				int outlen;
				while ((outlen = queue.available()) > 0) {
					if (outlen > chunk.length) {
						outlen = chunk.length;
					}
					synchronized (queue) {
						queue.read(chunk, 0, outlen);
					}
					if (reader.socket.isOutputShutdown()){
						Log.e("AbstractSocketConnection", "output shutdown");
					}
					reader.output.write(chunk, 0, outlen);
				}
				reader.owner.onWriteDrained();
				synchronized (queue) {
					// Rechecks under the lock so that an enqueue arriving after the drain loop is
					// not missed before waiting.
					if (queue.available() == 0) {
						queue.wait();
					}
				}
			} catch (Throwable e) {
				// Any error, including an interrupt while waiting, fails the owner; fail's
				// disconnect clears running, so the loop ends.
				reader.owner.fail(ClientConnection.NETWORK_ERROR, e.getMessage());
				e.printStackTrace();
			}
		}
		queue.reset();
		BufferPool.release(chunk);
	}
}
