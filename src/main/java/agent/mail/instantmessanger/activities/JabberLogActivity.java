/*
 * Shows the shared protocol log as a list that stays scrolled to the newest entry. onCreate copies
 * every entry of the static Dialogs.items into a LogAdapter. Pressing the options-menu key opens a
 * one-item dialog whose result ClearLogCallback handles. The static current field points at the
 * live instance from onCreate until onDestroy.
 */
package agent.mail.instantmessanger.activities;

import agent.mail.util.Dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class JabberLogActivity extends Activity {
    ListView listView;
    ArrayAdapter adapter;
    public static JabberLogActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        current = this;
        listView = new ListView(this);

        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        adapter = new LogAdapter(this, this);

        // The shared list is read once here; a null list simply leaves the console empty.
        ArrayList<LogEntry> list = (ArrayList<LogEntry>) Dialogs.items;
        if (list != null) {
            for (LogEntry item : list)
            {    adapter.add(item);}
        }

        super.onCreate(savedInstanceState);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item);
        arrayAdapter.add("Clear console");

        Dialogs.showListDialog(this, arrayAdapter, null, new ClearLogCallback(this));

        // Returning false keeps the system menu hidden, so the dialog stands in for it each time
        // the menu is requested.
        return false;
    }

    @Override
    protected void onDestroy() {
        current = null;
        super.onDestroy();
    }
}
