package agent.mail.instantmessanger.filebrowser;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {
    public static String getExtension(String uri) {
        String extension;
        if (uri == null) {
            extension = null;
        } else {
            int dot = uri.lastIndexOf(".");
            extension = dot >= 0 ? uri.substring(dot) : "";
        }
        return extension;
    }

    public static Uri toUri(File file) {
        return file != null ? Uri.fromFile(file) : null;
    }

    public static String getMimeType(File uri) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = getExtension(uri.getName());
        if (extension.startsWith(".")) extension = extension.substring(1);
        return mimeTypeMap.getMimeTypeFromExtension(extension);
    }

}
