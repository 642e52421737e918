package agent.mail.instantmessanger.filebrowser;

import agent.mail.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DirectoryLoader extends Thread {
    private Handler handler;
    private File directory;
    private String currentPath;
    private Context context;
    private HashMap selectedPaths;
    private FileBrowserActivity activity;

    public DirectoryLoader(Context context, File directory, Handler handler, String currentPath, HashMap selectedPaths, FileBrowserActivity activity) {
        super();
        this.handler = handler;
        this.directory = directory;
        this.currentPath = currentPath;
        this.context = context;
        this.selectedPaths = selectedPaths;
        this.activity = activity;
    }

    public void run() {
        File[] files = directory.listFiles();
        int initialCapacity;
        if (files == null) initialCapacity = 0; else initialCapacity = files.length;
        List fileEntries = new ArrayList(initialCapacity);
        List folderEntries = new ArrayList(initialCapacity);
        List headerEntries = new ArrayList(3);
        Drawable upIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_folder);
        Drawable folderIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_folder);
        Drawable fileIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_genecric);
        Drawable docIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_docs);
        Drawable apkIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_exec);
        Drawable imgIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_images);
        Drawable audioIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_moves);
        Drawable htmlIcon = context.getResources().getDrawable(R.drawable.ic_file_browser_web);
        if (files != null) {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMMMMMM, HH:mm");
            for (File file : files) {
                String filePath = file.getAbsolutePath();
                if (file.isDirectory()) {
                    if (filePath.equals(currentPath)) headerEntries.add(new FileEntry(3, file.getName(), "", upIcon, filePath, 0, false, 0L, "")); else folderEntries.add(new FileEntry(2, file.getName(), "", folderIcon, filePath, 0, false, 0L, ""));
                } else {
                    int size = (int) file.length();
                    boolean selected = selectedPaths.containsKey(filePath);
                    long lastModified = file.lastModified();
                    date.setTime(lastModified);
                    String modifiedStr = dateFormat.format(date);
                    String mimeType = activity.getMimeType(file.getName());
                    Drawable icon;
                    if (mimeType.contains("image")) icon = imgIcon; else if (mimeType.contains("audio") || mimeType.contains("video")) icon = audioIcon; else if (mimeType.contains("application")) icon = apkIcon; else if (mimeType.contains("htm")) icon = htmlIcon; else if (mimeType.contains("text")) icon = docIcon; else icon = fileIcon;
                    fileEntries.add(new FileEntry(1, file.getName(), Formatter.formatFileSize(context, size), icon, filePath, size, selected, lastModified, modifiedStr));
                }
            }
        }
        Collections.sort(folderEntries);
        Collections.sort(fileEntries);
        FileScanResult result = new FileScanResult();
        result.hiddenFiles = folderEntries;
        result.files = fileEntries;
        result.folders = headerEntries;
        Message msg = handler.obtainMessage(1);
        msg.obj = result;
        msg.sendToTarget();
        directory = null;
        handler = null;
        context = null;
    }
}
