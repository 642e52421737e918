/*
 * Background check that the cached avatar is current. It compares the Last-Modified value saved in
 * the .lm file with the one a HEAD request returns, and downloads and re-saves the avatar when
 * they differ or when no value was saved.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.util.Md5;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

class CachedAvatarTask extends AsyncTask {

    final AvatarLoader loader;

    CachedAvatarTask(AvatarLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return refreshCache();
    }

    private Exception refreshCache() {
        try {
            File cacheDir = AvatarLoader.getCacheDir(loader.address);
            if (cacheDir != null) {
                File lmFile = new File(cacheDir, Md5.digestHex(loader.email) + ".lm");
                String lastModified = null;
                if (lmFile.exists())
                    lastModified = new DataInputStream(new FileInputStream(lmFile)).readLine();
                String remoteLastModified = AvatarLoader.fetchLastModified(loader.email);
                // A failed HEAD request yields "unknown", which triggers a download unless that
                // same text had been stored.
                if (remoteLastModified != null && (lastModified == null || !remoteLastModified.equals(lastModified))) {
                    AvatarResult result = AvatarLoader.downloadAvatar(loader.email);
                    if (result != null && result.bitmap != null) {
                        loader.saveAvatar(result.bitmap, result.lastModified);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Errors are swallowed; the result is not read, since this task defines no onPostExecute.
        return null;
    }

}
