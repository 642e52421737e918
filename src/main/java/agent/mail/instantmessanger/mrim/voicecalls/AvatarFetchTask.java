/*
 * Loads a contact's avatar off the UI thread. doInBackground tries the on-disk cache first,
 * downloads and saves the image when there is no cached file or it cannot be decoded, and returns
 * any failure as an Exception. onPostExecute runs back on the UI thread and acts only when there
 * was no failure. It hands the bitmap stored in the shared AvatarLoader to its callback, then
 * starts CachedAvatarTask to check whether the server copy is newer.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.util.Md5;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

public class AvatarFetchTask extends AsyncTask {

    final AvatarLoader loader;

    public AvatarFetchTask(AvatarLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return loadInBackground();
    }

    @Override
    protected void onPostExecute(Object e) {
        if (((Exception) e) == null && loader.avatar != null) {
            if (loader.callback != null) {
                loader.callback.onAvatarLoaded(loader.avatar);
            }
            // refresh the cached copy if the remote one has changed
            new CachedAvatarTask(loader).execute(new Void[] {  });
        }
        super.onPostExecute(e);
    }

    private Exception loadInBackground() {
        Exception exception = null;
        try {
            File cacheDir = AvatarLoader.getCacheDir(loader.address);
            if (cacheDir == null) {
                return exception;
            }
            File avatarFile = new File(cacheDir, Md5.digestHex(loader.email));
            if (avatarFile.exists()) {
                loader.avatar = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
            }
            // Download when there is no cached file or BitmapFactory could not decode it, since
            // decodeFile returns null in that case.
            if ((!avatarFile.exists()) || (loader.avatar == null)) {

                AvatarResult p = AvatarLoader.downloadAvatar(loader.email);
                loader.avatar = p.bitmap;
                if (p != null && p.bitmap != null) {
                    loader.saveAvatar(p.bitmap, p.lastModified);
                }
            }
            // Turning a missing bitmap into an exception makes onPostExecute skip both the
            // callback and the cache refresh.
            if (loader.avatar == null) {
                throw new Exception("cant load mrim avatar for incall activity");
            }
        } catch (Exception e) {
            exception = e;
        }
        return exception;
    }

}
