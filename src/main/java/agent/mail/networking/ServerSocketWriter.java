/*
 * Sends bytes that other threads enqueue, on its own thread, through the reader's output stream,
 * in chunks no larger than the pooled write buffer. The queue's lock guards its reads and writes
 * and pairs enqueue's notify with the wait.
 */
package agent.mail.networking;

import agent.mail.util.BufferPool;
import agent.mail.util.DataBuffer;

class ServerSocketWriter extends Thread {
	final ServerSocketReader reader;
	private final DataBuffer writeQueue = new DataBuffer();
	private final byte[] writeBuffer;

	public ServerSocketWriter(ServerSocketReader reader) {
		writeBuffer = BufferPool.obtain(256);
		this.reader = reader;
	}

	public void run() {
		DataBuffer writeQueue = this.writeQueue;
		while (reader.running) {
			try {
				int outlen;
				while ((outlen = writeQueue.available()) > 0) {
					// With 600 bytes queued and a 256-byte buffer, this sends 256, 256, then 88.
					if (outlen > writeBuffer.length) {
						outlen = writeBuffer.length;
					}
					synchronized (writeQueue) {
						writeQueue.read(writeBuffer, 0, outlen);
					}
					reader.output.write(writeBuffer, 0, outlen);
				}
				reader.owner.onWriteDrained();
				synchronized (writeQueue) {
					// Checking again under the lock keeps a notify that came before the wait from
					// being lost.
					if (writeQueue.available() == 0 && reader.running) writeQueue.wait();
				}
			} catch (Exception ioe) {
				reader.owner.stop();
			}
		}
		writeQueue.reset();
		BufferPool.release(writeBuffer);
	}

	public final void wakeUp() {
		synchronized (writeQueue) {
			writeQueue.notify();
		}
	}

	public final void enqueue(byte[] buff, int count) {
		synchronized (writeQueue) {
			writeQueue.write(buff, 0, count);
			writeQueue.notify();
		}
	}
}
