package agent.mail.instantmessanger.filebrowser;

import agent.mail.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FileEntryView extends LinearLayout {
    private TextView nameView;
    private TextView infoView;
    private ImageView icon;
    private CheckBox checkBox;

    public FileEntryView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.file_entry_view, this, true);
        icon = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.text);
        infoView = (TextView) findViewById(R.id.info);
        checkBox = (CheckBox) findViewById(R.id.file_entry_selected);
    }

    public final void setName(String name) {
        nameView.setText(name);
    }

    public final void setInfo(String info) {
        infoView.setText(info);
    }

    public final void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setSelected(boolean selected) {
        if (selected) checkBox.setVisibility(View.VISIBLE); else checkBox.setVisibility(View.GONE);
    }
}
