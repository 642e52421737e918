/*
 * Holds the state of one avatar request (address, email, resulting bitmap, callback), which
 * AvatarFetchTask and CachedAvatarTask read and write, plus static helpers for network and disk.
 * Avatars are cached as PNG files in a folder per account address under external storage. Each
 * file is named by the MD5 hex of the email, and a sibling ".lm" file holds the server's
 * Last-Modified header so that a later HEAD request can tell whether the copy is stale. loadAvatar
 * sets email and address before starting the task, because the task reads them from these fields.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.util.Md5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AvatarLoader {

	/**
	 * Set by the background fetch and read by its onPostExecute to hand to callback.
	 */
	Bitmap avatar;
	AvatarCallback callback;
	String email;
	String address;
	private Context context;
	
	public AvatarLoader(Context context, AvatarCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public final void loadAvatar(String address, String email) {
		this.email = email;
		this.address = address;
		new AvatarFetchTask(this).execute(new Void[0]);
	}

    static String fetchLastModified(String email) {
        StringBuffer buffer = new StringBuffer("http://avatars.example/");
        int i = email.indexOf('@');
        if (i > 0) {
            String s1 = email.substring(i + 1);
            int j = s1.indexOf('.');
            if (j > 0) {
                buffer.append(s1.substring(0, j));
                buffer.append('/');
                buffer.append(email.substring(0, i));
                buffer.append("/_avatar190");
            }
        }
        String sUrl = buffer.toString();
        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("HEAD");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                @SuppressWarnings("unused")
                String responseMessage = conn.getResponseMessage();
                return conn.getHeaderField("Last-Modified");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "unknown";
    }

	/**
	 * Replaces the cached PNG (the quality of 100 is ignored, since PNG is lossless) and, when
	 * lastModified is given, also the .lm file. Any I/O error is swallowed.
	 */
	public final void saveAvatar(Bitmap bitmap, String lastModified) {
		try {
			File cacheDir = AvatarLoader.getCacheDir(address);
			if (cacheDir != null) {
				File fileAvatar = new File(cacheDir, Md5.digestHex(email));
				if (fileAvatar.exists()) {
					fileAvatar.delete();
				}
				fileAvatar.createNewFile();
				FileOutputStream fos = new FileOutputStream(fileAvatar);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				if (lastModified != null) {
					File fileLastModified = new File(cacheDir, Md5.digestHex(email) + ".lm");
					if (fileLastModified.exists()) {
						fileLastModified.delete();
					}
					fileLastModified.createNewFile();
					FileOutputStream fos2 = new FileOutputStream(fileLastModified);
					fos2.write(lastModified.getBytes());
					fos2.flush();
					fos2.close();
				}
			}
		} catch (Exception ex) { }
	}

    /**
     * Downloads and decodes the avatar with GET and takes Last-Modified from the same response.
     * Never returns null: on failure the result holds a null bitmap, a null lastModified, or both.
     */
    static AvatarResult downloadAvatar(String email) {
        Bitmap bitmap = null;
        String lastModified = null;
        AvatarResult result = new AvatarResult();
        StringBuffer buffer = new StringBuffer("http://avatars.example/");
        int i = email.indexOf('@');
        if (i > 0) {
            String s1 = email.substring(i + 1);
            int j = s1.indexOf('.');
            if (j > 0) {
                buffer.append(s1.substring(0, j));
                buffer.append('/');
                buffer.append(email.substring(0, i));
                buffer.append("/_avatar190");
            }
        }
        String sUrl = buffer.toString();
        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                try {
                    lastModified = conn.getHeaderField("Last-Modified");
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Throwable throwable) {
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        result.bitmap = bitmap;
        result.lastModified = lastModified;
        return result;
    }

	/**
	 * Returns the cache folder for an account, creating it if needed, or null when external
	 * storage is not mounted or the folder could not be made. The folder is named by the MD5 hex
	 * of the address, so each account gets its own cache.
	 */
	public static final File getCacheDir(String address) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String sCacheDir = new StringBuffer()	
					.append("MobileAgent/incallcache/").append(Md5.digestHex(address)).append("/").toString();
			File extDir = Environment.getExternalStorageDirectory();
			cacheDir = new File(extDir, sCacheDir);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		if ((cacheDir != null) && (cacheDir.exists()))
			return cacheDir;
		else
			return null;
	}

}
