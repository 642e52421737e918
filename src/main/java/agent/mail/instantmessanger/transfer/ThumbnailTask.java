/*
 * Shrinks a large image file in place on a worker thread, then passes the file to the Account
 * through loadFromFile. downscale() first decodes only the bounds to find the longer side. When
 * that side is at least 1280 pixels, it decodes a subsampled bitmap and writes it over the same
 * file as JPEG. The same File object is returned whether it was rewritten, left alone, or hit an
 * error.
 */
package agent.mail.instantmessanger.transfer;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailTask extends AsyncTask {

    private Account listener;

    public ThumbnailTask(Account listener) {
        this.listener = listener;
    }

    protected Object doInBackground(Object[] arg) {
        return downscale((File[]) arg);
    }

    protected void onPostExecute(Object result) {
        File file = (File) result;
        listener.loadFromFile(file);
    }

    private static File downscale(File... filesArr) {
        File file = filesArr[0];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            AgentRuntime.imService.getLargeIconSize();
            BitmapFactory.decodeStream(fis, null, options);
            int maxValue = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
            // The bounds pass consumes the stream, so the full decode later reopens the file by
            // path.
            fis.close();

            // The longer side divided by 640, truncated: 2000 px gives 3 and triggers the rewrite,
            // while 1000 px gives 1 and leaves the file as it is.
            int scaleFactor = (int) (maxValue / 640.0F);
            if (scaleFactor > 1) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = scaleFactor;                
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // The JPEG quality value is taken from getSmallIconSize().
                    bitmap.compress(Bitmap.CompressFormat.JPEG, AgentRuntime.imService.getSmallIconSize(), fos);
                    fos.close();
                } catch (Exception e) {
                }
            }
            return file;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return file;
    }
}
