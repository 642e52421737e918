package agent.mail.util;

import java.util.ArrayList;

/**
 * A small pool of byte arrays shared by the socket threads, packets and history files.
 */
public final class BufferPool {

	private static final int MAX_POOLED = 16;
	private static final ArrayList<byte[]> pool = new ArrayList<byte[]>();

	private BufferPool() {
	}

	/** Returns an array of at least the given size. */
	public static byte[] obtain(int size) {
		synchronized (pool) {
			for (int i = pool.size() - 1; i >= 0; i--) {
				if (pool.get(i).length >= size) {
					return pool.remove(i);
				}
			}
		}
		return new byte[size];
	}

	/** Gives an array back to the pool. */
	public static void release(byte[] buffer) {
		if (buffer == null || buffer.length == 0) {
			return;
		}
		synchronized (pool) {
			if (pool.size() < MAX_POOLED) {
				pool.add(buffer);
			}
		}
	}
}
