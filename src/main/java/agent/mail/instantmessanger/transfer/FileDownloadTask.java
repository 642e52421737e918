/*
 * Copies a known number of bytes from a StreamSink into a local file on an AsyncTask worker
 * thread. start() launches the task. download() runs in the background and reports each chunk
 * through publishProgress, and its result code reaches onPostExecute, which calls onFileComplete
 * only for code 1. abort() and stop() both clear running, which ends the read loop, silences
 * further listener callbacks and makes the finally block delete the partial file.
 */
package agent.mail.instantmessanger.transfer;

import agent.mail.instantmessanger.filebrowser.StreamSink;
import agent.mail.instantmessanger.mrim.filetransfer.FileSenderCallback;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

public class FileDownloadTask extends AsyncTask {
    private File file;
    private StreamSink source;
    private FileSenderCallback listener;
    private String title;
    private int size;
    /**
     * Becomes true only once download() starts; before that, progress and completion callbacks are
     * dropped.
     */
    private boolean running;
    private int progress;

    public FileDownloadTask(File file, StreamSink source, FileSenderCallback listener, String title, int size) {
        this.file = file;
        this.source = source;
        this.listener = listener;
        this.title = title;
        this.size = size;
    }

    protected Object doInBackground(Object... arg) {
        return download();
    }

    protected void onProgressUpdate(Object[] values) {
        if (running && listener != null) {
            // The value is the byte count of the latest chunk, not a running total.
            int newProgress = ((Integer) values[0]).intValue();
            listener.onProgress(newProgress);
        }
    }

    protected void onPostExecute(Object status) {
        Integer completionStatus = (Integer) status;
        if (running && listener != null && completionStatus.intValue() == 1) {
            listener.onFileComplete();
        }
    }

    public final void start() {
        execute(new Void[0]);
    }

    public final synchronized void abort() {
        running = false;
    }

    // Returns 1 when the whole file was received, 2 otherwise
    private Integer download() {
        FileOutputStream fos = null;

        try {
            int size = this.size;
            boolean success = false;
            byte[] buffer = new byte[4096];

            if (!file.exists()) file.createNewFile();

            fos = new FileOutputStream(file);
            running = true;
            int downloaded = 0;
            // Each pass asks for at most 4096 bytes; a 10000-byte file is requested as 4096, 4096
            // and 1808.
            while (running && downloaded < size) {
                int toRead;
                if ((size - downloaded) > 4096) {
                    toRead = 4096;
                } else {
                    toRead = size - downloaded;
                }

                int read = source.read(buffer, toRead);
                // A zero-byte read means nothing has arrived yet, so the task polls every 200 ms
                // until data comes or it is stopped.
                while (running && read == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception ignored) {
                    }

                    read = source.read(buffer, toRead);
                }

                downloaded += read;
                fos.write(buffer, 0, read);
                publishProgress(new Integer(read));
            }

            // Also reached after an early stop, when downloaded is below size and the code is 2.
            success = downloaded >= size;
            return new Integer(success ? 1 : 2);

        } catch (Exception e) {
            return new Integer(2);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
                // The file is deleted only when running has been cleared; a full download leaves
                // running true and keeps the file.
                if (!running)
                    file.delete();
            }
        }
    }

    public final String getTitle() {
        return title;
    }

    public final int getSize() {
        return size;
    }

    public final synchronized void stop() {
        running = false;
    }

    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }
}
