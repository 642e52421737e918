package agent.mail.instantmessanger.mrim.packets;

import agent.mail.util.DataBuffer;

/**
 * Some common MRIM packet parts building.
 */
public class MrimPacketWriter {

	/**
	 * Write RTF/IP of integer type.
	 */
	public final static void writeIntPair(DataBuffer buffer, int key, int id) {
		buffer.writeInt(key);
		buffer.writeInt(2);
		buffer.writeInt(id);
	}

	/**
	 * Write RTF/IP of generic buffer type.
	 */
	public final static void writeIntWithPayload(DataBuffer buffer, int key, DataBuffer id) {
		buffer.writeInt(key);
		buffer.writeInt(1);
		buffer.writeBuffer(id);
	}
}
