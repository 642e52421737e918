package agent.mail.instantmessanger.icq;

import agent.mail.util.DataBuffer;

import java.io.IOException;
import java.util.Vector;

public class TlvList {
    private Vector items = new Vector();

    public final void readAll(DataBuffer buffer)
            throws IOException {
        while (buffer.available() > 0) {
            Tlv tlv = new Tlv();
            tlv.read(buffer);
            items.addElement(tlv);
        }
    }

    public final void readCount(DataBuffer buffer, int count)
            throws IOException {
        for (int i = 0; i < count; i++) {
            Tlv tlv = new Tlv();
            tlv.read(buffer);
            items.addElement(tlv);
        }
    }

    public final void readLength(DataBuffer buffer, int totalLength)
            throws IOException {
        int readTotal = 0;
        while (readTotal < totalLength) {
            Tlv tlv = new Tlv();
            tlv.read(buffer);
            readTotal += tlv.getLength() + 4;
            items.addElement(tlv);
        }
    }

    public final Tlv findById(int id) {
        Tlv result = null;
        Vector list = items;
        int i = list.size();
        do {
            i--;
            if (i < 0) break;
            Tlv t = (Tlv) list.elementAt(i);
            if (t.getId() == id) {
                result = (Tlv) list.elementAt(i);
                break;
            }
        } while (true);
        return result;
    }
}
