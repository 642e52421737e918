/*
 * Reads history records on a background thread for a HistoryAdapter. enqueue turns a list position
 * into an offset index and adds it to the adapter's pendingQueue. run takes indexes from the head,
 * seeks to that offset in the record file, parses the length-prefixed record by its type tag and
 * appends it to adapter.newItems. When the queue is empty the thread waits on this object, which
 * is the same lock enqueue and stop notify. Once anything has been enqueued, it first sends
 * message 2 so the adapter can publish what was read.
 */
package agent.mail.instantmessanger;

import agent.mail.instantmessanger.icq.IcqMessage;
import agent.mail.instantmessanger.jabber.JabberMessage;
import agent.mail.instantmessanger.mrim.MrimEvent;
import agent.mail.instantmessanger.mrim.MrimTimedEvent;
import agent.mail.util.BufferPool;
import agent.mail.util.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class HistoryLoader implements Runnable {
    /**
     * Set by enqueue and never cleared by HistoryLoader; once set, each pass that finds the queue
     * empty sends message 2.
     */
    boolean notifyWhenEmpty;
    private RandomAccessFile reader;
    final HistoryAdapter adapter;
    /**
     * Reused for every record and reset around each parse.
     */
    private DataBuffer buffer;
    boolean running;

    private HistoryLoader(HistoryAdapter adapter1) {
        adapter = adapter1;
        buffer = new DataBuffer();
        running = true;
    }

    HistoryLoader(HistoryAdapter adapter1, byte ignored) {
        this(adapter1);
    }

    @Override
    public void run() {
        while (running) {
            // The emptiness check and the wait share the lock enqueue holds while adding, so a
            // newly queued index cannot slip in between them unnoticed.
            synchronized (this) {
                if (adapter.pendingQueue.isEmpty()) {
                    if (notifyWhenEmpty) {
                        adapter.handler.obtainMessage(2, -1, -1, null).sendToTarget();
                    }

                    try {
                        this.wait();
                        // After waking, the loop checks running and the queue again instead of
                        // assuming work is present.
                        continue;
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }

            HistoryRecord record;

            try {
                // The directory and the reader are opened lazily; the reader stays open across
                // records until stop closes it.
                if (adapter.historyDir == null) {
                    adapter.historyDir = adapter.service.getApplication().getDir("history", 0);
                }

                if (reader == null) {
                    File file = new File(adapter.historyDir, adapter.historyFile);
                    reader = new RandomAccessFile(file, "r");
                }

                // peek rather than poll keeps the index queued while it is read, so enqueue's
                // contains check will not add it a second time.
                int offsetIdx = (Integer) adapter.pendingQueue.peek();
                long offset = adapter.offsets[offsetIdx];
                reader.seek(offset);
                // Each record is an int byte length followed by that many bytes; the first int of
                // the body is the record type.
                int size = reader.readInt();
                byte[] buf = BufferPool.obtain(size);
                reader.read(buf, 0, size);
                buffer.reset();
                // Only the first size bytes of the pooled array are loaded into buffer.
                buffer.load(buf, size);
                int type = buffer.readInt();
                // Type 3 is parsed by JabberMessage, type 1 becomes an MRIM event and type 2 an
                // ICQ message; any other type produces no record.
                if (type == 3) {
                    record = JabberMessage.read(buffer);
                } else if (type == 1) {
                    // MRIM fields are read in stored order, with one int after the date skipped;
                    // changing this order breaks reading of existing history files.
                    int eventType = buffer.readInt();
                    int flags = buffer.readInt();
                    String from = buffer.readString();
                    long date = buffer.readLong();
                    buffer.readInt();
                    boolean urgent = buffer.readInt() != 0;
                    boolean flashMessage = buffer.readInt() != 0;
                    long id = buffer.readLong();
                    boolean disableChat = buffer.readInt() != 0;
                    String filePath = buffer.readString();
                    boolean showInfoOnly = buffer.readInt() != 0;
                    MrimEvent mrimEvent;
                    // Event type 4 carries two more ints, a state and a smile id, and becomes an
                    // MrimTimedEvent whose phase is that state.
                    if (eventType == 4) {
                        int state = buffer.readInt();
                        int smileId = buffer.readInt();
                        MrimTimedEvent timedEvent = new MrimTimedEvent(eventType, flags, from, date, smileId);
                        mrimEvent = timedEvent;
                        record = mrimEvent;
                        timedEvent.setPhase(state);
                    } else {
                        mrimEvent = new MrimEvent(eventType, flags, from, date, -1);
                        record = mrimEvent;
                    }

                    mrimEvent.setUrgent(urgent);
                    mrimEvent.setHidden(flashMessage);
                    mrimEvent.setSequence(id);
                    mrimEvent.setPinned(disableChat);
                    mrimEvent.setNote(filePath);
                    mrimEvent.setReadOnly(showInfoOnly);
                    // Every MRIM record loaded from history is passed through markDeleted.
                    mrimEvent.markDeleted();
                } else if (type == 2) {
                    int mkey = buffer.readInt();
                    int mmail = buffer.readInt();
                    String mfrom = buffer.readString();
                    long mdate = buffer.readLong();
                    // One int after the date is skipped, as in MRIM records.
                    buffer.readInt();
                    // older records end before these optional fields
                    boolean read = buffer.available() > 0 ? buffer.readInt() != 0 : false;
                    int status = buffer.available() > 0 ? buffer.readInt() : 0;
                    IcqMessage icqMessage = new IcqMessage(mkey, mmail, mfrom, mdate, -1L);
                    record = icqMessage;
                    icqMessage.markFormatted();
                    icqMessage.setDelivered(read);
                    icqMessage.setExtraFlags(status);
                } else {
                    record = null;
                }

                buffer.reset();
                if (record != null) {
                    adapter.newItems.addElement(record);
                }
            } catch (IOException iOException) {
                // A read or parse failure skips this index: it is still removed below, so the loop
                // moves on instead of retrying it.
                record = null;
            }

            adapter.pendingQueue.poll();
            // Message 1 carries the record, but HistoryHandler2 ignores it; the list changes only
            // on message 2.
            adapter.handler.obtainMessage(1, -1, -1, record).sendToTarget();
        }
    }

    private synchronized void enqueue(int offsetIndex) {
        // offsets are stored oldest first, the list shows newest first
        offsetIndex = adapter.offsets.length - offsetIndex - 1;
        Integer offsetIndex1 = new Integer(offsetIndex);
        // With 100 offsets, position 0 maps to index 99 and position 39 to index 60; an index
        // already pending is not added again.
        if (!adapter.pendingQueue.contains(offsetIndex1)) {
            adapter.pendingQueue.add(offsetIndex1);
            // Wakes the waiting run loop and makes it announce the drained queue later.
            notifyWhenEmpty = true;
            this.notifyAll();
        }
    }

    public final synchronized void enqueueRange(int startIdx, int endIdx) {
        for (int i = startIdx; i <= endIdx; ++i) {
            enqueue(i);
        }
    }

    public final synchronized void stop() throws IOException {
        // notifyAll wakes a waiting loop so it sees running is false and exits; a read in progress
        // when the reader closes fails with IOException and is skipped.
        running = false;
        if (reader != null) {
            reader.close();
        }
        this.notifyAll();
    }
}
