/*
 * Shows the stored chat history with one ICQ contact. onCreate only reads the profile and contact
 * ids from the Intent. Layout, views and data are built in onServiceReady, once the IM service is
 * bound: it finds the account and contact, fills the header and loads the history adapter. Service
 * messages of type 4 refresh the header for this contact. A long press offers copying a message,
 * and the menu key opens a dialog whose delete entry leads to a confirmation. On destroy, command
 * 2 with both ids goes to the service.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.HistoryAdapter;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.IcqMessage;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

public class ICQChatHistory extends IMServiceConnectedActivity {
   private String profileId;
   private String contactId;
   private String ownNickname;
   private String contactNickname;
   private TextView titleView;
   private TextView statusView;
   private ListView listView;
   HistoryAdapter listAdapter;
   IcqContact contact;
   private ChatStyles historyFormatter;
   int contextMenuState;
   /**
    * One listener instance is created up front, so each loadHistory call attaches the same object.
    */
   private AbsListView.OnScrollListener scrollListener = new HistoryScrollListener(this);

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.unregisterForContextMenu(this.listView);
      // service can still be null if the activity closes before binding finished. An IOException
      // from the command is ignored.
      if (this.service != null) {
         try {
            this.service.sendCommand(2, this.profileId, this.contactId);
         } catch (IOException e) {
         }
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onCreate(Bundle instance) {
      super.onCreate(instance);
      Intent intent = this.getIntent();
      this.profileId = intent.getStringExtra("profileid");
      this.contactId = intent.getStringExtra("contactid");
   }

   @Override
   protected final void onServiceReady() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      String theme = preferences.getString("theme_preference", "light");
      if ("dark".equals(theme)) {
         this.setContentView(R.layout.history_dark_theme);
         // ChatStyles is built with 1 for the dark layout and 0 otherwise. Any theme value other
         // than "dark" uses the light layout.
         this.historyFormatter = new ChatStyles(this, 1);
      } else {
         this.setContentView(R.layout.history);
         this.historyFormatter = new ChatStyles(this, 0);
      }

      this.titleView = (TextView)this.findViewById(R.id.history_imcontact_name_and_status);
      this.statusView = (TextView)this.findViewById(R.id.history_imcontact_status);
      this.listView = (ListView)this.findViewById(R.id.mrim_history_list);
      this.registerForContextMenu(this.listView);
      // If no account matches type 2 and this profile id, the views stay empty and no history is
      // loaded.
      IcqAccount account = (IcqAccount)this.service.findContact(2, this.profileId);
      if (account != null) {
         this.ownNickname = account.getNickname();
         this.contact = account.findContact(this.contactId);
         // contactNickname later prefixes copied messages of type 1.
         this.contactNickname = this.contact.getTitle();
         this.updateHeader();
         this.loadHistory();
      }
   }

   final void loadHistory() {
      TextView empty = (TextView)this.findViewById(R.id.history_empty_message);

      try {
         // On IOException the list keeps no adapter, and the empty-history message is shown
         // instead.
         this.listAdapter = this.service.loadChatHistory(this.contact, this, null);
         this.listAdapter.setActivity(this.historyFormatter);
         ListView historyList = (ListView)this.findViewById(R.id.mrim_history_list);
         historyList.setAdapter(this.listAdapter);
         historyList.setOnScrollListener(this.scrollListener);
      } catch (IOException e) {
         empty.setVisibility(View.VISIBLE);
      }

   }

   private void updateHeader() {
      this.titleView.setText(this.contact.getTitle());
      IcqContact contact = this.contact;
      Drawable drawable = AgentRuntime.imService.getIcqService().getStatusDrawable(contact);
      this.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
      // The status line shows the formatted name in parentheses after a space, e.g. " (Name)".
      this.statusView.setText(" (" + this.contact.getFormattedName() + ')');
   }

   @Override
   protected final void onServiceMessage(Message msg) {
      switch(msg.what) {
      case 4:
         Contact updatedContact = (Contact)msg.obj;
         // Clearing msg.obj leaves the Message holding no reference to the contact.
         msg.obj = null;
         // Updates for any other contact are ignored.
         if (this.contact.equals(updatedContact)) {
            this.updateHeader();
         }
         break;
      default:
         break;
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.history_context_menu, menu);
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
      switch(item.getItemId()) {
      case R.id.history_session_copy_message:
         // Builds "nickname (date-time): text". Type 1 uses the contact's nickname; all other
         // types use the account's own nickname.
         IcqMessage message = (IcqMessage)this.listAdapter.getItem(info.position);
         StringBuffer buffer = new StringBuffer();
         String profileName = message.getType() == 1 ? this.contactNickname : this.ownNickname;
         // historyFormatter.now is one shared Date, so it is set just before formatting.
         this.historyFormatter.now.setTime(message.getTimestamp());
         String timeStamp = this.historyFormatter.dateTimeFormat.format(this.historyFormatter.now);
         String text = message.getText();
         buffer.append(profileName).append(" (").append(timeStamp).append("): ").append(text);
         ClipboardManager cbMgr = (ClipboardManager)this.getSystemService("clipboard");
         cbMgr.setText(buffer.toString());
         return true;
      default:
         return super.onContextItemSelected(item);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The menu key is always consumed here; every other key gets default handling.
      boolean stopDefalt = true;
      if (keyCode == KeyEvent.KEYCODE_MENU) {
         this.showDialog(1);
         this.contextMenuState = 0;
      } else {
         stopDefalt = super.onKeyDown(keyCode, event);
      }

      return stopDefalt;
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      this.getSystemService("layout_inflater");
      switch(id) {
      case 1:
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(R.string.history_main_menu);
         ContextMenuAdapter menuAdapter = new ContextMenuAdapter(this);
         // Dialog 1 holds a single delete-history item. Clicks go to HistoryMenuClickListener, and
         // keys go to MenuKeyListener.
         menuAdapter.addItem(R.string.history_delete_history, -1, R.string.history_delete_history);
         builder.setAdapter(menuAdapter, new HistoryMenuClickListener(this, menuAdapter));
         Dialog menu1 = builder.create();
         menu1.setOnKeyListener(new MenuKeyListener(this));
         return menu1;
      case 2:
         // Dialog 2 confirms deletion: yes runs ClearHistoryListener, no runs
         // DismissClickListener.
         AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
         builder2.setTitle(R.string.app_name);
         builder2.setMessage(R.string.history_delete_history_confirmation);
         builder2.setPositiveButton(R.string.yes, new ClearHistoryListener(this));
         builder2.setNegativeButton(R.string.no, new DismissClickListener(this));
         return builder2.create();
      default:
         // Unknown ids return null, so no dialog is created for them.
         return null;
      }
   }
}
