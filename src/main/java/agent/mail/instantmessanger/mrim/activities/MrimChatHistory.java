/*
 * Shows the stored chat history with one contact or group of an account. onCreate only reads the
 * account and contact ids; the layout, header and list are built in onServiceReady through the
 * bound service. loadHistory gets a HistoryAdapter from the service, and the copy action in the
 * context menu reads events from that adapter. The menu key opens a dialog whose delete entry
 * leads to a confirmation dialog handled by separate listener classes, and onDestroy sends command
 * 1 for the contact to the service.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.HistoryAdapter;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.MrimContactGroup;
import agent.mail.instantmessanger.mrim.MrimEvent;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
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

public class MrimChatHistory extends IMServiceConnectedActivity 
{
	private String profileId;
	private String contactId;
	/**
	 * Own nickname and the contact's title, captured in onServiceReady and used as sender names
	 * when a message is copied.
	 */
	private String myName;
	private String contactName;
	
	private TextView titleView;

	private TextView statusView;

	private ListView  historyList;

	/**
	 * Adapter from loadChatHistory; it stays null if loading threw, and the copy handler reads
	 * events from it.
	 */
	HistoryAdapter adapter;

	/**
	 * Non-null exactly while the progress dialog is on screen; showProgress and hideProgress use
	 * it to keep to a single dialog.
	 */
	private ProgressDialog progressDialog5;

	/**
	 * Contact or group being shown; the header code tells the two apart with canInvite.
	 */
	Contact contact;

	int pendingMenu;

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterForContextMenu(historyList);
		// Command 1 with the account and contact ids goes to the service only when one is bound;
		// an IOException from it is dropped.
		if (null != service) { 
			try {
				service.sendCommand(1, profileId, contactId);
			}
			catch (IOException ignored){}
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		profileId = intent.getStringExtra("profileid");
		contactId = intent.getStringExtra("contactid");
	}	
	
	/**
	* 	Когда сервис готов, создаём макет истории и загружаем историю
	* 	выбранного контакта.
	*/
	@Override
	protected final void onServiceReady() 
	{
		// Theme mode 1 selects the dark history layout; every view lookup below depends on the
		// layout set here.
		setContentView(AgentRuntime.themeMode == 1 ? R.layout.history_dark_theme : R.layout.history);
	
		titleView  = (TextView) findViewById(R.id.history_imcontact_name_and_status);
		statusView  = (TextView) findViewById(R.id.history_imcontact_status);
	
		historyList = (ListView)findViewById(R.id.mrim_history_list);

		// Long-pressing a history row opens the menu built in onCreateContextMenu; onDestroy
		// unregisters it.
		registerForContextMenu(historyList);
		
		MrimAccount account = (MrimAccount)service.findContact(1, profileId);

		// With no such account nothing is loaded and the header stays empty. findByKey's result is
		// used without a check, so contactId must name an existing contact or group.
		if (null != account){

			myName = ((MrimAccount)account).getNickname();
			contact = ((MrimAccount)account).findByKey(contactId);
			contactName = contact.getTitle();

			updateHeader();
			loadHistory();
		}			
	}
		
	/**
	* Загрузка истории контакта в список. Если историю открыть не удалось,
	* показываем сообщение о пустой истории.
	*/
	final void loadHistory()
	{
		TextView emptyMessageView = (TextView)findViewById(R.id.history_empty_message); 
		try {
			// Both activity arguments are this; setActivity then receives the shared themed
			// adapter from AgentRuntime.
			adapter = service.loadChatHistory(contact, this, this); 
			adapter.setActivity(AgentRuntime.themedAdapter);
			// This local lookup returns the same view as the historyList field, found by the same
			// id.
			ListView historyList = (ListView)findViewById(R.id.mrim_history_list);				
			// The scroll listener is the field built at construction, so it already exists when
			// this runs.
			historyList.setAdapter(adapter);
			// Устанавливаем прокрутку истории сторонним слушателем
			historyList.setOnScrollListener(scrollListener); 
		}
		catch(IOException ignored) {
			// An IOException leaves adapter unchanged and only reveals the empty-history text.
			emptyMessageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Обновляем заголовок: имя и значок контакта или группы,
	 * а для контакта ещё и его статус.
	 */

	private void updateHeader() 
	{
		titleView.setText(contact.getTitle());
	
		// canInvite marks a group: its bitmap icon is wrapped in a BitmapDrawable, while a single
		// contact supplies a ready Drawable. Both casts rely on that split.
		Drawable iconDrawable = contact.canInvite() ?
			new android.graphics.drawable.BitmapDrawable(getResources(), ((MrimContactGroup)contact).getIcon()) : 
			((MrimContact2)contact).getDrawable3();
							
			titleView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable,null,null, null);

		if (! contact.canInvite()){
			// Only single contacts get a status, written as a space followed by the status in
			// parentheses.
			statusView.setText(new StringBuffer(" (").append(((MrimContact2)contact).getStatusString()).append(')').toString() );
		}				
	}


	/**
	 * Обрабатываем сообщения сервиса: при изменении открытого контакта
	 * обновляем заголовок.
	 */
		
	@Override
	protected final void onServiceMessage(Message msg) 
	{
		switch (msg.what) {
			
			case 4:
			{
				// The changed contact arrives in msg.obj. equals against the shown contact filters
				// out changes to others, and the reference is cleared from the message.
				Contact contact = (Contact)msg.obj;
				msg.obj = null;
				if (null != this.contact && this.contact.equals(contact)){
					updateHeader();
				}

				break;
			}
								
		}
	}
	
	
	/**
	* Показывает диалог с индикатором загрузки. */
	public final void  showProgress()
	{
		// Only one dialog is created; calls made while it is already up do nothing.
		if(progressDialog5 == null)
		{
			Resources res = getResources();
			// Indeterminate dialog titled with the app name string and showing the loading text.
			progressDialog5 = ProgressDialog.show(
					this, 
							res.getString(R.string.string_mailru_mobile_agent),
					res.getString(R.string.loading),
					true);
		}
	}	
	
	/**
	 * Определяем метод <code>hideProgress</code>. Закрываем сообщение
	 * о прогрессе загрузки.
	 */
		
	public final void  hideProgress()
	{
		if(progressDialog5 != null)
		{
			progressDialog5.dismiss();
			// Clearing the field lets the next showProgress create a fresh dialog.
			progressDialog5 = null;
		}
	}

	/**
	* Данный метод  создает контекстное меню для сообщения.
	*/
		@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.history_context_menu, menu);
	}
	
	/**
	* Обработка контекстного меню: при выборе
	* <code>history_session_copy_message</code> сообщение вместе с именем
	* отправителя и временем копируется в буфер обмена.
	*/
	@Override	
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch(item.getItemId())
		{
			case R.id.history_session_copy_message:
			{
				MrimEvent historyEvent = 
						(MrimEvent)adapter.getItem(info.position);
				StringBuilder b = new StringBuilder();
														
				int eventType = historyEvent.getType();
				// Event type 1 is attributed to the contact and every other type to the own
				// nickname, giving text in the form name (time): message.
				String nickname = 	(eventType == 1) ? contactName : myName;	 
						
				// Formatting reuses the shared now and dateTimeFormat objects on
				// AgentRuntime.themedAdapter, so setTime must come directly before format.
				AgentRuntime.themedAdapter.now.setTime(historyEvent.getTimestamp());
				String time = AgentRuntime.themedAdapter.dateTimeFormat.format(
						AgentRuntime.themedAdapter.now);
				String message = historyEvent.getTitle();
		
				b.append(nickname).append(" (").append(time).append("): ").append(message);
		
				ClipboardManager cliboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cliboard.setText(b.toString());
				ret = true;
			}
			break;

			default:
				// Items other than copy fall through to the default handling, whose result is
				// returned.
				ret = super.onContextItemSelected(item);
				break;
		}
		return ret;
	}
				
		/**
		* По клавише меню показываем диалог меню истории,
		* остальные клавиши обрабатываются как обычно.
		*/
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean ret = true;
			// The menu key is consumed (returns true) and opens dialog 1; all other keys go to the
			// default handling and return its result.
			if (KeyEvent.KEYCODE_MENU == keyCode) {
				showDialog(1);
				pendingMenu=0;
			}
			else {
				ret=super.onKeyDown(keyCode,event);
			}
			return ret;
		}
		

		@Override
		protected  Dialog onCreateDialog(int id)
		{
			Dialog dialog = null;
			getSystemService(LAYOUT_INFLATER_SERVICE);
			
			// Android calls this once per id and reuses the dialog afterwards; an unknown id
			// yields null.
			switch(id)
			{
				case 1:
					AlertDialog.Builder setMenu = new AlertDialog.Builder(this);
					setMenu.setTitle(R.string.history_main_menu);
	
					ContextMenuAdapter contextMenuAdapter = new ContextMenuAdapter(this);
					// The menu holds a single delete-history entry, and HistoryMenuListener
					// receives the same adapter.
					contextMenuAdapter.addItem(R.string.history_delete_history, -1, R.string.history_delete_history);
	
					setMenu.setAdapter(contextMenuAdapter,
							new HistoryMenuListener(this, contextMenuAdapter));
	
					dialog = setMenu.create();
					dialog.setOnKeyListener( new MenuKeyListener(this) );
				break;
				
				// Confirmation for deleting history: yes goes to ClearHistoryListener, and no goes
				// to DismissListener.
				case 2:
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_name);
					
					builder.setMessage(R.string.history_delete_history_confirmation);
				builder.setPositiveButton(R.string.yes, new ClearHistoryListener(this));
				builder.setNegativeButton(R.string.no, new DismissListener(this));
	
				dialog = builder.create();
				break;
			}
			return dialog;
		}

		/**
		 * Built as a field initializer, so it is set before loadHistory attaches it to the list.
		 */
		private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

}
