package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableStorageBytes() {
		File sdcard = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(sdcard.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		// Example: 4096-byte blocks × 1000 free = 4,096,000 bytes.
		long availSize = blockSize * stat.getAvailableBlocks();
		return availSize;
	}

	/** Keeps the photo that the camera returned (its "data" bitmap) among the sent images; null if it returned none. */
	public static File keepCameraPhoto(Account protocol, Context context, Intent data) throws IOException {
		// Returns null when there are no extras or "data" is not a Bitmap.
		if (data.getExtras() == null || !(data.getExtras().get("data") instanceof Bitmap)) {
			return null;
		}
		// The name is the current time in milliseconds, so two photos in the same millisecond
		// share a file.
		File photo = new File(getSentImagesDir(protocol, context), System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return photo;
	}

	public static File getImageCacheDir(Context context) {
		return context.getDir("imgtosend", Context.MODE_PRIVATE);
	}

	/**
	 * gets received files folder for the contact on the sdcard, creating it
	 * if needed
	 * 
	 * @param protocol
	 * @param contact
	 * @return File object with received files folder or null if it could not
	 *         be created
	 */
	public static final File getReceivedFilesDir(Account protocol,
			Contact contact) {
		// Example: "MobileAgent/ReceivedFiles/<type>_<login>/<contact id>" under the sdcard.
		String dirName = "MobileAgent/ReceivedFiles/"
				+ protocol.getProtocolType() + "_" + protocol.getLogin()
				+ "/" + contact.getId();
		File sdcard = Environment.getExternalStorageDirectory();
		File fl = new File(sdcard, dirName);
		if (!fl.exists()) {
			fl.mkdirs();
		}
		// The second check catches a failed mkdirs.
		if (!fl.exists()) {
			fl = null;
		}
		return fl;
	}

	/**
	 * gets sent images cache folder if sdcard is present or private app folder
	 * otherwise
	 * 
	 * @param protocol
	 * @param context
	 * @return File object with sent images folder
	 */
	public static final File getSentImagesDir(Account protocol, Context context) {
		File fl;
		// the sdcard is used only with more than 1 MB free
		if (isExternalStorageMounted()
				&& getAvailableStorageBytes() > 1048576L) {
			String dirName = "MobileAgent/SentImages/"
					+ protocol.getProtocolType() + "_" + protocol.getLogin();
			File sdcard = Environment.getExternalStorageDirectory();
			fl = new File(sdcard, dirName);
			if (!fl.exists()) {
				fl.mkdirs();
			}
			if (!fl.exists()) {
				fl = null;
			}
		} else {
			fl = FileUtils.getImageCacheDir(context);
		}
		return fl;
	}

	/**
	 * checks there is no file with this name and make unique one if conflict
	 * spotted
	 * 
	 * @param dir
	 * @param name
	 * @return unique file if file with name already exists
	 */
	public static final File uniqueFile(File dir, String name) {
		File retVal = new File(dir, name);
		int pos = 0;
		int dotPos = 0;
		// A dot at index 0 or a trailing dot means no extension: ".profile" and "name." are
		// treated as plain names.
		boolean hasExt = name.indexOf('.') > 0 && name.charAt(name.length() - 1) != '.';
		if (hasExt) {
			// Finds the last dot: "a.tar.gz" gives dotPos 5, so candidates are "a.tar_0.gz",
			// "a.tar_1.gz" and so on.
			while (true) {
				pos++;
				pos = name.indexOf('.', pos);
				if (pos < 0) {
					break;
				}
				dotPos = pos;
			}
		}
		if (hasExt) {
			pos = 0;
			while (retVal.exists()) {
				retVal = new File(dir, new StringBuffer(name.substring(0,
						dotPos)).append('_').append(pos).append(
						name.substring(dotPos)).toString());
				pos++;
			}
		} else {
			pos = 0;
			// Without an extension, "readme" becomes "readme_0", then "readme_1", until a name is
			// free.
			while (retVal.exists()) {
				retVal = new File(dir, new StringBuffer(name).append('_')
						.append(pos).toString());
				pos++;
			}
		}
		return retVal;
	}
}
