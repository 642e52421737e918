/*
 * Stores chat history on disk as one index file and one data file per conversation, in the app's
 * private history directory. Records queued through enqueueRecord are appended by a HistoryWriter
 * on its own thread. A conversation opened for viewing registers its HistoryAdapter, so the writer
 * can hold that adapter's monitor while appending. A shared preference turns recording on and off
 * while the app runs.
 */
package agent.mail.instantmessanger;

import agent.mail.instantmessanger.mrim.activities.MrimChatHistory;
import agent.mail.util.DataBuffer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChatHistoryStore implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{
    IMService service;
    File historyDir;
    /**
     * A scratch buffer reused by every appendRecord call; it is reset before and after each
     * record.
     */
    DataBuffer buffer;
    /**
     * Records waiting for the writer thread, in arrival order.
     */
    ConcurrentLinkedQueue pendingWrites;
    private HistoryWriter writer;
    /**
     * Open HistoryAdapters, keyed by the conversation key without the _index or _data suffix.
     */
    Hashtable writers;
    Handler handler;
    /**
     * Mirrors the store-history preference, which defaults to true.
     */
    private boolean enabled;

    // Appends the record to the data file and its offset to the index file.
    static void appendRecord(ChatHistoryStore store, HistoryRecord historyrecord)
        throws IOException
    {
        // The directory is looked up in the application's private storage on first use.
        if(store.historyDir == null)
            store.historyDir = store.service.getApplication().getDir("history", 0);
        String s = historyKey(historyrecord);
        StringBuffer stringbuffer = new StringBuffer(s);
        StringBuffer stringbuffer1 = new StringBuffer(s);
        stringbuffer.append('_').append("index");
        stringbuffer1.append('_').append("data");
        File file = new File(store.historyDir, stringbuffer.toString());
        File file1 = new File(store.historyDir, stringbuffer1.toString());
        RandomAccessFile indexfile = new RandomAccessFile(file, "rw");
        RandomAccessFile datafile = new RandomAccessFile(file1, "rw");
        // Each index entry is an 8-byte offset, so entry n sits at byte 8n. For a 100-byte data
        // file and a 20-byte record, the index gets 100, and the data file grows by a 4-byte
        // length plus the 20 bytes to 124.
        indexfile.seek(file.length());
        indexfile.writeLong(datafile.length());
        datafile.seek(datafile.length());
        DataBuffer databuffer = store.buffer;
        databuffer.reset();
        historyrecord.serialize(databuffer);
        byte[] abyte0 = databuffer.getData();
        int i = databuffer.getOffset();
        // The serialized record spans from the offset for available bytes in the buffer's backing
        // array.
        int j = databuffer.available();
        datafile.writeInt(j);
        datafile.write(abyte0, i, j);
        databuffer.reset();
        datafile.close();
        indexfile.close();
    }

    public ChatHistoryStore(IMService mrimservice)
    {
        buffer = new DataBuffer();
        pendingWrites = new ConcurrentLinkedQueue();
        writer = new HistoryWriter(this);
        writers = new Hashtable();
        handler = new HistoryHandler(this);
        service = mrimservice;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(mrimservice);
        // The preference is read before the listener is registered, and the writer thread starts
        // at once.
        enabled = sharedpreferences.getBoolean("preference_store_history_on", true);
        sharedpreferences.registerOnSharedPreferenceChangeListener(this);
        (new Thread(writer)).start();
    }

    public final void enqueueRecord(HistoryRecord historyrecord)
    {
        // While recording is off, records are dropped, not held back.
        if(enabled)
        {
            writer.enqueue(historyrecord);
        }
    }

    public final void stop()
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(service);
        sharedpreferences.unregisterOnSharedPreferenceChangeListener(this);
        // Records still queued when the writer stops are not written.
        writer.stop();
    }

    /**
     * Builds the key from flags, account name and id; it must equal historyKey's string for the
     * same conversation to reach the files that appendRecord wrote. Missing files are ignored.
     */
    public final void deleteHistory(Contact mrimcontact)
    {
        if(historyDir == null)
            historyDir = service.getApplication().getDir("history", 0);
        int i = mrimcontact.getFlags();
        String s = mrimcontact.getAccountName();
        String s1 = mrimcontact.getId();
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(i).append('_').append(s).append('_').append(s1);
        String s2 = stringbuffer.toString();
        StringBuffer stringbuffer1 = new StringBuffer(s2);
        StringBuffer stringbuffer2 = new StringBuffer(s2);
        stringbuffer1.append('_').append("index");
        stringbuffer2.append('_').append("data");
        File file = new File(historyDir, stringbuffer1.toString());
        File file1 = new File(historyDir, stringbuffer2.toString());
        if(file.exists())
            file.delete();
        if(file1.exists())
            file1.delete();
    }

    /**
     * The key is kind_key_label; for example, kind 1, key me and label friend give 1_me_friend.
     * appendRecord adds _index or _data to name the files.
     */
    static final String historyKey(HistoryRecord historyrecord)
    {
        ContactListNode contactlistnode = historyrecord.getData();
        int i = contactlistnode.getKind();
        String s = contactlistnode.getKey();
        String s1 = contactlistnode.getLabel();
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(i).append('_').append(s).append('_').append(s1);
        return stringbuffer.toString();
    }

    public final HistoryAdapter openHistory(Contact mrimcontact, Context context, MrimChatHistory mrimchathistory)
        throws IOException
    {
        int i = mrimcontact.getFlags();
        String s = mrimcontact.getAccountName();
        String s1 = mrimcontact.getId();
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(i).append('_').append(s).append('_').append(s1);
        StringBuffer stringbuffer2 = new StringBuffer(stringbuffer).append("_index");
        StringBuffer stringbuffer3 = new StringBuffer(stringbuffer).append("_data");
        HistoryAdapter historyadapter = new HistoryAdapter(service, stringbuffer2.toString(), stringbuffer3.toString(), mrimcontact, context, mrimchathistory);
        // Uses the same key the writer looks up, replacing any adapter already open for this
        // conversation.
        writers.put(stringbuffer.toString(), historyadapter);
        return historyadapter;
    }

    /**
     * Takes the flags, account name and id that openHistory used. The entry is removed even when
     * no adapter was open.
     */
    public final void closeHistory(int i, String s, String s1)
        throws IOException
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(i).append('_').append(s).append('_').append(s1);
        String s2 = stringbuffer.toString();
        HistoryAdapter historyadapter = (HistoryAdapter)writers.get(s2);
        if(historyadapter != null)
            historyadapter.close();
        writers.remove(s2);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String s)
    {
        // Only the store-history key changes recording; other keys are ignored.
        if("preference_store_history_on".equals(s))
            enabled = sharedpreferences.getBoolean(s, true);
    }
}
