package agent.mail.instantmessanger.icq;

import java.util.Iterator;
import java.util.Vector;

public class PacketQueue {
    private Vector items;

    public PacketQueue() {
        items = new Vector();
    }

    private void reindex() {
        Iterator it = items.iterator();
        for (int i = 0; it.hasNext(); i++) ((SnacPacket) it.next()).queueIndex = i;

    }

    public final void add(SnacPacket p) {
        p.queueIndex = items.size();
        items.addElement(p);
    }

    public final SnacPacket removeById(int id) {
        return removeById(id, true);
    }

    public final SnacPacket removeById(int id, boolean remove) {
        SnacPacket result = null;
        Vector list = items;
        int i = list.size();
        do {
            i--;
            if (i < 0) break;
            SnacPacket p = (SnacPacket) list.elementAt(i);
            if (p.getHeight() == id) {
                result = p;
                if (remove) {
                    result.queueIndex = -1;
                    list.removeElementAt(i);
                    reindex();
                }
                break;
            }
        } while (true);
        return result;
    }

    public final SnacPacket removeFirstPending() {
        SnacPacket result = null;
        Vector vector = items;
        int i = vector.size();
        do {
            i--;
            if (i < 0) {
                break;
            }
            SnacPacket snacPacket = (SnacPacket) vector.elementAt(i);
            if (snacPacket.getWidth() == 1) {
                result = snacPacket;
                snacPacket.queueIndex = -1;
                vector.removeElementAt(i);
                reindex();
                break;
            }
        } while (true);

        return result;
    }

    public final void remove(SnacPacket p) {
        if (p.queueIndex != -1) {
            items.removeElementAt(p.queueIndex);
            reindex();
        }
    }
}
