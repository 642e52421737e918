/*
 * Shows the saved Jabber history for one contact. onCreate only takes the profile and contact ids
 * from the intent; the layout, styles, header and list are built in onServiceReady once the
 * service connection exists. The history comes from service.loadChatHistory and is displayed
 * through a HistoryAdapter formatted with ChatStyles, while a service message with what 4
 * refreshes the header for the same contact. The Menu key opens a one-entry dialog for deleting
 * the history, with confirmation in dialog 2, and onDestroy sends the same sendCommand that the
 * chat screen sends after merging history.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.HistoryAdapter;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

public class JabberChatHistory extends IMServiceConnectedActivity {

    private String profileId;
	private String contactId;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
        unregisterForContextMenu(historyList);

        // The command goes out only while the service connection exists, and an IOException is
        // only logged.
        if (service != null) {
    		try {
				service.sendCommand(3, profileId, contactId);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
    	}
        
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	private ListView historyList;

	JabberContactEntry contact;
	private String profileName;
	private String contactName;

	private ChatStyles formatters;

	private TextView headerName;

	private TextView headerStatus;

	HistoryAdapter historyAdapter;

	/**
	 * Reset to 0 each time the Menu key opens dialog 1.
	 */
	int menuState;

	private AbsListView.OnScrollListener scrollListener = new HistoryScrollListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

        profileId = intent.getStringExtra("profileid");
        contactId = intent.getStringExtra("contactid");
	}

	@Override
	protected final void onServiceReady() {
		
        // The layout is set only here, so views exist only after the service is ready; "dark"
        // selects the dark layout and style 1, and any other value the light ones.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme_name = sharedPrefs.getString("theme_preference", "light");

        if ("dark".equals(theme_name)) {
            this.setContentView(R.layout.history_dark_theme);

            formatters = new ChatStyles(this, 1);
        } else {
            this.setContentView(R.layout.history);

            formatters = new ChatStyles(this, 0);
        }

		headerName = (TextView) findViewById(R.id.history_imcontact_name_and_status);
        headerStatus = (TextView) findViewById(R.id.history_imcontact_status);
        historyList = (ListView) findViewById(R.id.mrim_history_list);

        registerForContextMenu(historyList);
        
    	JabberAccount account = (JabberAccount) service.findContact(3, profileId);
        
        // With no account for profileId, the header and list stay unfilled.
        if (account != null) {
        	profileName = account.getNickname();
        	
        	contact = (JabberContactEntry) account.findByKey(contactId);
        	contactName = contact.getTitle();
        	
        	updateContactHeader();
        	loadHistoryList();
        }
        
	}

	final void loadHistoryList() {

		TextView vHistoryEmpty = (TextView) this.findViewById(R.id.history_empty_message);
		
		try {
			historyAdapter = service.loadChatHistory(contact, this, null);
	    	// Hands the adapter the ChatStyles chosen for the current theme.
	    	historyAdapter.setActivity(formatters);
	    	
	        ListView vHistoryList = (ListView) this.findViewById(R.id.mrim_history_list);
	        vHistoryList.setAdapter(historyAdapter);

	        vHistoryList.setOnScrollListener(scrollListener);
			
		} catch (IOException e) {
			e.printStackTrace();
			// On failure, the empty-history message is shown in place of any list.
			vHistoryEmpty.setVisibility(View.VISIBLE);
		}
	}

	private void updateContactHeader() {
		headerName.setText(contact.getTitle());

		Drawable d = contact.getDrawable2();

		headerName.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

		// Builds the status with a leading space, so status Away gives " (Away)", and a null
		// status appends the word null.
		StringBuffer buffer = new StringBuffer(" (");
		buffer.append(contact.getStatusText()).append(')');

		headerStatus.setText(buffer.toString());
	}

	@Override
	protected final void onServiceMessage(Message msg) {
		switch (msg.what) {
		case 4:
			Contact c = (Contact) msg.obj;

			// msg.obj is cleared after reading; only an update for the contact shown here
			// refreshes the header.
			msg.obj = null;

			if (contact.equals(c)) {
				updateContactHeader();
			}

			break;
		}
	}
	
	@Override
	public void
	onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.history_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		JabberMessage message;
		StringBuffer buffer;

		switch (item.getItemId()) {
		case R.id.history_session_copy_message: {
			message = (JabberMessage) historyAdapter.getItem(info.position);

			buffer = new StringBuffer();
			
			// Type 1 messages are labelled with the contact's name, and all others with the
			// profile nickname.
			String name = (message.getType() == 1 ? contactName : profileName);

			formatters.now.setTime(message.timestamp);

			String date = formatters.dateTimeFormat.format(formatters.now);

			String text = message.text;

			buffer.append(name).append(" (").append(date).append("): ").append(text);
			
	        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	        clipboard.setText(buffer.toString());
	        return true;
			}
			

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		 // Every Menu key event, repeats included, opens dialog 1; other keys fall through to the
		 // default handling.
		 if (keyCode == KeyEvent.KEYCODE_MENU) {
			 this.showDialog(1);
			 this.menuState = 0;
		    } else {
		      return super.onKeyDown(keyCode, e);
		    }

		  return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		AlertDialog.Builder builder;
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		switch (id) {
		case 1: {
			

			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.history_main_menu);

			// The menu holds a single delete-history entry, and HistoryMenuListener receives the
			// adapter it was built from.
			ContextMenuAdapter adapter = new ContextMenuAdapter(this);

			adapter.addItem(R.string.history_delete_history, -1, R.string.history_delete_history);

			builder.setAdapter(adapter, new HistoryMenuListener(this, adapter));

			dialog = builder.create();

			// MenuKeyListener receives key events while this menu dialog is shown.
			dialog.setOnKeyListener(new MenuKeyListener(this));
		}
			break;

		case 2: {

			builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.history_delete_history_confirmation);

			// Yes goes to ClearHistoryListener and No to DismissHistoryDialogListener; ids other
			// than 1 and 2 return null.
			builder.setPositiveButton(R.string.yes, new ClearHistoryListener(this));
			builder.setNegativeButton(R.string.no, new DismissHistoryDialogListener(this));

			dialog = builder.create();

		}
			break;
		}

		return dialog;
	}
}
