/*
 * Loads contact avatars through two stages, each on its own low-priority thread. requestAvatar
 * puts a request on pendingQueue, and the load worker reads the disk cache. When a refresh is due,
 * the load worker moves the request to saveQueue, where the save worker downloads it or asks the
 * Jabber contact for it. Results reach the UI through handler, and cache reads and writes share
 * fileLock. stop ends both loops, and cancelRequest drops requests that are still queued.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.jabber.JabberContactEntry;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.util.DataBuffer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AvatarLoader
{
    /**
     * Requests waiting for a cache lookup by the load worker. requestAvatar uses equals to keep
     * duplicates out.
     */
    final ConcurrentLinkedQueue pendingQueue;
    /**
     * Requests waiting for a network check by the save worker. The load worker adds an equal
     * request only if none is already queued.
     */
    final ConcurrentLinkedQueue saveQueue;
    /**
     * Read at the top of both worker loops and cleared only by stop.
     */
    volatile boolean running;
    final AvatarSaveWorker saveWorker;
    private final AvatarLoadWorker loadWorker;
    /**
     * Held by both readCachedBitmap and writeAvatarFile, so a read cannot decode a file while it
     * is being rewritten.
     */
    private final Object fileLock;
    /**
     * Formats and parses HTTP date headers. The constructor sets it to GMT with the US locale.
     */
    private final SimpleDateFormat httpDateFormat;
    /**
     * A shared wildcard request, created on first use. Matching against it picks out requests for
     * big avatars.
     */
    private static AvatarRequest sentinel;
    /**
     * Bound to the looper of the thread that builds the loader; it receives the messages sent by
     * publish.
     */
    Handler handler;
    /**
     * The pixel length that the longer side of a downloaded small avatar is scaled to.
     */
    private final int avatarSize;
    private File avatarDir;

    /**
     * flag selects the big file and flag1 the temp directory. l is the time stamped on the file,
     * with 0 meaning now. Under fileLock, any existing file is deleted and rewritten whole, and
     * IOExceptions go back to the caller.
     */
    final void writeAvatarFile(Contact mrimcontact, byte abyte0[], boolean flag, boolean flag1, long l)
        throws IOException
    {
        synchronized(fileLock)
        {
            File file = getCacheFile(mrimcontact, flag, flag1);
            if(file.exists())
                file.delete();
            file.createNewFile();
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
            bufferedoutputstream.write(abyte0, 0, abyte0.length);
            bufferedoutputstream.flush();
            bufferedoutputstream.close();
            fileoutputstream.close();
            if(0L == l)
                l = System.currentTimeMillis();
            file.setLastModified(l);
        }
    }

    // Takes the newest request for a big avatar if there is one, else the newest request.
    AvatarRequest takeNextRequest(ConcurrentLinkedQueue concurrentlinkedqueue)
    {
        AvatarRequest avatarrequest = null;
        synchronized(concurrentlinkedqueue)
        {
            if(!concurrentlinkedqueue.isEmpty())
            {
                // The scan runs over a snapshot array. The queue lock is not taken by adders, so
                // it only keeps concurrent takers apart.
                Object aobj[] = concurrentlinkedqueue.toArray();
                // Scanning from the tail makes the most recently added big request win. Equality
                // with the wildcard sentinel holds exactly when the scanned request is big.
                for(int i = aobj.length; i > 0; i--)
                {
                    avatarrequest = (AvatarRequest)aobj[i - 1];
                    if(sentinel == null)
                    {
                        sentinel = new AvatarRequest(this, null, false, false);
                        sentinel.wildcard = true;
                    }
                    if(avatarrequest.equals(sentinel))
                    {
                        concurrentlinkedqueue.remove(avatarrequest);
                        return avatarrequest;
                    }
                }

                avatarrequest = (AvatarRequest)aobj[-1 + aobj.length];
                concurrentlinkedqueue.remove(avatarrequest);
            }
            return avatarrequest;
        }
    }

    /**
     * Returns true for a usable result: a newly decoded bitmap, a 304, or a 200 whose
     * Last-Modified equals the stored time while a bitmap is already held. Returns false for a
     * missing URL, any other status, an undecodable body or any exception, and exceptions are
     * swallowed.
     */
    boolean downloadAvatar(AvatarRequest avatarrequest)
    {
        String s = buildAvatarUrl(avatarrequest.contact, avatarrequest.big);
        if(TextUtils.isEmpty(s))
        {
            return false;
        }

        try
        {
            int i;

            HttpGet httpget = new HttpGet(s);
            // A conditional request is sent only when a cached bitmap is held and its server time
            // is known.
            if(avatarrequest.bitmap != null && avatarrequest.contact.getLastAccess(avatarrequest.big) != 0L)
            {
                String s1 = httpDateFormat.format(Long.valueOf(avatarrequest.contact.getLastAccess(avatarrequest.big)));
                // A zone printed with an offset, such as GMT+00:00, is cut back to plain GMT by
                // keeping the text up to three characters past the start of GMT+.
                i = s1.indexOf("GMT+");
                if(i > 0)
                {
                    i += 3;
                    s1 = s1.substring(0, i);
                }
                httpget.setHeader("If-Modified-Since", s1);
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpresponse = httpclient.execute(httpget);
            // The check time is recorded as soon as any response arrives, so an error status still
            // postpones the next attempt until the interval passes.
            avatarrequest.contact.setLastCheck(avatarrequest.big, System.currentTimeMillis());

            switch (httpresponse.getStatusLine().getStatusCode()) {

            case 200:
                avatarrequest.contact.setLastCheck(avatarrequest.big, System.currentTimeMillis());
                long l = 0L;
                Header header = httpresponse.getFirstHeader("Last-Modified");

                if(null != header)
                    try
                    {
                        // A header that cannot be parsed counts as unknown (0), and
                        // writeAvatarFile then stamps the file with the current time.
                        l = httpDateFormat.parse(header.getValue()).getTime();
                    }
                    catch(Exception exception1)
                    {
                        l = 0L;
                    }
                if(0L != l)
                {
                    // The image is unchanged on the server, so the cached bitmap stands and the
                    // body is not read.
                    if(avatarrequest.bitmap != null && avatarrequest.contact.getLastAccess(avatarrequest.big) == l)
                        return true;
                    avatarrequest.contact.setLastAccess(avatarrequest.big, l);
                }
                InputStream inputstream = httpresponse.getEntity().getContent();
                DataBuffer databuffer = new DataBuffer();
                byte abyte1[] = new byte[2048];
                // The whole body is read in 2048-byte chunks before decoding, because the raw
                // bytes are what gets written to the cache.
                while(true)
                {
                    int read = inputstream.read(abyte1);
                    if(read == -1)
                        break;
                    databuffer.write(abyte1, 0, read);
                }
                byte abyte0[] = databuffer.toByteArray();

                Bitmap bitmap = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length);
                inputstream.close();
                // Only bytes that decode as an image are cached. If decoding fails, the switch
                // breaks and the method returns false.
                if(bitmap != null)
                {
                    writeAvatarFile(avatarrequest.contact, abyte0, avatarrequest.big, avatarrequest.temp, l);
                    if(!avatarrequest.big)
                    {
                        // Scaling keeps the aspect ratio and makes the longer side equal
                        // avatarSize. With avatarSize 64, a 128x96 image gives f = 0.5 and a 64x48
                        // bitmap. The file on disk keeps the unscaled bytes.
                        float f = (float)avatarSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (f * (float)bitmap.getWidth()), (int) (f * (float)bitmap.getHeight()), true);
                    }
                    avatarrequest.bitmap = bitmap;
                    return true;
                }
                break;

            case 304:
                // Not modified: the bitmap already loaded from the cache is kept for the caller to
                // publish.
                return true;

            default:
                break;
            }

        }

        catch(Exception exception) { }
        return false;
    }

    /**
     * Returns null when the file is missing, cannot be read, or does not decode.
     */
    final Bitmap readCachedBitmap(AvatarRequest avatarrequest)
    {
        synchronized(fileLock)
        {
            Bitmap bitmap = null;
            try
            {
                File file = getCacheFile(avatarrequest.contact, avatarrequest.big, avatarrequest.temp);
                if(file.exists())
                {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedInputStream bufferedinputstream = new BufferedInputStream(fileinputstream);
                    bitmap = BitmapFactory.decodeStream(bufferedinputstream);
                    bufferedinputstream.close();
                    fileinputstream.close();
                }
            }
            catch(IOException e) { }
            return bitmap;
        }
    }

    /**
     * running is cleared before the notifies, so each woken worker sees false at the top of its
     * loop and exits.
     */
    public final void stop()
    {
        running = false;
        synchronized(loadWorker)
        {
            loadWorker.notifyAll();
        }
        synchronized(saveWorker)
        {
            saveWorker.notifyAll();
        }
    }

    public AvatarLoader()
    {
        pendingQueue = new ConcurrentLinkedQueue();
        saveQueue = new ConcurrentLinkedQueue();
        fileLock = new Object();
        // Must be true before the worker threads start, because each loop exits as soon as it
        // reads false.
        running = true;
        saveWorker = new AvatarSaveWorker(this);
        loadWorker = new AvatarLoadWorker(this);
        // Locale.US keeps day and month names in the English form that HTTP dates use.
        httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // Created on the constructing thread, so avatar messages are handled on that thread's
        // looper.
        handler = new AvatarHandler(this);
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Resources resources = AgentRuntime.appContext.getResources();
        avatarSize = resources.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_avatarsize);
        Thread thread = new Thread(loadWorker);
        // Priority 1 is the lowest Java thread priority, so avatar work yields to other threads.
        thread.setPriority(1);
        thread.start();
        Thread thread1 = new Thread(saveWorker);
        thread1.setPriority(1);
        thread1.start();
    }

    private File getCacheFile(Contact mrimcontact, boolean flag, boolean flag1)
    {
        if(avatarDir == null)
            avatarDir = AgentRuntime.appContext.getDir("avatars", 0);
        File file;
        if(flag1)
            file = new File(avatarDir, "avatars_temp");
        else
            file = avatarDir;
        file.mkdirs();
        StringBuilder stringbuilder = new StringBuilder();
        StringBuilder stringbuilder1 = stringbuilder.append("nnp)_");
        int i = mrimcontact.getType();
        StringBuilder stringbuilder2 = stringbuilder1.append(i).append('_');
        String s = mrimcontact.getId();
        StringBuilder stringbuilder3 = stringbuilder2.append(s);
        if(mrimcontact.getType() == 3)
        {
            String suffix = ((JabberContactEntry)mrimcontact).getStatusText3();
            stringbuilder3.append('_').append(suffix);
        }
        if(flag)
        {
            stringbuilder3.append("@big");
        }
        stringbuilder3.append(".jpg");
        return new File(file, stringbuilder3.toString());
    }

    /**
     * Does nothing when canInvite() returns true. flag asks for the big avatar and flag1 for a
     * temp one. An equal request already waiting is not added again, and the load worker is woken
     * on its own monitor.
     */
    public final void requestAvatar(Contact mrimcontact, boolean flag, boolean flag1)
    {
        if(!mrimcontact.canInvite())
        {
            AvatarRequest avatarrequest = new AvatarRequest(this, mrimcontact, flag, flag1);
            if(!pendingQueue.contains(avatarrequest))
            {
                pendingQueue.add(avatarrequest);
                synchronized(loadWorker)
                {
                    loadWorker.notifyAll();
                }
            }
        }
    }

    /**
     * Equality ignores the bitmap, so new requests with the same contact type, id, size and temp
     * flag remove the queued ones. A request a worker has already taken is not stopped.
     */
    public final void cancelRequest(Contact mrimcontact, boolean flag, boolean flag1)
    {
        AvatarRequest avatarrequest = new AvatarRequest(this, mrimcontact, flag, flag1);
        pendingQueue.remove(avatarrequest);
        AvatarRequest avatarrequest1 = new AvatarRequest(this, mrimcontact, flag, flag1);
        saveQueue.remove(avatarrequest1);
    }

    /**
     * Returns null for contact types other than 1 and 2, and downloadAvatar treats that as having
     * no URL. flag picks the big image in the mail-photo form.
     */
    public static final String buildAvatarUrl(Contact mrimcontact, boolean flag)
    {
        String s = mrimcontact.getId();
        int i = mrimcontact.getType();
        boolean flag1 = false;
        if(mrimcontact.getType() == 1)
        {
            MrimContact2 mrimcontact1 = (MrimContact2)mrimcontact;
            if(mrimcontact1.isIcqContact())
                flag1 = true;
        }
        switch(i)
        {
        case 1:
            if(flag1)
                return (new StringBuilder("http://api.icq.net/expressions/get?f=native&type=buddyIcon&t=")).append(s.substring(0, s.indexOf("@uin.icq"))).toString();
            StringBuilder stringbuilder = new StringBuilder("http://obraz.foto.mail.ru/");
            int l = s.indexOf('@');
            if(l > 0)
            {
                String s1 = s.substring(l + 1);
                int i1 = s1.indexOf('.');
                if(i1 > 0)
                {
                    String s2 = s1.substring(0, i1);
                    StringBuilder stringbuilder2 = stringbuilder.append(s2).append('/');
                    String s3 = s.substring(0, l);
                    StringBuilder stringbuilder3 = stringbuilder2.append(s3);
                    String s4;
                    if(flag)
                        s4 = "/_mrimavatarbig";
                    else
                        s4 = "/_mrimavatar128";
                    stringbuilder3.append(s4);
                }
            }
            return stringbuilder.toString();

        case 2:
            return (new StringBuilder("http://api.icq.net/expressions/get?f=native&type=buddyIcon&t=")).append(s).toString();

        default:
            return null;
        }
    }

    public final void clearTempFiles()
    {
        if(avatarDir == null)
            avatarDir = AgentRuntime.appContext.getDir("avatars", 0);
        File file = new File(avatarDir, "avatars_temp");
        file.mkdirs();
        // Only the files directly inside the temp directory are deleted; nested directories are
        // not entered.
        File afile[] = file.listFiles();
        if(afile != null)
        {
            int i = afile.length;
            for(int j = 0; j < i; j++)
                afile[j].delete();

        }
    }

    /**
     * Returns the modification time of the non-temp cache file, or 0 when there is no such file.
     * writeAvatarFile sets that time to the server's Last-Modified value when it is known.
     */
    public final long getLastModified(Contact mrimcontact, boolean flag)
    {
        File file = getCacheFile(mrimcontact, flag, false);
        long l;
        if(file != null && file.exists() && !file.isDirectory())
            l = file.lastModified();
        else
            l = 0L;
        return l;
    }
}
