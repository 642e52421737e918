package agent.mail.instantmessanger.icq;

import agent.mail.util.DataBuffer;

import java.io.IOException;

public class NamedRecord {
    private DataBuffer payload;
    private String name;
    private int type;
    private int version;
    private int flags;

    public NamedRecord(DataBuffer buffer) throws IOException {
        int nameLength = buffer.readShort();
        name = buffer.readString(nameLength);
        type = buffer.readShort();
        version = buffer.readShort();
        flags = buffer.readShort();
        int payloadLength = buffer.readShort();
        payload = new DataBuffer();
        payload.transferFrom(buffer, payloadLength);
    }

    public final String getName() {
        return name;
    }

    public final int getType() {
        return type;
    }

    public final int getVersion() {
        return version;
    }

    public final int getFlags() {
        return flags;
    }

    public final DataBuffer getPayload() {
        return payload;
    }


}
