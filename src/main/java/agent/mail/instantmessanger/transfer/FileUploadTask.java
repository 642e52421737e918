/*
 * Streams a file to a StreamSink in 8192-byte chunks on an AsyncTask thread, starting at a byte
 * offset, and reports progress and completion to a FileSenderCallback on the UI thread. The
 * constructor registers the task with the sink, and startFrom then starts it. After each chunk the
 * reader waits for acknowledge while a watchdog is posted for 10 seconds. halt and stopWatchdog
 * clear running, which ends the loops and suppresses callbacks.
 */
package agent.mail.instantmessanger.transfer;

import agent.mail.instantmessanger.filebrowser.StreamSink;
import agent.mail.instantmessanger.mrim.filetransfer.FileSenderCallback;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUploadTask extends AsyncTask {
    private File file;
    private StreamSink source;
    private FileSenderCallback listener;
    private String title;
    private boolean running;
    private int offset;
    boolean finished;

    /**
     * Starts true so nothing is awaited before the first chunk; readFile clears it before each
     * write.
     */
    private boolean acknowledged = true;
    /**
     * Bound to the constructing thread's Looper, where the watchdog runs.
     */
    private Handler handler = new Handler();
    private Runnable watchdog = new TimeoutRunnable(this);

    public FileUploadTask(File file, StreamSink source, FileSenderCallback listener, String title) {
        this.file = file;
        this.source = source;
        this.listener = listener;
        this.title = title;
        source.write(this);
    }

    protected Object doInBackground(Object[] arg) {
        return readFile();
    }

    protected void onProgressUpdate(Object[] values) {
        if (running && listener != null) {
            listener.onProgress((Integer) values[0]);
        }
    }

    protected void onPostExecute(Object status) {
        Integer completionStatus = (Integer) status;

        // Only result 1 reaches the listener, and nothing does after halt or stopWatchdog.
        if (running && listener != null && completionStatus.intValue() == 1) {
            listener.onFileComplete();
        }
    }

    public final void startFrom(int offset) {
        this.offset = offset;
        execute(new Void[0]);
    }       

    public final synchronized void halt() {
        running = false;
        notifyAll();
    }

    /**
     * Cancels the watchdog for the chunk just sent and ends the wait in readFile.
     */
    public final synchronized void acknowledge() {
        handler.removeCallbacks(watchdog);
        acknowledged = true;
        notifyAll();
    }

    public final String getTitle() {
        return title;
    }

    public final void stopWatchdog() {
        handler.removeCallbacks(watchdog);
        running = false;
    }

    // Returns 1 on success, 2 on error, 3 when timed out
    private Integer readFile() {
        boolean success = false;
        FileInputStream fis = null;

        try {
            long size = file.length();
            byte[] buffer = new byte[8192];

            fis = new FileInputStream(file);
            running = true;

            int skipped = 0;
            // skip may move fewer bytes than asked, so it repeats until offset bytes are passed.
            while (running && skipped < offset) {
                skipped += fis.skip(offset - skipped);
            }

            long read = 0;
            long sent = 0;

            while (running && sent < size && read != -1) {
                read = fis.read(buffer, 0, 8192);
                if (read > 0) {
                    sent += read;

                    // Cleared before write so an acknowledge arriving during write is not lost.
                    acknowledged = false;
                    handler.postDelayed(watchdog, 10000L);
                    source.write(buffer, (int) read);

                    boolean ok = acknowledged;
                    // Polls every 200 ms under the task's lock instead of waiting on notifyAll.
                    while (running && !ok) {
                        Thread.sleep(200);

                        synchronized (this) {
                            ok = acknowledged;
                        }
                    }
                } else Thread.sleep(200);

                // Passes only this chunk's byte count, for example 8192, not the total sent.
                publishProgress(new Integer((int) read));
            }
            // Also reached after an early halt, so that still yields 1 unless finished is set.
            success = true;
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        if (finished) return new Integer(3);

        return new Integer(success ? 1 : 2);
    }
}
