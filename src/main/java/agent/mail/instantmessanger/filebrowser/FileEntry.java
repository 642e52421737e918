package agent.mail.instantmessanger.filebrowser;

import android.graphics.drawable.Drawable;

public class FileEntry implements Comparable {
    public String name;
    public String info;
    public Drawable icon;
    private String path;
    private int size;
    private boolean selected;
    public int type;
    private long modified;

    public int compareTo(Object object) {
        FileEntry other = (FileEntry) object;
        if (type == 2 || type == 3) return name.compareTo(other.name);
        if (modified < other.modified) return 1;
        if (modified == other.modified) return 0;
        return -1;
    }

    public FileEntry(int type, String name, String size, Drawable icon, String path, int sz, boolean selected, long modified, String modifiedStr) {
        this.type = type;
        this.name = name;
        this.info = (new StringBuffer(size)).append(" ").append(modifiedStr).toString();
        this.icon = icon;
        this.path = path;
        this.size = sz;
        this.selected = selected;
        this.modified = modified;
    }

    public final String getName() {
        return name;
    }

    public final String getInfo() {
        return info;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getPath() {
        return path;
    }

    public final int getSize() {
        return size;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
