/*
 * Keeps a mail screen tied to the mailbox service and its events. onCreate starts and binds the
 * MailBoxManager service, and MailBoxServiceConnection stores the manager in boxManager and calls
 * attachManager. From then on, show2 and hide add and remove the fragment as a listener, and
 * onResult turns the manager's results into loading indicators, dialogs or a folder login. Each
 * attach or show also refreshes the panel header and acts once on any pending push notification,
 * which may switch account and move to another fragment.
 */
package agent.mail.fragments.compose;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.BaseFragment;
import agent.mail.fragments.tabcontrol.accordionview.AccordionPanel;
import agent.mail.instantmessanger.Account;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.MailboxCallback;
import agent.mail.mailbox.MailboxSummary;
import agent.mail.mailbox.request.BounceMessageTask;
import agent.mail.mailbox.request.Credentials;
import agent.mail.mailbox.request.MoveMessageTask;
import agent.mail.mailbox.request.MoveMessageTask2;
import agent.mail.mailbox.request.SendMessageTask;
import agent.mail.mailbox.request.SpamReportTask;
import agent.mail.util.Dialogs;
import agent.mail.util.c2dm.PushManager;
import agent.mail.util.c2dm.PushNotificationTracker;
import agent.mail.util.c2dm.PushRequest;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Vector;

public class BaseMailFragment extends BaseFragment implements MailboxCallback {
	/**
	 * Holds this fragment as owner, so a connect fills boxManager and a disconnect clears it.
	 */
	private ServiceConnection serviceConnection = new MailBoxServiceConnection(this);

	/**
	 * Null until the service connects and again after it disconnects, so every use must check it
	 * first.
	 */
	protected MailBoxManager boxManager;
	/**
	 * Gates unbinding in onDestroy so the connection is unbound at most once per bind.
	 */
	protected boolean bound;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starting the service before binding keeps it running on its own, since a bind with flags
		// 0 does not create it.
		Intent intent = new Intent(AgentRuntime.appContext, MailBoxManager.class);
		AgentRuntime.appContext.startService(intent);
		AgentRuntime.appContext.bindService(intent, serviceConnection, 0);
		bound = true;
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void onDestroy() {
		// The application context can be gone at teardown, and unbindService must not be called on
		// it then.
		if (bound && AgentRuntime.appContext != null) {
			AgentRuntime.appContext.unbindService(serviceConnection);
			bound = false;
		}
		super.onDestroy();
	}
	
	
	/**
	 * Runs from the service connection callback, the first point at which boxManager is known to
	 * be non-null.
	 */
	protected void attachManager() {
		boxManager.addListener(this);
		refreshTitle();
		handlePendingNotification();
	}

	/**
	 * Returns quietly when the manager or activity is missing, because it runs from both show2 and
	 * the connection callback, whichever comes first.
	 */
	final void refreshTitle() {
		if (boxManager == null || getActivity2() == null) {
			return;
		}
		AccordionPanel panel = getActivity2().getContactsTab();
			
		Credentials credentials = null;
		// The profile list may be opened with a "profile" extra, and a matching account becomes
		// the current one before the header is chosen.
		if (this instanceof ProfileListFragment) {
			Bundle data = getActivity2().getIntent().getExtras();
			if (data != null) {
				credentials = boxManager.findAccount(data.getString("profile"));
				if (credentials != null) {
					boxManager.switchAccount(credentials);
				}
			}
			Vector<Credentials> profiles = boxManager.getAccounts();
			// With zero accounts or two or more, the header shows the generic mail list title, not
			// a login.
			if (profiles.size() != 1) {
				panel.setHeader(null, null, getString(R.string.mailbox_mail_list));
				return;
			}
			credentials = profiles.get(0);
		} else { 
			// Other screens show the current account's login, or an empty header when none is
			// selected.
			credentials = boxManager.getAccount();
		}
		
		if (credentials != null) {
			panel.setHeader(null, null, credentials.getLogin());
		} else {
			panel.setHeader(null, null, "");
		}
	}

	protected void onDisconnected() { }
	
	@Override
	public boolean consumeKey(int keyCode, boolean isDown) {
		boolean result = false;
		// Only a menu key release on the profile, folder or mailbox lists opens this menu; other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU && !isDown && 
				(this instanceof ProfileListFragment || this instanceof FolderListFragment || this instanceof MailboxListFragment)) {
			
			// The menu appears only while the IM service runs, yet the key is still consumed below
			// so the base class never sees it.
			if (getIMService() != null && getIMService().isServiceRunning()) {
				AlertDialog.Builder contactListMenu = new AlertDialog.Builder(getActivity());
				
				ContextMenuAdapter contactListMenuAdapter = new ContextMenuAdapter(getActivity());
				contactListMenuAdapter.addItem(R.string.contactlistmenu_settings, R.drawable.ic_contactlist_settings, R.string.contactlistmenu_settings);
				contactListMenuAdapter.addItem(R.string.contactlistmenu_about, R.drawable.ic_about, R.string.contactlistmenu_about);
				contactListMenuAdapter.addItem(R.string.contactlistmenu_quit, R.drawable.ic_contactlist_exit, R.string.contactlistmenu_quit);
				contactListMenu.setTitle(R.string.contactlistmenu_mainmenu);
				contactListMenu.setAdapter(contactListMenuAdapter, new MenuClickListener(this, contactListMenuAdapter));
				contactListMenu.create().show();
			}
			result = true;
		} else {
			result = super.consumeKey(keyCode, isDown); 
		}
		
