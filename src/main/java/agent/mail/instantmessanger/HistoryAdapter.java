/*
 * Feeds a chat history list from two files in the app's history directory. One is an index of
 * 8-byte offsets, read fully in the constructor; the other is a record file, read by a
 * HistoryLoader on its own thread. The adapter asks the loader for list positions, and the loader
 * parses each record into newItems. Once the loader's queue drains, it tells HistoryHandler2 to
 * move newItems into items and refresh the list. The loading flag is set when a page is requested
 * and cleared by the handler; loadNextPage does nothing while it is set.
 */
package agent.mail.instantmessanger;

import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.icq.IcqMessage;
import agent.mail.instantmessanger.icq.activities.ChatMessageView2;
import agent.mail.instantmessanger.jabber.JabberMessage;
import agent.mail.instantmessanger.jabber.MessageView;
import agent.mail.instantmessanger.mrim.MrimEvent;
import agent.mail.instantmessanger.mrim.activities.MrimChatHistory;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HistoryAdapter extends BaseAdapter {
    IMService service;
    private String historyName;
    String historyFile;
    private Contact contact;
    private Context context;
    private ChatStyles activity;
    File historyDir;
    private boolean paused;
    private HistoryLoader loader;
    /**
     * Position of the first record in the latest request, counted from the newest record.
     */
    private int windowStart;
    /**
     * File offset of every record in historyFile, oldest first.
     */
    long[] offsets;
    /**
     * Records shown by the list; only HistoryHandler2 adds to it.
     */
    Vector items;
    MrimChatHistory chatHistory;
    /**
     * Offset indexes waiting for the loader; an index stays at the head while it is being read.
     */
    ConcurrentLinkedQueue pendingQueue;
    /**
     * Records parsed by the loader thread and not yet moved into items.
     */
    Vector newItems;
    public boolean loading;
    Handler handler;

    public HistoryAdapter(IMService service1, String name, String filename, Contact contact1, Context context1, MrimChatHistory historyView) throws IOException {
        int pageSize = 40;
        loader = new HistoryLoader(this, (byte) 0);
        pendingQueue = new ConcurrentLinkedQueue();
        newItems = new Vector();
        paused = false;
        loading = true;
        handler = new HistoryHandler2(this);
        service = service1;
        historyName = name;
        historyFile = filename;
        contact = contact1;
        context = context1;
        historyDir = service.getApplication().getDir("history", 0);
        File file = new File(historyDir, historyName);
        RandomAccessFile raFile = new RandomAccessFile(file, "r");
        // Each offset is an 8-byte long, so an 800-byte index holds 100 records; integer division
        // ignores any trailing bytes.
        int count = (int) (raFile.length() / 8L);
        offsets = new long[count];
        int i;
        for (i = 0; i < count; i++) {
            offsets[i] = raFile.readLong();
        }

        raFile.close();
        items = new Vector();
        chatHistory = historyView;
        if (chatHistory != null) {
            chatHistory.showProgress();
        }

        // The first page is at most 40 records: an index with 25 entries asks for all 25, and an
        // empty index asks for none, because enqueueRange(0, -1) adds nothing.
        if (offsets.length <= 40) {
            pageSize = offsets.length;
        }

        windowStart = 0;
        // The loader thread is started before the first range is queued; it waits until enqueue
        // wakes it.
        new Thread(loader).start();
        i = pageSize - 1;
        loader.enqueueRange(0, i);
    }

    @Override
    public int getCount() {
        // Counts only records already loaded, not every entry in the index.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.elementAt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getSize() picks the record kind: 3 binds a Jabber message without grouping, 1 an MRIM
        // event and 2 an ICQ message, both grouped against the row above. A missing record shows a
        // LoadingView, and a record of any other size returns convertView unchanged.
        HistoryRecord item = (HistoryRecord) this.getItem(position);
        View view;
        boolean sameGroup;
        if (item != null) {
            if (item.getSize() == 3) {
                if (convertView == null) {
                    view = new MessageView(this.context, this.activity, this.service.getMrimConnection());
                } else {
                    view = convertView;
                }

                ((MessageView) view).bind(this.contact.getTitle(), this.contact.getAccount().getNickname(), (JabberMessage) item, false);
                return view;
            }

            if (item.getSize() == 1) {
                MrimEvent event = (MrimEvent) item;
                sameGroup = false;
                MrimEvent prevItem;
                // An MRIM event joins the previous row's group when both have the same type; a
                // pinned event whose type is not 2 also needs the previous event pinned and with
                // an equal note.
                if (position > 0) {
                    prevItem = (MrimEvent) this.getItem(position - 1);
                    if (prevItem != null) {
                        if (event.isPinned()) {
                            if (event.getType() == 2) {
                                if (prevItem.getType() == event.getType()) {
                                    sameGroup = true;
                                }
                            } else if (prevItem.getType() == event.getType() && prevItem.isPinned() && prevItem.getNote().equals(event.getNote())) {
                                sameGroup = true;
                            }
                        } else if (prevItem.getType() == event.getType()) {
                            sameGroup = true;
                        }
                    }
                }

                if (convertView == null) {
                    view = new agent.mail.instantmessanger.mrim.activities.MessageView(this.context, this.service.getMrimConnection());
                } else {
                    view = convertView;
                }

                ((agent.mail.instantmessanger.mrim.activities.MessageView) view).bind(this.contact.getTitle(), this.contact.getAccount().getNickname(), event, sameGroup);
                return view;
            }

            if (item.getSize() == 2) {
                IcqMessage icqMsg = (IcqMessage) item;
                sameGroup = false;
                IcqMessage prevMsg;
                if (position > 0) {
                    prevMsg = (IcqMessage) this.getItem(position - 1);
                    // ICQ messages group with the row above when both have the same source type.
                    if (prevMsg != null && prevMsg.getSourceType() == icqMsg.getSourceType()) {
                        sameGroup = true;
                    }
                }

                if (convertView == null) {
                    view = new ChatMessageView2(this.context, this.activity, this.service.getMrimConnection());
                } else {
                    view = convertView;
                }

                ((ChatMessageView2) view).bind(this.contact.getTitle(), this.contact.getAccount().getNickname(), icqMsg, sameGroup);
                return view;
            }
        } else if (convertView == null || !(convertView instanceof LoadingView)) {
            return new LoadingView(this.context);
        }

        return convertView;
    }

    public final void close() throws IOException {
        // Ends the loader loop and closes its reader; indexes queued afterwards are never read,
        // because the loop has exited.
        loader.stop();
    }

    public final void loadNextPage(int position) {
        // Runs only when the last loaded row is requested and no page is in flight.
        if (!loading && position == items.size() - 1) {
            // For example, with 100 offsets, windowStart 0 and 40 loaded items, count is 40, so
            // more records remain.
            int count = windowStart + items.size();
            boolean hasMore = count < offsets.length;
            if (hasMore) {
                if (chatHistory != null) {
                    chatHistory.showProgress();
                }

                newItems.removeAllElements();
                int i0 = windowStart + items.size();
                // Both ends are clamped to the last index. Continuing the example, start is 40 and
                // end is 80; the range is inclusive, so up to 41 records are queued.
                int startIdx = i0 >= offsets.length ? offsets.length - 1 : i0;
                int i2 = windowStart + items.size() + 40;
                int endIdx = i2 >= offsets.length ? offsets.length - 1 : i2;
                if (endIdx >= startIdx) {
                    loader.enqueueRange(startIdx, endIdx);
                }

                // windowStart becomes 40 in the example, and loading stays set until
                // HistoryHandler2 receives the drained-queue message.
                windowStart = startIdx;
                loading = true;
            }
        }
    }

    public final void setActivity(ChatStyles messageActivity) {
        activity = messageActivity;
    }
}
