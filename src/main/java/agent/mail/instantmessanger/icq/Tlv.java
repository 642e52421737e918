package agent.mail.instantmessanger.icq;

import agent.mail.util.DataBuffer;

import java.io.IOException;

public class Tlv {
    private DataBuffer data;
    private int length;
    private int id;

    public Tlv() {
        data = new DataBuffer();
    }

    public final void read(DataBuffer buffer)
            throws IOException {
        id = buffer.readShort();
        length = buffer.readShort();
        data.transferFrom(buffer, length);
    }

    public final int getId() {
        return id;
    }

    public final int getLength() {
        return length;
    }

    public final DataBuffer getData() {
        return new DataBuffer(data);
    }
}