		return result;
	}


	@Override
	public void show2() {
		// The service may not have connected yet, in which case attachManager registers the
		// listener later.
		if (boxManager != null) {
			boxManager.addListener(this);
		}
		
		refreshTitle();
		handlePendingNotification();
		
		super.show2();
	}


	/**
	 * Acts on a push that arrived for an account, opening the matching screen and then clearing
	 * that account's entry.
	 */
	private void handlePendingNotification() {
		if (boxManager != null && bound) {
			PushNotificationTracker data = boxManager.c2dmNotifier;
			Credentials credentials = boxManager.getAccount();
			if (credentials == null && data != null) { // none chosen yet (after a start or an account change): the push's
				credentials = boxManager.findAccount(data.getFirstKey());
			}

			// Acts only when the selected or fallback account has its own login among the pending
			// entries.
			if (data != null && data.hasPending && credentials != null && data.entries.containsKey(credentials.getLogin())) {
				switch (data.state) {
				case 1:
					// State 1 opens the last pushed message for this account.
					boxManager.switchAccount(credentials);
					switchTo(new MailContentFragment(data.lastMessage.messageId, 0L, true));
					break;
				case 2:
					if (!data.entries.isEmpty()) {
						// State 2 opens the incoming folder of the first account in the tracker,
						// which may not be the one checked above.
						Credentials credentials2 = boxManager.findAccount(data.getFirstKey());
						if (credentials2 != null) {
							boxManager.switchAccount(credentials2);
							switchTo(new MailboxListFragment(0, AgentRuntime.appContext.getString(R.string.mailbox_incoming)));
						}
					} else {
						return;
					}
					break;
				case 3:
					switchTo(new ProfileListFragment());
					break;
				default:
					break;
				}
				
				// Dropping this login's entry stops the same push from being handled again on the
				// next show.
				boxManager.c2dmNotifier = PushNotificationTracker.removeKey(boxManager.c2dmNotifier, credentials.getLogin());
				// Reports to the push service, using this account's login and password.
				PushManager.pushCount(new PushRequest(credentials.getLogin(), credentials.getPassword()));
			}
		}
	}

	
	@Override
	public void hide() {
		// Without a listener, a hidden fragment gets no result callbacks.
		if (boxManager != null) {
			boxManager.removeListener(this);
		}
		super.hide();
	}


	@Override
	public void onDetach() {
		if (boxManager != null) {
			boxManager.removeListener(this);
		}
		super.onDetach();
	}

	@Override
	public void onResult(MailBoxManager manager, int type, Object message) {
		// Results that arrive after the view is gone are ignored, since each branch needs it.
		if (getView() != null) {
			
			switch (type) {
			case 1:
				// In a message view, a move task with markValue 2 shows no loading indicator.
				if (this instanceof MailContentFragment && message instanceof MoveMessageTask && ((MoveMessageTask)message).markValue == 2) {
					break;
				}
				// For move, send, bounce and spam report tasks, showLoading gets true; any other
				// task gets false.
				boolean pendingLongRunning = (message instanceof MoveMessageTask) || (message instanceof SendMessageTask) || 
						(message instanceof BounceMessageTask) || (message instanceof SpamReportTask) || (message instanceof MoveMessageTask2);
				
				showLoading(getView(), pendingLongRunning);
				
				break;
			case 2:
				hideLoading(getView());
				break;
			case 3:
				Credentials credentials = (Credentials)message;
				Account managedContact = getActivity2().getImService().findContact(1, credentials.getLogin());
				// Pending tasks are cancelled whether or not an account contact is found for the
				// login.
				manager.cancelPendingTasks();
				if (managedContact != null) {
					Dialogs.showConfirmDialog(activity, getString(R.string.contact_list_invalid_login), managedContact.getDisplayName(), new InvalidLoginCallback(this, managedContact));
				}
				break;
			case 4:
				Dialogs.showMessageDialog(getActivity(), getString(R.string.agent_connecting_failed), manager.getAccount().getLogin());
				break;
			case 6:
				// Type 6 needs the message to be a non-null Long, which is unboxed into the folder
				// id.
				openFolder((Long) message);
				break;
			}
		}
	}

	/**
	 * Example: for folder id 5 with no session state, or with a subject set, the user is asked for
	 * a password; otherwise the stored address is passed to the folder login.
	 */
	final void openFolder(long id) {
		MailboxSummary mailbox = boxManager.findSessionState(id);
		if (mailbox == null || mailbox.subject != null) {
			Dialogs.showInputDialog(activity, R.string.ok, getString(R.string.mailbox_folder_password_title, boxManager.getMessage(id).getSubject()), null, new PasswordCallback(this, id));
		} else {
			boxManager.startFolderLoginTask(id, mailbox.address);
		}
	}

}
