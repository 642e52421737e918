/*
 * Shows the IM service's accounts and contacts in a ListView backed by a
 * FilteredContactListAdapter, and builds every dialog that the list's menus and service alerts
 * need. Events come in through the static helpers, each called with the fragment as its first
 * argument; they update the adapter or patch only the rows now on screen. Alerts that the service
 * puts in a shared Vector are shown one at a time by processEventQueue, and each alert type opens
 * a dialog through createDialog. createDialog picks a dialog by an integer id and reads the
 * pending and selected fields, so callers must set those fields before they ask for a dialog.
 * Quick-panel toggles write SharedPreferences, and the preference listener then refreshes the
 * adapter and the panel icons. The lifecycle methods register the service handler and start or
 * stop a refresh task posted with a 500 ms delay.
 */
package agent.mail.fragments;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.IMServiceApi;
import agent.mail.instantmessanger.activities.contactlist.InvalidLoginAlert;
import agent.mail.instantmessanger.activities.contactlist.ContactAction;
import agent.mail.instantmessanger.activities.contactlist.ContactCheckItem;
import agent.mail.instantmessanger.activities.contactlist.ContactItemBase;
import agent.mail.instantmessanger.activities.contactlist.IMContactViewImplementation;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;
import agent.mail.instantmessanger.activities.contactlist.ContactOperation;
import agent.mail.instantmessanger.activities.contactlist.ConnectFailedAlert;
import agent.mail.instantmessanger.activities.contactlist.MicroblogRequestItem;
import agent.mail.instantmessanger.activities.contactlist.ConnectTimeoutAlert;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.IcqGroup;
import agent.mail.instantmessanger.icq.SnacUserInfo;
import agent.mail.instantmessanger.icq.status.StatusTextList;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.jabber.JabberContactEntry;
import agent.mail.instantmessanger.jabber.StatusInfo;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.MrimContactGroup;
import agent.mail.instantmessanger.mrim.MrimStatusInfo;
import agent.mail.instantmessanger.mrim.MrimStatusResources;
import agent.mail.instantmessanger.mrim.activities.conference.SubjectDialog;
import agent.mail.instantmessanger.mrim.status.StatusTable;
import agent.mail.AgentRuntime;
import agent.mail.util.BitmapMessage;
import agent.mail.util.Dialogs;
import agent.mail.util.MiscUtils;
import agent.mail.util.list.ProgressController;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Listens for SharedPreferences changes. onCreate registers it with the default preferences and
 * onDestroy unregisters it, so commits made by the quick panel come back here.
 */
public class ContactListFragment extends BaseFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = ContactListFragment.class.getSimpleName();

	/**
	 * Contact whose menu is open. Dialogs 8 and 140 read it, and onActivityResult with request
	 * code 1 casts it to IcqContact, so it must be set before any of these runs.
	 */
	Contact selectedContact;
	/**
	 * Contact shown by the visibility dialogs 200 to 203. Dialogs 200 and 201 return null unless
	 * it is non-null and its flags are 1 or 2.
	 */
	Contact vislistContact;
	IcqContact selectedIcqContact;
	LinearLayout showQuickPanelLayout;
	LinearLayout quickPanelLayout;
	MrimAccount mrimAccount;
	IcqAccount icqAccount;
	/**
	 * Extended status id that dialog 35 looks up in mrimAccount's status repository to pre-fill
	 * its text box.
	 */
	String pendingStatusText;
	/**
	 * Position in icqAccount's status text list that dialog 38 uses to pre-fill its text box.
	 */
	int pendingStatusIndex;
	/**
	 * Set by showAuthRequest and read by dialog 28 for its title and requester text.
	 */
	ContactOperation pendingAuthContact;
	/**
	 * Set by showAuthReply and read by dialog 29, which takes its MrimAccount title from it.
	 */
	ContactAction pendingAuthRequest;
	/**
	 * Set from a type 4 queue alert just before dialog 30 is built; dialog 30 dereferences it with
	 * no null check.
	 */
	private ConnectTimeoutAlert pendingWithdrawal;
	/**
	 * Set from a type 8 queue alert just before dialog 41 reads its message and contact title.
	 */
	private MicroblogRequestItem pendingMicroblogRequest;
	boolean serviceDetached;
	/**
	 * Dialog 30 copies the alert's account here and its index into pendingIndex, so both are kept
	 * after the alert object is gone.
	 */
	Account pendingAccountForError;
	int pendingIndex;
	ProgressController avatarLoader;
	Contact pendingContactForMove;
	Contact pendingContactForDelete;
	MrimContact2 pendingMailruContact;
	MrimContact2 pendingContactForAdd;
	IcqContact pendingDraftContact;
	IcqContact pendingMicroblogContact;
	/**
	 * Login typed for a new contact. addContactToGroup reads it together with newContactName and
	 * newContactMessage; newContactName must be non-null because its length is read.
	 */
	String newContactInput;
	String newContactName;
	String newContactMessage;
	Account currentAccount;
	int lastPendingOp;
	String pendingMessage;
	/**
	 * Fallback text for dialog 10, used only when errorMessage is null. Dialog 10 clears
	 * errorMessage and errorTitle after reading them, so each set value is shown once.
	 */
	int errorMessageResId;
	String errorMessage;
	private String errorTitle;
	private SnacUserInfo pendingActivityResultContact;
	/**
	 * Set when a protocol 2 contact add starts; onContactFound acts only while it is true and
	 * clears it, so only the first found contact swaps the progress dialog.
	 */
	boolean progressActive;
	Spinner groupSpinner;
	/**
	 * Flipped on each blinkUnreadContacts pass so that unread icons alternate between shown and
	 * hidden.
	 */
	boolean blinkPhase;
	/**
	 * True while a refresh task is posted; onChatUpdated checks it so that it does not reschedule
	 * a refresh that is already waiting.
	 */
	boolean refreshPending;
	/**
	 * Gate for scheduleRefresh: refreshes are posted only between a start or resume and the next
	 * pause or stop.
	 */
	private boolean resumed;
	private SharedPreferences preferences3;
	boolean showPhotos;
	int pendingOp;
	/**
	 * Account taken from a type 5 alert (InvalidLoginAlert); dialog 3 uses its display name as the
	 * title.
	 */
	Account pendingContact;
	boolean focusOnIncomingMessages;
	ListView contactListView;
	/**
	 * Progress dialog currently shown, if any. Several paths dismiss it and set it to null, so a
	 * null check comes before each dismiss.
	 */
	ProgressDialog progressDialog4;

	/*
	 * Handler to process events that would result in an update to the contact
	 * list.
	 */
	final Handler serviceHandler = new FragmentHandler(this);

	/**
	 * Each listener below is built with this fragment and calls back into it; the fields are
	 * created once per instance and attached to views in initViews or updateEmptyView.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(
			this);
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new ContactLongClickListener(
			this);

	private AbsListView.OnScrollListener scrollListener = new ContactScrollListener(
			this);

	private int themeMode = 0;
	/**
	 * True after a queued alert has been shown, which stops processQueueIfIdle from showing the
	 * next one. It is cleared when the queue is found empty, and in onPause and onStop.
	 */
	boolean queueBusy = false;
	private Handler dialogHandler = new RefreshHandler(this);
	/**
	 * Account that the add, microblog and conference dialogs (420, 5, 100) work on. selectAccount
	 * sets it when only one account qualifies, and addContactToGroup sets it before asking to
	 * connect.
	 */
	Account pendingAccount = null;

	private View.OnClickListener contactListEmptyClickListener = new AddAccountClickListener(
			this);

	private View.OnClickListener closeSearchClickListener = new RefreshClickListener(
			this);

	private TextWatcher searchTextWatcher = new SearchTextWatcher(this);

	private View.OnClickListener showQuickPanelClickListener = new QuickPanelClickListener(
			this);

	View.OnClickListener quickPanelClickListener = new ContactStatusClickListener(
			this);

	private View.OnClickListener panelItemClickListener = new AvatarClickListener(
			this);

	/**
	 * Created on the thread that builds the fragment, so the refresh task posted here runs on that
	 * thread's looper.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Posted by scheduleRefresh and removed by cancelRefresh; at most one copy is waiting at any
	 * time.
	 */
	private Runnable refreshTask = new PeriodicRefreshTask(
			this);

	/**
	 * Values for re-opening the add-contact dialog: primary fills the address, secondary the name,
	 * tertiary the message, and count, when it is 0 or more, the group spinner position. Dialog
	 * 420 clears it.
	 */
	ResultHolder pendingDraft = null;

	/**
	 * Login of the single account this fragment shows, or null to show all accounts. With null,
	 * onRefresh opens the all-profiles dialog and updateContactList listens to every account.
	 */
	String accountId;

	int accountType;

	/**
	 * Created in the constructor, before any view exists, and attached to the ListView in
	 * onCreateView, initViews and updateContactList.
	 */
	FilteredContactListAdapter contactAdapter;

	/**
	 * A chat with a count above zero starts the periodic refresh, which blinks unread icons,
	 * unless a refresh is already pending. The adapter is then told about the chat whether or not
	 * it has unread items.
	 */
	static void onChatUpdated(ContactListFragment fragment, ContactListNode chat) {
		if (chat.getCount() > 0 && !fragment.refreshPending) {
			fragment.scheduleRefresh();
		}
		if (fragment.contactAdapter != null) {
			fragment.contactAdapter.onAccountUpdated(chat);
		}
	}

	/**
	 * Passes a changed contact to the adapter; this does nothing before the adapter exists.
	 */
	static void onContactUpdated(ContactListFragment fragment, Contact contact) {
		if (fragment.contactAdapter != null) {
			fragment.contactAdapter.onContactChanged(contact);
		}
	}

	/**
	 * The group's expanded state is flipped only when an adapter exists, so the flag and the list
	 * it drives never get out of step.
	 */
	static void onGroupToggled(ContactListFragment fragment, ContactItem group) {
		if (fragment.contactAdapter != null) {
			group.toggleExpanded();
			fragment.contactAdapter.refresh();
		}
	}

	/**
	 * Runs only after addContactToGroup has set progressActive for a protocol 2 add. It swaps the
	 * first progress dialog for the one made by showAddingContactProgress.
	 */
	static void onContactFound(ContactListFragment fragment, SnacUserInfo userInfo) {
		if (fragment.progressActive) {
			fragment.progressActive = false;
			if (fragment.progressDialog4 != null) {
				fragment.progressDialog4.dismiss();
				fragment.progressDialog4 = null;
			}
			fragment.showAddingContactProgress(userInfo);
		}
	}

	/**
	 * Ignored once the fragment has no activity or view. The bitmap is stored on the contact only
	 * when the service reports the contact as selected, but on-screen rows with a matching contact
	 * id get it in either case. Only rows of view type 1 are contact rows and can be cast to
	 * IMContactViewImplementation.
	 */
	static void onAvatarLoaded(ContactListFragment fragment, BitmapMessage result) {
		if (fragment.activity != null && fragment.getView() != null) {
			Contact contact = result.getSource();
			Bitmap bitmap = result.getBitmap();
			if (bitmap != null) {
				if (fragment.getIMService().isContactSelected(contact)) {
					contact.setAvatar(bitmap);
				}
				ListView listView = fragment.contactListView;
				if (listView != null) {
					int childCount = listView.getChildCount();
					for (int i = 0; i < childCount; i++) {
						ContactItemBase entry = (ContactItemBase) listView.getChildAt(i);
						if (entry.getViewType() == 1) {
							IMContactViewImplementation item = (IMContactViewImplementation) entry;
							if (contact.getId().equals(item.getContactId())) {
								item.setAvatar(bitmap);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Passes true, so the icon's preference is flipped and saved (or, for the search icon, the
	 * search panel opens) rather than only drawn.
	 */
	static void togglePanelIcon(ContactListFragment fragment, ImageView panelItem) {
		fragment.updatePanelIcon(panelItem, true);
	}

	/**
	 * Account type 1 limits the choice to accounts of that type; the result and callback behave as
	 * described for selectAccount.
	 */
	static boolean selectMrimAccount(ContactListFragment fragment, boolean onlineOnly,
			ContactCallback callback) {
		return fragment.selectAccount(1, onlineOnly, callback);
	}

	/**
	 * Walks only the rows now on screen. A contact row whose id matches is marked active when the
	 * contact's chat is open and inactive otherwise.
	 */
	static void onChatStateChanged(ContactListFragment fragment, Contact contact) {
		ListView listView = fragment.contactListView;
		if (listView != null) {
			int childCount = listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ContactItemBase entry = (ContactItemBase) listView.getChildAt(i);
				if (entry.getViewType() == 1) {
					IMContactViewImplementation item = (IMContactViewImplementation) entry;
					if (item.getContactId().equals(contact.getId())) {
						if (contact.isOpened()) {
							item.setActive();
						} else {
							item.setInactive();
						}
					}
				}
			}
		}
	}

	static void addContactToGroup(ContactListFragment fragment, ContactItem group) {
		String login = fragment.newContactInput;
		if (!TextUtils.isEmpty(login) && fragment.currentAccount.getProtocolType() == 1
				&& MiscUtils.isInteger(login)) {
			login = login + "@uin.icq";
		}
		if (!TextUtils.isEmpty(login)) {
			String name = fragment.newContactName;
			if (name.length() == 0) {
				if (login.contains("@uin.icq")) {
					name = MiscUtils.stripIcqSuffix(login);
				} else {
					name = login;
				}
			}
			Account account = fragment.currentAccount;
			if (account.isOnline()) {
				String title = fragment.getString(R.string.string_mailru_mobile_agent);
				String message = fragment.getString(R.string.icq_protocol_adding_contact_wait);
				// Indeterminate, cancelable progress dialog; the add result or onContactFound
				// dismisses it later.
				fragment.progressDialog4 = ProgressDialog.show(fragment.getActivity(), title, message, true);
				fragment.progressDialog4.setCancelable(true);
				if (account.getProtocolType() == 2) {
					fragment.progressActive = true; // the contact's details come first (onContactFound)
					IcqAccount icq = (IcqAccount) account;
					// A visible group goes through addGroupContact and any other group through
					// addContactToGroup, both with the same login, name and message.
					if (group.visible) {
						icq.addGroupContact((IcqGroup) group, login, name, fragment.newContactMessage);
					} else {
						icq.addContactToGroup(login, name, (IcqGroup) group, fragment.newContactMessage);
					}
				} else if (account.getProtocolType() == 1) {
					MrimAccount mrim = (MrimAccount) account;
					try {
						// Type 1 accounts send the request with 0 and the group's item id ahead of
						// the contact fields.
						mrim.sendMessage(0, group.getItemId(), login, name, fragment.newContactMessage);
					} catch (IOException e) {
					}
				}
			} else {
				// Remembers the account so that the connect question in dialog 16 knows which one
				// to act on.
				fragment.pendingAccount = account;
				fragment.createDialog(16);
			}
		}
	}

	static void onAccountToggled(ContactListFragment fragment, Account account) {
		if (fragment.contactAdapter != null) {
			account.toggleExpanded();
			fragment.contactAdapter.refresh();
		}
	}

	static void openChat(ContactListFragment fragment, Contact contact) {
		fragment.activity.openChat(contact, false);
		fragment.hideSearchPanel();
	}

	/**
	 * Contacts that can be invited get the conference menu (140); all others get the regular
	 * contact menu (8).
	 */
	static void showContactMenu(ContactListFragment fragment, Contact contact) {
		fragment.selectedContact = contact;
		fragment.createDialog(contact.canInvite() ? 140 : 8);
	}

	static void showOperationFailed(ContactListFragment fragment) {
		// errorMessage is cleared so that dialog 10 falls back to this resource text.
		fragment.errorMessageResId = R.string.operation_unsuccess;
		fragment.errorMessage = null;
		fragment.createDialog(10);
	}

	/**
	 * Removes the service handler when a service is connected and closes any progress dialog.
	 * serviceDetached records that this has happened.
	 */
	static void detachFromService(ContactListFragment fragment) {
		if (fragment.isServiceConnected()) {
			fragment.getIMService().removeHandler(fragment.serviceHandler);
		}
		if (fragment.progressDialog4 != null) {
			fragment.progressDialog4.dismiss();
			fragment.progressDialog4 = null;
		}
		fragment.serviceDetached = true;
	}

	/**
	 * Toggles unread icons while any chat has a count above zero; each call flips blinkPhase, so
	 * repeated calls show and hide the icons in turn. When no chat has unread items, or no service
	 * is connected, the refresh is cancelled instead. blinkPhase flips only when the ListView
	 * exists.
	 */
	static void blinkUnreadContacts(ContactListFragment fragment) {
		boolean hasUnread = false;
		if (fragment.isServiceConnected()) {
			Iterator iterator = fragment.getIMService().getChats().iterator();
			while (iterator.hasNext()) {
				if (((ContactListNode) iterator.next()).getCount() > 0) {
					hasUnread = true;
					break;
				}
			}
		}
		if (hasUnread) {
			ListView listView = fragment.contactListView;
			if (listView != null) {
				int childCount = listView.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ContactItemBase entry = (ContactItemBase) listView.getChildAt(i);
					if (entry.getViewType() == 1) {
						IMContactViewImplementation item = (IMContactViewImplementation) entry;
						if (item.hasUnread()) {
							if (fragment.blinkPhase) {
								item.showUnreadIcon();
							} else {
								item.hideUnreadIcon();
							}
						}
					}
				}
				fragment.blinkPhase = !fragment.blinkPhase;
			}
		} else {
			fragment.cancelRefresh();
		}
	}

	/**
	 * The adapter is built and filled here, before onCreate, so that onCreateView can attach a
	 * ready adapter. accountId null means all accounts are shown.
	 */
	public ContactListFragment(int accountType, String accountId,
			ContactListStyle style, int sort) {
		this.accountId = accountId;
		this.accountType = accountType;
		contactAdapter = new FilteredContactListAdapter(style, sort,
				this.accountId, this.accountType);
		contactAdapter.refresh();
	}

	/**
	 * Inserts at index 0, so the alert becomes the next one processEventQueue handles. Nothing
	 * happens without a connected service.
	 */
	void enqueueEvent(ContactListItem alert) {
		if (isServiceConnected()) {
			IMServiceApi service1 = getIMService();
			Vector alerts = service1.getPendingAlerts();
			alerts.insertElementAt(alert, 0);
		}
	}

	/**
	 * Shows only the alert at the head of the service's queue, removes it, and sets queueBusy so
	 * that processQueueIfIdle waits until the flag is cleared. The switch runs while holding the
	 * Vector's lock, so other code that locks it cannot change it meanwhile. An empty or null
	 * queue only clears queueBusy.
	 */
	public final void processEventQueue() {
		if (isServiceConnected()) {
			IMServiceApi service1 = getIMService();
			Vector vector = service1.getPendingAlerts();
			if (vector != null && vector.size() > 0) {
				synchronized (vector) {
					ContactListItem item = (ContactListItem) vector
							.elementAt(0);
					switch (item.getType()) {
					case 1:
						showAuthRequest((ContactOperation) item);
						break;

					case 2:
						showAuthReply((ContactAction) item);
						break;

					case 3:
						showErrorMessage(item.getMessage());
						break;

					case 4:
						ConnectTimeoutAlert withdrawItem =  (ConnectTimeoutAlert) item;
						this.pendingWithdrawal = withdrawItem;
						createDialog(30);
						break;

					case 5:
						pendingContact = ((InvalidLoginAlert) item).getAccount();
						createDialog(3);
						break;

					case 6:
						ConnectFailedAlert item3 = (ConnectFailedAlert) item;
						String message = item3.getMessage();
						String name = item3.account.getDisplayName();
						errorTitle = name;
						errorMessage = message;
						createDialog(10);

						break;
					case 7:
						ContactCheckItem checkItem = (ContactCheckItem) item;
						String state = checkItem.getState();

						if (isServiceConnected()) {
							// State "0" shows the update notice (dialog 32) only when more than
							// 86400000 ms (24 hours) have passed since the stored value, then
							// stores the current time. Example: a value 90000000 ms old passes the
							// check, while one 1000 ms old does not.
							if (state.equals("0")) {
								IMServiceApi service = getIMService();
								long savedTimestamp = service.getRefreshInterval();
								long currentTimeStamp = System.currentTimeMillis();
								if (currentTimeStamp - savedTimestamp > 86400000L) {
									this.createDialog(32);
									service.setContactListTimestamp(currentTimeStamp);
								}
							} else if (state.equals("1")) {
								// State "1" puts the check item back at the head. If
								// getPendingAlerts returns the same Vector here and at the top,
								// the later removeElementAt(0) removes the re-inserted copy, so
								// the item stays queued and the force-update dialog returns on the
								// next pass.
								this.createDialog(33);
								this.enqueueEvent(checkItem);
							} else if (state.equals("2")) {
								getActivity2().performUpdateAction();
							} else {
								// Any other state is sent to dialogHandler as message 1.
								dialogHandler.obtainMessage(1).sendToTarget();
							}
						}

						break;
					case 8:
						pendingMicroblogRequest = (MicroblogRequestItem) item;
						this.createDialog(41);
						break;

					default:
						break;
					}

					// Runs after any alert type, including unknown ones, so an alert the switch
					// does not handle is dropped rather than blocking the queue.
					vector.removeElementAt(0);
					queueBusy = true;
				}
				getIMService().cancelAlert();
				return;
			}
			queueBusy = false;
		}
	}

	/**
	 * Called from the lifecycle methods and updateContactList; it shows a new alert only when none
	 * has been shown since queueBusy was last cleared.
	 */
	private void processQueueIfIdle() {
		if (!queueBusy) {
			processEventQueue();
		}
	}

	/**
	 * Stores the operation for dialog 28 before building it, because the dialog reads only the
	 * field.
	 */
	void showAuthRequest(ContactOperation removeOperation) {
		pendingAuthContact = removeOperation;
		createDialog(28);
	}

	void showAuthReply(ContactAction details) {
		pendingAuthRequest = details;
		createDialog(29);
	}

	/**
	 * Collects accounts of the given type, where 0 means all, and skips those using the special
	 * protocol and, when onlineOnly is set, those offline. With no match it returns false. With
	 * one match it sets pendingAccount and calls back at once. With several it shows a picker of
	 * logins whose listener gets the callback and the filtered list. True therefore means an
	 * account was chosen or a picker is open.
	 */
	final boolean selectAccount(int type, boolean onlineOnly,
			final ContactCallback callback) {
		if (!isServiceConnected2()) {
			return false;
		}

		ArrayList accounts;
		if (type == 0)
			accounts = AgentRuntime.imService.getContacts();
		else
			accounts = AgentRuntime.imService.getAccountsOfType(type);


		ArrayList accounts2 = new ArrayList(accounts.size());

		for (Object o : accounts) {
			Account account = (Account) o;
			if (!account.usesSpecialProtocol()) {
				if (!onlineOnly || account.isOnline()) {
					accounts2.add(account);
				}
			}
		}

		final ArrayList accounts3 = accounts2;
		int count = accounts3.size();
		switch (count) {
		case 0:
			return false;

		case 1:
			pendingAccount = (Account) accounts3.get(0);
			callback.onContactReady(pendingAccount);
			break;

		default:
			String[] items = new String[count];

			for (int i = 0; i < count; i++) {
				Account account = (Account) accounts3.get(i);
				items[i] = account.getLogin();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.contact_list_select_acount);
			builder.setItems(items, new AccountPickListener(this,
					callback, accounts3));
			builder.show();
		}

		return true;
	}

	/**
	 * Registers the service handler for this fragment's account, or for all accounts when
	 * accountId is null (account stays null), then rebuilds and re-attaches the adapter. Needs
	 * contactListView and preferences3, so it must run after onCreate and onCreateView;
	 * onActivityCreated calls it. Marking resumed before scheduleRefresh is what lets the refresh
	 * be posted.
	 */
	public final void updateContactList() {
		if (isServiceConnected()) {
			Account account = null;

			if (accountId != null) {
				account = getIMService().findContact(accountType,
						accountId);
			}

			getIMService().addListenerFor(serviceHandler,
					account);
		}

		if (progressDialog4 != null) {
			progressDialog4.dismiss();
			progressDialog4 = null;
		}

		IMServiceApi service2 = getIMService();
		ListView listView = contactListView;
		// The "show_clients_icons" preference is passed through setShowingFilterResults before the
		// refresh, so the rebuilt rows use it.
		contactAdapter.setShowingFilterResults(preferences3
				.getBoolean("show_clients_icons", false));
		contactAdapter.refresh();
		listView.setAdapter(contactAdapter);
		resumed = true;
		scheduleRefresh();
		service2.disconnect();
		updateEmptyView();
		processQueueIfIdle();
	}

	/**
	 * Three states: no accounts shows the message and the add button; accounts with no contacts
	 * shows the message without the button, worded for connecting or for empty; otherwise the
	 * whole empty block is hidden. Does nothing before the view exists or while getIMService
	 * returns null.
	 */
	final void updateEmptyView() {
		if (getView() != null) {
			LinearLayout emptyLayout = (LinearLayout) getView()
					.findViewById(R.id.contact_list_is_empty_layout);
			Button emptyButton = (Button) getView().findViewById(
					R.id.contact_list_is_empty_button);
			emptyButton.setOnClickListener(contactListEmptyClickListener);
			TextView emptyLabel = (TextView) getView().findViewById(
					R.id.contact_list_empty_message);

			if (getIMService() != null) {
				if (getIMService().getContacts().size() == 0) {
					emptyLabel.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyButton.setVisibility(View.VISIBLE);
					emptyLabel
							.setText(getText(R.string.contact_list_no_profiles));
				} else if (getIMService().noAccountHasContacts()) {
					emptyLabel.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
					emptyButton.setVisibility(View.GONE);

					if (getIMService().hasConnectingAccount()) {
						emptyLabel
								.setText(getText(R.string.contact_list_empty_connecting));
					} else {
						emptyLabel
								.setText(getText(R.string.contact_list_empty));
					}
				} else {
					emptyLayout.setVisibility(View.GONE);
					emptyLabel.setVisibility(View.GONE);
					emptyButton.setVisibility(View.GONE);
				}
			}
		}
	}

	final void refreshAdapter() {
		if (contactAdapter != null) {
			contactAdapter.refresh();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Wires the list, quick panel and search close button. Every child of the quick panel content
	 * is cast to ImageView, and passing false installs its click listener and draws its icon from
	 * the current preference. preferences3 must already be set, which onCreate does.
	 */
	private void initViews(View rootView) {
		contactListView = (ListView) rootView
				.findViewById(R.id.contact_list_list_view);

		contactListView.setOnItemClickListener(this.itemClickListener);
		contactListView.setOnItemLongClickListener(this.itemLongClickListener);
		contactListView.setOnScrollListener(scrollListener);
		if (contactAdapter != null) {
			contactListView.setAdapter(this.contactAdapter);
		}
		showQuickPanelLayout = (LinearLayout) rootView
				.findViewById(R.id.contact_list_show_quick_pannel);
		showQuickPanelLayout.setClickable(true);
		showQuickPanelLayout.setOnClickListener(showQuickPanelClickListener);

		quickPanelLayout = (LinearLayout) rootView
				.findViewById(R.id.contact_list_quick_pannel);
		quickPanelLayout.setOnClickListener(quickPanelClickListener);

		LinearLayout quickpanel = (LinearLayout) rootView
				.findViewById(R.id.contact_list_quick_panel_content);

		int count = quickpanel.getChildCount();

		for (int index = count - 1; index >= 0; index--) {
			View child = quickpanel.getChildAt(index);
			updatePanelIcon((ImageView) child, false);
		}

		ImageView closeSearchButton = (ImageView) rootView
				.findViewById(R.id.bottom_panel_search_close);

		closeSearchButton.setOnClickListener(this.closeSearchClickListener);

		// Read the current value of the flag
		focusOnIncomingMessages = preferences3.getBoolean(
				"contactlist_focus_on_inc_messages", true);
	}

	/**
	 * Checks visibility 0 (View.VISIBLE), so calling it when the panel is hidden does nothing. The
	 * text watcher is removed and the filter stopped only when an adapter exists, which matches
	 * the way showSearchPanel adds them.
	 */
	final void hideSearchPanel() {
		LinearLayout searchPanel = (LinearLayout) this.getView().findViewById(
				R.id.bottom_pannel_search_contact);
		if (searchPanel.getVisibility() == 0) {
			EditText searchInput = (EditText) getView().findViewById(
					R.id.bottom_panel_search_contact_edit);
			searchPanel.setVisibility(View.GONE);
			showQuickPanel();
			if (contactAdapter != null) {
				contactAdapter.stopFilter();
				searchInput.removeTextChangedListener(searchTextWatcher);
			}
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The watcher is added before the text is cleared, so the filter sees the empty query and
	 * starts from the full list. Showing the panel also collapses the quick panel through
	 * showQuickPanel.
	 */
	private void showSearchPanel() {
		LinearLayout searchPanel = (LinearLayout) this.getView().findViewById(
				R.id.bottom_pannel_search_contact);
		EditText searchInput = (EditText) getView().findViewById(
				R.id.bottom_panel_search_contact_edit);
		searchPanel.setVisibility(View.VISIBLE);
		searchInput.requestFocus();

		showQuickPanel();

		if (contactAdapter != null) {
			contactAdapter.startFilter();
			searchInput.addTextChangedListener(this.searchTextWatcher);
		}

		searchInput.setText("");

		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Protocol 1 opens the status menu in dialog 7 and protocol 2 the one in dialog 19, after
	 * storing the account in the field those dialogs read. Protocol 3 builds its list here from
	 * the account's statuses, skipping entries with an empty name, and other types do nothing.
	 */
	void openAccountActions(Account account) {
		if (account != null) {
			switch (account.getProtocolType()) {
			case 1:
				mrimAccount = (MrimAccount) account;

				createDialog(7);
				break;

			case 2:
				icqAccount = (IcqAccount) account;

				createDialog(19);
				break;

			case 3:
				ContextMenuAdapter adapter = new ContextMenuAdapter(
						this.getActivity());
				JabberAccount jabberAccount = (JabberAccount) account;
				List statusInfo = java.util.Arrays.asList(jabberAccount.getStatuses());

				for (Object o1 : statusInfo) {
					StatusInfo info = (StatusInfo) o1;

					if (info.name.length() != 0) {
						adapter.addItem(info.titleRes, info.iconRes,
								info.code);
					}
				}

				String string = getString(R.string.contact_list_select_profile_status);
				Dialogs.showListDialog(getActivity(), adapter, string,
						new ItemIdComparator(this,
								account, adapter));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Collapses the quick panel: the small bar that opens it is shown and the expanded panel is
	 * hidden.
	 */
	final void showQuickPanel() {
		LinearLayout showQuickPanel = (LinearLayout) getView().findViewById(
				R.id.contact_list_show_quick_pannel);
		LinearLayout quickPanel = (LinearLayout) getView().findViewById(
				R.id.contact_list_quick_pannel);
		showQuickPanel.setVisibility(View.VISIBLE);
		quickPanel.setVisibility(View.GONE);
	}

	/**
	 * With doToggle false it installs the click listener and draws the icon from the stored
	 * preference. With true it flips and commits the preference (or opens search) without
	 * installing a listener. The commit fires onSharedPreferenceChanged, which calls this again
	 * with false.
	 */
	private void updatePanelIcon(ImageView panelItem, boolean doToggle) {
		boolean enabled = false;

		if (!doToggle) {
			panelItem.setClickable(true);
			panelItem.setOnClickListener(this.panelItemClickListener);
		}

		switch (panelItem.getId()) {
		case R.id.contact_list_open_search_pannel: {
			if (doToggle) {
				showSearchPanel();
			}
		}
			break;

		case R.id.contact_list_show_photo: {
			SharedPreferences prefs = preferences3;
			enabled = prefs.getBoolean("contactlist_show_photo", false);

			if (doToggle) {
				enabled = !enabled;

				SharedPreferences.Editor editor = preferences3.edit();
				editor.putBoolean("contactlist_show_photo", enabled);
				editor.commit();
			}

			panelItem.setImageResource(enabled ? R.drawable.pannel_photo_show
					: R.drawable.pannel_photo_hide);
		}
			break;

		case R.id.contact_list_sound: {
			boolean status = false;

			status = preferences3.getBoolean("preference_all_sounds_on", true);

			if (doToggle) {
				status = !status;
				SharedPreferences.Editor editor = preferences3.edit();
				editor.putBoolean("preference_all_sounds_on", status);
				editor.commit();
			}

			panelItem.setImageResource(status ? R.drawable.pannel_sound_turn_on
					: R.drawable.pannel_sound_turn_off);
		}
			break;

		case R.id.contact_list_groups: {
			boolean flag;

			// The groups icon counts as on only when both "contactlist_show_profiles" and
			// "contactlist_show_groups" are true. Example: profiles false and groups true reads as
			// off; toggling writes profiles true and groups true, whereas toggling off writes only
			// groups false.
			if (preferences3.getBoolean("contactlist_show_profiles", true)
					&& preferences3.getBoolean("contactlist_show_groups", false)) {
				flag = true;
			} else {
				flag = false;
			}

			boolean status = flag;

			if (doToggle) {
				status = !status;
				SharedPreferences.Editor editor = preferences3.edit();

				if (status) {
					editor.putBoolean("contactlist_show_profiles", true);
				}

				editor.putBoolean("contactlist_show_groups", status);
				editor.commit();
			}

			panelItem.setImageResource(status ? R.drawable.panel_groups_show
					: R.drawable.panel_groups_hide);
		}
			break;

		case R.id.contact_list_offline: {
			SharedPreferences prefsa = preferences3;
			boolean enabled2 = prefsa
					.getBoolean("contactlist_show_offline", true);

			if (doToggle) {
				enabled2 = !enabled2;

				SharedPreferences.Editor editor = preferences3.edit();
				editor.putBoolean("contactlist_show_offline", enabled2);
				editor.commit();
			}

			panelItem.setImageResource(enabled2 ? R.drawable.panel_offline_show
					: R.drawable.panel_offline_hide);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Removing any waiting copy before posting keeps a single refresh task, 500 ms out. Does
	 * nothing unless resumed is set.
	 */
	final void scheduleRefresh() {
		if (resumed) {
			refreshPending = true;
			uiHandler.removeCallbacks(refreshTask);
			uiHandler.postDelayed(refreshTask, 500L);
		}
	}

	final void cancelRefresh() {
		refreshPending = false;
		uiHandler.removeCallbacks(refreshTask);
	}

	/**
	 * Clears queueBusy so that the next start or resume can show a queued alert. Refresh and the
	 * hidden-list notice are handled only when a service is connected.
	 */
	@Override
	public void onPause() {
		queueBusy = false;

		if (isServiceConnected()) {
			resumed = false;
			cancelRefresh();
			getIMService().onContactListHidden();
		}

		super.onPause();
	}

	/**
	 * Builds and shows the dialog for the given id, reading the fields its caller set beforehand,
	 * and returns it, or null when nothing was built. The loop exists so that a case can change id
	 * and continue, as 42 does. Cases 5, 13 and 31 return a dialog made elsewhere, 100 shows its
	 * own dialog and returns null, and unknown ids return null.
	 */
	protected final Dialog createDialog(int id) {
		while (true) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			LayoutInflater factory = getActivity().getLayoutInflater();
			Dialog dialog = null;

			View view123;

			switch (id) {
			case 2:
				builder.setTitle(R.string.string_mailru_mobile_agent);
				builder.setMessage(R.string.agent_first_start_alert);
				builder.setPositiveButton(R.string.ok,
						new OpenAccountWizardListener(this));
				dialog = builder.create();
				break;

			case 3: {
				// pendingContact must hold the account from the invalid-login alert, set by
				// processEventQueue.
				builder.setTitle(pendingContact.getDisplayName());
				builder.setMessage(R.string.contact_list_invalid_login);
				builder.setPositiveButton(R.string.yes, new ShowStatusListener(
						this)).setNegativeButton(R.string.no,
						new CloseDialogListener(this));

				dialog = builder.create();
			}
				break;

			case 4: {
				// Account picker over the logins of the type 1 accounts, in list order.
				ArrayList accounts = getIMService().getAccountsOfType(
						1);
				int count = accounts.size();

				String[] items = new String[count];

				for (int i = 0; i < count; i++) {
					Account account = (Account) accounts
							.get(i);
					items[i] = account.getLogin();
				}

				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						getActivity());
				builder2.setTitle(R.string.contact_list_select_acount);
				builder2.setItems(items, new SelectContactListener(this));
				dialog = builder2.create();
			}
				break;

			case 5: {
				// pendingAccount must be a MrimAccount here; the input dialog starts empty and
				// SaveStatusCallback gets that account.
				MrimAccount account = (MrimAccount) pendingAccount;
				String title = getString(R.string.contact_list_post_microblog_dialog_title);
				String text = "";

				return Dialogs.showInputDialog(activity, R.string.send,
						title, text,
						new SaveStatusCallback(
								this, account));
			}
			case 7: {
				builder.setTitle(mrimAccount.getLogin());
				ContextMenuAdapter adapter = new ContextMenuAdapter(this.getActivity());
				// A connect item with id -3 is offered only while the account is neither online
				// nor connecting. Each basic status passes its own label resource as the id.
				if (!mrimAccount.isOnline() && !mrimAccount.isConnecting()) {
					adapter.addItem(R.string.contact_list_status_start_connecting, R.drawable.profiles_status, -3);
				}

				adapter.addItem(
						R.string.mrim_contact_status_name_online,
						R.drawable.mrim_contact_status_online,
						R.string.mrim_contact_status_name_online);
				adapter.addItem(
						R.string.mrim_contact_status_name_offline,
						R.drawable.mrim_contact_status_offline,
						R.string.mrim_contact_status_name_offline);
				adapter.addItem(
						R.string.mrim_contact_status_name_away,
						R.drawable.mrim_contact_status_away,
						R.string.mrim_contact_status_name_away);
				adapter.addItem(
						R.string.mrim_contact_status_name_invisible,
						R.drawable.mrim_contact_status_invisible,
						R.string.mrim_contact_status_name_invisible);
				adapter.addItem(
						R.string.mrim_contact_status_name_dnd,
						R.drawable.mrim_contact_status_dnd,
						R.string.mrim_contact_status_name_dnd);
				adapter.addItem(
						R.string.mrim_contact_status_name_chatready,
						R.drawable.mrim_contact_status_chat,
						R.string.mrim_contact_status_name_chatready);

				StatusTable table = mrimAccount.getStatusRepository();
				String[] ids = this.getResources().getStringArray(
						R.array.mrim_ext_status_proto);
				MrimStatusResources protocol2 = getIMService().getMrimConnection();
				int idx = 0;

				// One extended status per entry in R.array.mrim_ext_status_proto; each item has id
				// -1 and carries the status id string, with its label from the account's status
				// table.
				for (int len = ids.length; idx < len; idx++) {
					String statusId = ids[idx];
					adapter.addItem(
							table.getStatus(statusId),
							protocol2.getStatusImageId(statusId),
							-1, statusId);
				}
				builder.setAdapter(adapter,
						new MrimStatusChoiceListener(
								this, adapter
						)
				);
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyBlockListener(
						this));
			}
				break;

			case 8: {
				builder.setTitle(R.string.select_action);
				ContextMenuAdapter adapter = new ContextMenuAdapter(this.getActivity());
				// Type 3 contacts get their menu built by their account. For types 1 and 2 the
				// items below depend on voice support, authorization, open chats, phone flags and
				// status text, and each item passes its own label resource as its id.
				if (selectedContact.getType() == 3) {
					JabberContactEntry jc = (JabberContactEntry) selectedContact;
					JabberAccount account = (JabberAccount) jc.getAccount();

					account.buildContextMenu(jc, adapter);
				} else {
					if (selectedContact.getType() == 1) {
						if (selectedContact.supportsVoice() && ((MrimContact2) selectedContact).isUnauthorized()) {
							adapter.addItem(R.string.add_contact_to_contact_list, R.drawable.ic_contactlist_contacts,
									R.string.add_contact_to_contact_list);
						}
					} else if (selectedContact.getType() == 2) {
						if (selectedContact.supportsVoice() && selectedContact.hasHistory()) {
							adapter.addItem(R.string.add_contact_to_contact_list, R.drawable.ic_contactlist_contacts,
									R.string.add_contact_to_contact_list);
						}
					}
					if (selectedContact.getType() == 1) {
						if (!selectedContact.supportsVoice() && ((MrimContact2) selectedContact).isUnauthorized()) {
							adapter.addItem(R.string.contact_action_mrim_request_authorization,
									R.drawable.ic_contactlist_contacts,
									R.string.contact_action_mrim_request_authorization);
						}
					} else if (selectedContact.getType() == 2) {
						if (!((IcqContact) selectedContact).isPending() && ((IcqContact) selectedContact).isUnauthorized()) {
							adapter.addItem(R.string.contact_action_mrim_request_authorization,
									R.drawable.ic_contactlist_contacts,
									R.string.contact_action_mrim_request_authorization);
						}
					}
					if (getIMService().hasMatchingChat(selectedContact)) {
						adapter.addItem(R.string.contact_list_close_chat,
								R.drawable.ic_close_chat, R.string.contact_list_close_chat);
					}
					if (selectedContact.getType() == 1) {
						adapter.addItem(R.string.contact_list_send_sms, R.drawable.ic_send_sms,
								R.string.contact_list_send_sms);
					}
					if (selectedContact.getType() == 1) {
						if (!selectedContact.isPhone()) {
							adapter.addItem(R.string.contact_list_contact_details,
									R.drawable.ic_contact_info, R.string.contact_list_contact_details);
						}
					} else if (selectedContact.getType() == 2) {
						adapter.addItem(R.string.contact_list_contact_details,
								R.drawable.ic_contact_info, R.string.contact_list_contact_details);
					}

					if (selectedContact.getType() != 1 && selectedContact.getType() == 2) {
						String clientDescription = ((IcqContact) selectedContact).getClientDescription();
						if (clientDescription != null && clientDescription.length() > 0) {
							adapter.addItem(R.string.contact_list_client_details,
									R.drawable.ic_contact_info, R.string.contact_list_client_details);
						}
					}

					adapter.addItem(R.string.contact_list_history,
							R.drawable.ic_contact_history, R.string.contact_list_history);

					if (selectedContact.getType() == 1) {
						MrimContact2 contact = (MrimContact2) selectedContact;
						MrimStatusInfo details = contact.getDetails();

						if (details != null && details.getText() != null && details.getText().length() > 0) {
							adapter.addItem(R.string.show_microblog,
											R.drawable.ic_message_blogostatus, R.string.show_microblog);
						}
					} else if (selectedContact.getType() == 2) {
						String statusText = ((IcqContact) selectedContact).getStatusMessage();

						if (statusText != null && statusText.length() > 0) {
							adapter.addItem(R.string.show_microblog,
											R.drawable.ic_message_blogostatus, R.string.show_microblog);
						}
					}

					adapter.addItem(R.string.contact_action_rename,
							R.drawable.ic_contact_rename, R.string.contact_action_rename);
					// Visibility and ignore items appear only for flags 2, or for flags 1 when the
					// contact is not a phone; the visibility item also needs the contact to lack
					// voice support.
					if ((selectedContact.getFlags() == 1 && !selectedContact.isPhone()) ||
									selectedContact.getFlags() == 2) {
						if (!selectedContact.supportsVoice()) {
							adapter.addItem(R.string.contact_action_vislist,
									R.drawable.menu_vislist, R.string.contact_action_vislist);
						}
						adapter.addItem(R.string.vislist_item_ignore,
								R.drawable.menu_ignore, R.string.vislist_item_ignore);
					}
					adapter.addItem(R.string.contact_action_delete,
							R.drawable.ic_delete, R.string.contact_action_delete);
				}

				builder.setAdapter(adapter, new ContactMenuListener(
						this, adapter
				));
				dialog = builder.create();
			}
				break;

			case 9:
				// Rename dialog; RenameContactListener gets the inflated view, so it can read what
				// the user typed.
				view123 = factory.inflate(R.layout.renamecontact, null);
				builder.setView(view123);
				builder.setTitle(R.string.contact_list_rename_contact_dialog_title);
				builder.setPositiveButton(R.string.ok,
						new RenameContactListener(this,
								view123))
						.setNegativeButton(R.string.cancel,
								new CloseClickListener(this));

				dialog = builder.create();
				break;

			case 10: {
				// The title and the message are each read once and then cleared, so stale text
				// cannot reach the next error dialog.
				if (errorTitle != null) {
					builder.setTitle(errorTitle);
					errorTitle = null;
				} else {
					builder.setTitle(R.string.app_name);
				}

				if (errorMessage != null) {
					builder.setMessage(errorMessage);
					errorMessage = null;
				} else {
					builder.setMessage(errorMessageResId);
				}

				builder.setPositiveButton(R.string.ok,
						new DialogPositiveListener(this));
				dialog = builder.create();
			}
				break;

			case 11:
				builder.setTitle(R.string.app_name);
				// Delete confirmation; handleArguments sets pendingContactForDelete before asking
				// for it.
				builder.setMessage(R.string.contact_action_remove_contact_confirm);
				builder.setPositiveButton(R.string.yes,
						new DeleteContactListener(this));
				builder.setNegativeButton(R.string.no,
						new KeepOpenClickListener(this));

				dialog = builder.create();
				break;

			case 12: {
				builder.setTitle(R.string.contactlistmenu_mainmenu);
				ContextMenuAdapter adapter = new ContextMenuAdapter(
						getActivity());

				adapter.addItem(R.string.contactlistmenu_status_all,
						R.drawable.mrim_contact_status_online, R.string.contactlistmenu_status_all);
				// The microblog item needs at least one type 1 account. The contacts submenu is
				// hidden when every account is type 3; with 2 accounts both of type 3 the counts
				// match, and with no accounts 0 equals 0, so it is hidden then too.
				int numMrimAccounts = getIMService().countAccountsOfType(
						1);
				boolean hasOnlyJabberAccounts = getIMService().getContacts()
						.size() == getIMService().countAccountsOfType(
						3);

				if (numMrimAccounts > 0) {
					adapter.addItem(R.string.contactlistmenu_micropost,
							R.drawable.ic_message_blogostatus, R.string.contactlistmenu_micropost);
				}

				if (!hasOnlyJabberAccounts) {
					adapter.addItem(R.string.contactlistmenu_contacts_submenu,
							R.drawable.ic_contactlist_contacts, R.string.contactlistmenu_contacts_submenu);
				}
				adapter.addItem(R.string.contactlistmenu_settings,
						R.drawable.ic_contactlist_settings, R.string.contactlistmenu_settings);
				adapter.addItem(R.string.contactlistmenu_about, R.drawable.ic_about, R.string.contactlistmenu_about);
				adapter.addItem(R.string.contactlistmenu_quit,
						R.drawable.ic_contactlist_exit, R.string.contactlistmenu_quit);
				builder.setAdapter(adapter, new MainMenuClickListener(
						this, adapter
				));
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyCountListener(
						this));
			}
				break;

			case 13:
				// Ids 13 and 31 are passed to the activity as its dialogs 2 and 1.
				return getActivity2().createDialog(2);

			case 14: {
				builder.setTitle(R.string.contactlistmenu_mainmenu);
				ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity());

				adapter.addItem(
						R.string.contactlistmenu_contacts_submenu_add,
						R.drawable.ic_contactlist_contacts, R.string.contactlistmenu_contacts_submenu_add);
				adapter.addItem(
						R.string.contactlistmenu_contacts_submenu_search,
						R.drawable.ic_search_contact, R.string.contactlistmenu_contacts_submenu_search);
				adapter.addItem(R.string.vislist_title,
						R.drawable.menu_setvislist, R.string.vislist_title);
				adapter.addItem(R.string.contactlistmenu_conference,
						R.drawable.ic_mrim_conference_online, R.string.contactlistmenu_conference);
				builder.setAdapter(adapter,
						new ContactsSubmenuClickListener(
								this, adapter
						)
				);
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyPassListener(
						this));
			}
				break;

			case 15:
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.contact_list_no_profiles_setup_question);
				builder.setPositiveButton(R.string.yes,
						new AddAccountDialogListener(this));
				builder.setNegativeButton(R.string.no,
						new NoOpClickListener(this));

				dialog = builder.create();
				break;

			case 16:
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.contact_list_not_connected_question);
				builder.setPositiveButton(R.string.yes,
						new DisconnectClickListener(this));
				builder.setNegativeButton(R.string.no,
						new NoOpClickListenerThree(this));

				dialog = builder.create();
				break;

			case 17: {
				// pendingMailruContact must be non-null here, since getTitle is called on it
				// before the later null check.
				builder.setTitle(pendingMailruContact.getTitle());

				MrimStatusInfo statusInfo = pendingMailruContact.getDetails();

				String microblogText = null;
				String text = null;
				if (pendingMailruContact != null && statusInfo != null) {
					microblogText = statusInfo.getText();
					if (microblogText != null && microblogText.length() > 0) {
						// Reply posts get the reply target appended in parentheses. The time is
						// formatted as day, full month name, then hours:minutes, and put in front
						// of the text.
						if (statusInfo.isReply()) {
							microblogText = microblogText + " (" + getString(R.string.microblog_reply_to) + " "
									+ statusInfo.getReplyTarget() + ") ";
						}
						Date date = new Date();
						SimpleDateFormat simpledateformat = new SimpleDateFormat(
								"dd MMMMMMMM, HH:mm");

						date.setTime(statusInfo.getTime());
						text = simpledateformat.format(date) + ": " + microblogText;
					}
				}
				if (text == null) {
					text = getString(R.string.microblog_blank);
				}
				// Shown in an EditText with raw input type 0; web addresses and phone numbers are
				// marked up but links are not clickable.
				EditText textView = new EditText(getActivity());
				textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
				textView.setLinksClickable(false);
				textView.setPadding(5, 5, 5, 5);
				textView.setTextColor(Color.BLACK);
				textView.setText(text);
				textView.setTextSize(18F);
				textView.setRawInputType(0);
				builder.setView(textView);
				// The reply button is offered only when the contact has a non-empty microblog
				// text.
				if (microblogText != null && microblogText.length() > 0) {
					builder.setPositiveButton(R.string.reply,
							new ReconnectClickListener(this));
				}
				builder.setNegativeButton(R.string.close,
						new NoOpClickListenerFive(this));
				dialog = builder.create();
			}
				break;

			case 18: {
				view123 = factory.inflate(R.layout.blogostatus_reply, null);
				builder.setView(view123);
				builder.setTitle(R.string.chat_activity_reply_blogostatus_dialog_title);
				builder.setPositiveButton(
						R.string.chat_activity_blogostatus_reply,
						new MicroblogReplyClickListener(this,
								view123)
				).setNegativeButton(R.string.cancel, null);
				dialog = builder.create();
			}
				break;

			case 19: {
				builder.setTitle(icqAccount.getLogin());
				ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity());

				if (!icqAccount.isOnline() && !icqAccount.isConnecting()) {
					adapter.addItem(R.string.contact_list_status_start_connecting, R.drawable.profiles_status, -3);
				}

				adapter.addItem(R.string.icq_contact_status_name_online,
						R.drawable.icq_status_online, R.string.icq_contact_status_name_online);
				adapter.addItem(R.string.icq_contact_status_name_offlien,
						R.drawable.icq_status_offline, R.string.icq_contact_status_name_offlien);
				adapter.addItem(R.string.icq_contact_status_name_away,
						R.drawable.icq_status_away, R.string.icq_contact_status_name_away);
				adapter.addItem(R.string.icq_contact_status_name_invisible,
						R.drawable.icq_status_invisible, R.string.icq_contact_status_name_invisible);
				adapter.addItem(R.string.icq_contact_status_name_chatready,
						R.drawable.icq_status_chat, R.string.icq_contact_status_name_chatready);
				adapter.addItem(R.string.icq_contact_status_name_dnd,
						R.drawable.icq_status_dnd, R.string.icq_contact_status_name_dnd);
				adapter.addItem(R.string.icq_contact_status_name_na,
						R.drawable.icq_status_na, R.string.icq_contact_status_name_na);
				adapter.addItem(R.string.icq_contact_status_name_busy,
						R.drawable.icq_status_busy, R.string.icq_contact_status_name_busy);
				adapter.addItem(R.string.icq_contact_status_name_evil,
						R.drawable.icq_status_evil, R.string.icq_contact_status_name_evil);
				adapter.addItem(R.string.icq_contact_status_name_depression,
						R.drawable.icq_status_depression, R.string.icq_contact_status_name_depression);
				adapter.addItem(R.string.icq_contact_status_name_home,
						R.drawable.icq_status_home, R.string.icq_contact_status_name_home);
				adapter.addItem(R.string.icq_contact_status_name_work,
						R.drawable.icq_status_work, R.string.icq_contact_status_name_work);
				adapter.addItem(R.string.icq_contact_status_name_lunch,
						R.drawable.icq_status_hungry, R.string.icq_contact_status_name_lunch);

				// A negative extended status code falls back to icon index 0; a code of -1 reads
				// the first entry of R.array.icq_ext_status_images, defaulting to the online icon.
				int extStatusCode = icqAccount.getStatusInfo().code;
				int select = extStatusCode >= 0 ? extStatusCode : 0;

				TypedArray iconArray = getResources().obtainTypedArray(R.array.icq_ext_status_images);

				int extStatusIcon = iconArray.getResourceId(select,
						R.drawable.icq_status_online);

				adapter.addItem(R.string.icq_contact_status_name_extened,
						extStatusIcon, R.string.icq_contact_status_name_extened);

				int iconId;

				// Phases 2 to 5 pick the matching privacy icon; every other phase shows the
				// visible-to-all icon.
				switch (icqAccount.getPhase()) {
				case 2:
					iconId = R.drawable.icq_private_status_invisible_for_all;
					break;

				case 3:
					iconId = R.drawable.icq_private_status_visible_to_white_list;
					break;

				case 4:
					iconId = R.drawable.icq_private_status_visible_to_all_exclude_black_list;
					break;

				case 5:
					iconId = R.drawable.icq_private_status_visible_to_contacts_only;
					break;

				default:
					iconId = R.drawable.icq_private_status_visible_to_all;
					break;
				}

				adapter.addItem(
						R.string.icq_contact_status_name_private_status_submenu,
						iconId, R.string.icq_contact_status_name_private_status_submenu);
				builder.setAdapter(adapter, new IcqStatusChoiceListener(
						this, adapter
				));
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyDismissListener(
						this));
			}
				break;

			case 20: {
				// Both count and numOfConnectingAccounts hold getAccountCount. Example: 3 accounts
				// with 1 connected gives items -1, -3 and -2, then one row per account with ids 0,
				// 1 and 2. A single account gets either connect (-3) or disconnect (-2).
				int count = getIMService().getAccountCount();
				builder.setTitle(R.string.contactlistmenu_status_all);
				int numOfConnectingAccounts = getIMService()
						.getAccountCount();
				int cnt = getIMService().countConnectedAccounts();
				ContextMenuAdapter adapter = new ContextMenuAdapter(
						this.getActivity());
				if (numOfConnectingAccounts > 1) {
					adapter.addItem(R.string.contact_list_select_profile_status, R.drawable.profiles_status, -1); // one status for all (dialog 22)
					if (cnt != numOfConnectingAccounts)
						adapter.addItem(
								R.string.contact_list_status_start_connecting_all,
								R.drawable.profiles_status, -3);
					if (cnt > 0)
						adapter.addItem(
								R.string.contact_list_status_start_disconnecting_all,
								R.drawable.profiles_status, -2);
				} else {
					if (cnt == 0)
						adapter.addItem(
								R.string.contact_list_status_start_connecting,
								R.drawable.profiles_status, -3);
					else
						adapter.addItem(
								R.string.contact_list_status_start_disconnecting,
								R.drawable.profiles_status, -2);
				}
				for (int i = 0; i < count; i++) {
					Account account = (Account) getIMService()
							.getContacts().get(i);
					String text = account.getProtocolType() == 3 ? account.getNickname() : account.getLogin();
					int statusImgId = 0;
					// Type 3 icons come from the account itself. Type 1 maps statuses 1 to 9,
					// where 9 uses the status info code as the image id. Type 2 shows the
					// undetermined icon while connecting or logging in, otherwise it maps statuses
					// 1 to 15. Anything else gets 0.
					if (account.getProtocolType() == 3) {
						statusImgId = ((JabberAccount) account).getIconResId();
					} else if (account.getProtocolType() == 1) {
						MrimAccount mrimAccount = (MrimAccount) account;
						switch (mrimAccount.getStatus()) {
						case 1:
							statusImgId = R.drawable.mrim_contact_status_offline;
							break;

						case 2:
							statusImgId = R.drawable.mrim_contact_status_online;
							break;

						case 3:
							statusImgId = R.drawable.mrim_contact_status_away;
							break;

						case 4:
							statusImgId = R.drawable.mrim_contact_status_invisible;
							break;

						case 5:
							statusImgId = R.drawable.mrim_contact_status_chat;
							break;

						case 6:
							statusImgId = R.drawable.mrim_contact_status_dnd;
							break;

						case 7:
							statusImgId = R.drawable.mrim_profile_connecting;
							break;

						case 8:
							statusImgId = R.drawable.mrim_profile_connecting;
							break;

						case 9:
							statusImgId = mrimAccount.getStatusInfo().getCode();
							break;

						default:
							statusImgId = 0;
							break;
						}
					} else if (account.getProtocolType() == 2) {
						IcqAccount icqAccount = (IcqAccount) account;
						if (icqAccount.isProtocolConnecting())
							statusImgId = R.drawable.icq_status_undetermined;
						else if (icqAccount.isConnecting())
							statusImgId = R.drawable.icq_status_undetermined;
						else if (icqAccount.isProtocolLoggingIn())
							statusImgId = R.drawable.icq_status_undetermined;
						else
							switch (icqAccount.getStatusCode()) {
							case 1:
								statusImgId = R.drawable.icq_status_offline;
								break;

							case 2:
								statusImgId = R.drawable.icq_status_online;
								break;

							case 3:
								statusImgId = R.drawable.icq_status_away;
								break;

							case 4:
								statusImgId = R.drawable.icq_status_invisible;
								break;

							case 5:
								statusImgId = R.drawable.icq_status_chat;
								break;

							case 6:
								statusImgId = R.drawable.icq_status_dnd;
								break;

							case 7:
								statusImgId = R.drawable.icq_status_connecting;
								break;

							case 8:
								statusImgId = R.drawable.icq_status_connecting;
								break;

							case 9:
								statusImgId = R.drawable.icq_status_na;
								break;

							case 10:
								statusImgId = R.drawable.icq_status_busy;
								break;

							case 11:
								statusImgId = R.drawable.icq_status_evil;
								break;

							case 12:
								statusImgId = R.drawable.icq_status_depression;
								break;

							case 13:
								statusImgId = R.drawable.icq_status_home;
								break;

							case 14:
								statusImgId = R.drawable.icq_status_work;
								break;

							case 15:
								statusImgId = R.drawable.icq_status_hungry;
								break;

							default:
								statusImgId = 0;
								break;
							}
					}
					adapter.addItem(text, statusImgId, i, null);
				}

				builder.setAdapter(adapter, new ProfileListClickListener(
						this, adapter
				));
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyConsumeListener(
						this));
			}
				break;

			case 22: {
				builder.setTitle(R.string.contact_list_select_profile_status);
				// One status list offered for all accounts at once, reached through the -1 item of
				// dialog 20.
				ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity());

				adapter.addItem(R.string.icq_contact_status_name_online,
						R.drawable.mrim_contact_status_online, R.string.icq_contact_status_name_online);
				adapter.addItem(R.string.icq_contact_status_name_away,
						R.drawable.mrim_contact_status_away, R.string.icq_contact_status_name_away);
				adapter.addItem(R.string.icq_contact_status_name_invisible,
						R.drawable.mrim_contact_status_invisible, R.string.icq_contact_status_name_invisible);
				adapter.addItem(R.string.icq_contact_status_name_dnd,
						R.drawable.mrim_contact_status_dnd, R.string.icq_contact_status_name_dnd);
				adapter.addItem(R.string.icq_contact_status_name_offlien,
						R.drawable.mrim_contact_status_offline, R.string.icq_contact_status_name_offlien);

				builder.setAdapter(adapter, new StatusChangeListener(
						this, adapter
				)
				);
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyCloseListener(
						this));
			}
				break;

			case 23: {
				builder.setTitle(R.string.icq_contact_private_status_visible_for_title);
				// Privacy choices for icqAccount, each passing its label resource as its id.
				ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity());

				adapter.addItem(
						R.string.icq_contact_private_status_name_visible_for_all,
						R.drawable.icq_private_status_visible_to_all, R.string.icq_contact_private_status_name_visible_for_all);
				adapter.addItem(
						R.string.icq_contact_private_status_name_visible_for_contacts,
						R.drawable.icq_private_status_visible_to_contacts_only, R.string.icq_contact_private_status_name_visible_for_contacts);
				adapter.addItem(
						R.string.icq_contact_private_status_name_visible_for_all_exclude_black_list,
						R.drawable.icq_private_status_visible_to_all_exclude_black_list,
						R.string.icq_contact_private_status_name_visible_for_all_exclude_black_list);
				adapter.addItem(
						R.string.icq_contact_private_status_name_visible_for_white_list,
						R.drawable.icq_private_status_visible_to_white_list,
						R.string.icq_contact_private_status_name_visible_for_white_list);
				adapter.addItem(
						R.string.icq_contact_private_status_name_invisible_for_all,
						R.drawable.icq_private_status_invisible_for_all, R.string.icq_contact_private_status_name_invisible_for_all);

				builder.setAdapter(adapter,
						new PrivacyStatusClickListener(
								this, adapter
						));
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyPassListenerTwo(
						this));
			}
				break;

			case 25: {
				builder.setMessage(R.string.icq_protocol_need_online_mrim_account_connect_question);
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton(R.string.yes,
						new RequestAuthListener(this))
						.setNegativeButton(R.string.cancel,
								new ReconnectListener(this));

				dialog = builder.create();
			}
				break;

			case 26: {
				builder.setMessage(R.string.icq_protocol_need_online_mrim_account_create_question);
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton(R.string.yes,
						new OpenAccountsListener(this))
						.setNegativeButton(R.string.cancel,
								new DisconnectListener(this));

				dialog = builder.create();
			}
				break;

			case 28: {
				// pendingAuthContact must be set by showAuthRequest; the message joins two string
				// parts around the requester.
				IcqAccount account = pendingAuthContact.getAccount();
				builder.setMessage(getString(R.string.icq_protocol_auth_request_part1)
						+ " "
						+ pendingAuthContact.getRequester()
						+ " "
						+ getString(R.string.icq_protocol_auth_request_part2));
				builder.setTitle(account.getLogin());
				builder.setPositiveButton(R.string.yes,
						new AddIcqContactListener(this))
						.setNegativeButton(R.string.cancel,
								new RemoveContactListener(this))
						.setNeutralButton(R.string.contact_list_contact_details,
								new OpenIcqInfoListener(this));
				dialog = builder.create();
			}
				break;

			case 29: {
				// Same layout as dialog 28, but built from pendingAuthRequest and its MrimAccount.
				MrimAccount account = pendingAuthRequest.getAccount();
				builder.setMessage(getString(R.string.icq_protocol_auth_request_part1)
						+ " "
						+ pendingAuthRequest.getRequester()
						+ " "
						+ getString(R.string.icq_protocol_auth_request_part2));
				builder.setTitle(account.getLogin());
				builder.setPositiveButton(R.string.yes,
						new StartMrimChatListener(this))
						.setNegativeButton(R.string.cancel,
								new CancelClickListener(this))
						.setNeutralButton(R.string.contact_list_contact_details,
								new OpenProfileClickListener(this));
				dialog = builder.create();
			}
				break;

			case 30:
				// pendingWithdrawal is read four times here; its account and index are kept in
				// fields for use after the dialog is built.
				pendingAccountForError = pendingWithdrawal.getAccount();
				pendingIndex = pendingWithdrawal.getIndex();
				builder.setMessage(pendingWithdrawal.getMessage());
				builder.setTitle(pendingWithdrawal.getAccount().getLogin());
				builder.setPositiveButton(R.string.yes,
						new ConnectClickListener(this))
						.setNegativeButton(R.string.cancel,
								new ClearHistoryListener(this));
				dialog = builder.create();
				break;

			case 31:
				return getActivity2().createDialog(1);

			case 32:
				builder.setMessage(R.string.new_version_available_option_notify);
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton(R.string.yes,
						new NotifyUpdateListener(this))
						.setNegativeButton(R.string.cancel,
								new PositiveClickListener(this));
				dialog = builder.create();
				break;

			case 33:
				// Force-update notice with its own dismiss listener; it is requested for state "1"
				// of a type 7 queue alert.
				builder.setMessage(R.string.new_version_available_option_force_update);
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton(R.string.update,
						new ForceUpdateListener(this))
						.setNegativeButton(R.string.close,
								new BackClickListener(this));
				dialog = builder.create();
				dialog.setOnDismissListener(new DismissListener(this));
				break;

			case 35: {
				View view = factory
						.inflate(R.layout.set_mrim_ext_status_title, null);
				builder.setView(view);
				builder.setTitle(R.string.contact_add_set_mrim_ext_status_title);
				EditText statusInput = (EditText) view
						.findViewById(R.id.set_mrim_ext_status_title);
				// mrimAccount must already be set by openAccountActions; the box starts with the
				// name stored for pendingStatusText.
				statusInput.setText(mrimAccount.getStatusRepository()
						.getStatus(pendingStatusText));
				builder.setPositiveButton(R.string.ok,
						new MrimExtStatusApplyListener(this,
								view)).setNegativeButton(R.string.cancel,
						new SkipClickListener(this));
				dialog = builder.create();
			}
				break;

			case 36: {
				builder.setTitle(pendingMicroblogContact.getTitle());
				EditText microblog = new EditText(getActivity());
				microblog.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
				microblog.setLinksClickable(false);
				microblog.setPadding(5, 5, 5, 5);
				microblog.setTextColor(Color.BLACK);
				microblog.setText(pendingMicroblogContact.getStatusMessage());
				microblog.setTextSize(18F);
				microblog.setRawInputType(0);
				builder.setView(microblog);
				builder.setPositiveButton(R.string.close,
						new NoOpClickListenerFour(this));
				dialog = builder.create();
			}
				break;

			case 37: {
				// One row per icon in R.array.icq_ext_status_images, each with the account's text
				// at the same index and that index as its id; a final clear row has id -1.
				builder.setTitle(icqAccount.getLogin());
				ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity());
				StatusTextList list = icqAccount.getStatusTexts();
				TypedArray iconsArray = getResources().obtainTypedArray(R.array.icq_ext_status_images);
				final int max = iconsArray.length();

				for (int i = 0; i < max; i++) {
					String statusText = list.getText(i);
					adapter.addItem(statusText,
							iconsArray.getResourceId(i, R.drawable.icq_status_online), i,
							statusText);
				}

				adapter.addItem(R.string.clear, -1, -1);
				builder.setAdapter(adapter,
						new ContactSelectListener(this, adapter)
				);
				dialog = builder.create();
				dialog.setOnKeyListener(new MenuKeyIgnoreListener(
						this));
			}
				break;

			case 38: {
				View view = factory
						.inflate(R.layout.set_mrim_ext_status_title, null);
				builder.setView(view);
				builder.setTitle(R.string.contact_add_set_mrim_ext_status_title);
				EditText statusInput = (EditText) view
						.findViewById(R.id.set_mrim_ext_status_title);
				// Pre-filled with the account's text at pendingStatusIndex.
				statusInput.setText(icqAccount.getStatusTexts().getText(
						pendingStatusIndex));
				builder.setPositiveButton(R.string.ok, new ExtStatusApplyListener(
						this, view))
						.setNegativeButton(R.string.cancel,
								new IgnoreClickListener(this));

				dialog = builder.create();
			}
				break;

			case 39: {
				View view = factory.inflate(R.layout.icq_contact_client_info, null);
				builder.setView(view);
				// selectedIcqContact must be set; the program and version fields are filled only
				// when the contact reports non-empty values.
				builder.setTitle(selectedIcqContact.getTitle());
				TextView prgName = (TextView) view
						.findViewById(R.id.icq_contact_show_clint_info_program_name);
				String clientDescription = selectedIcqContact.getClientDescription();
				if (clientDescription != null && clientDescription.length() > 0) {
					prgName.setText(clientDescription);
				}
				TextView version = (TextView) view
						.findViewById(R.id.icq_contact_show_clint_info_version_name);
				String clientVersion = selectedIcqContact.getClientVersion();
				if (clientVersion != null && clientVersion.length() > 0) {
					version.setText(clientVersion);
				}
				builder.setPositiveButton(R.string.ok,
						new DialogDismissListener(this));
				dialog = builder.create();
			}
				break;

			case 40:
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.contact_list_status_start_disconnecting_confirm);
				builder.setPositiveButton(R.string.yes,
						new DisconnectClickListener2(this));
				builder.setNegativeButton(R.string.no,
						new NoActionClickListener(this));

				dialog = builder.create();
				break;

			case 41:
				// pendingMicroblogRequest, set from a type 8 alert, supplies the message and the
				// contact title.
				builder.setMessage(pendingMicroblogRequest.getMessage());
				builder.setTitle(pendingMicroblogRequest.getContact().getTitle());
				builder.setPositiveButton(R.string.yes,
						new CancelClickListener2(this))
						.setNegativeButton(R.string.no,
								new NeutralClickListener(this));

				dialog = builder.create();
				break;

			case 42:
				if (!isServiceConnected()) {
					return null;
				}
				// Searches all accounts that are online. selectAccount either calls back at once
				// or shows its own picker, so this case builds no dialog of its own.
				if (!selectAccount(0, true, new ContactReadyListener(
						this))) {
					// No suitable account: show the "no connection" dialog instead
					id = 160;
					continue;
				}
				dialog = null;
				break;

			case 100: {
				// Picks the first free conference subject "<template> N" among the titles of
				// pendingAccount's invitable contacts. Example: if "<template> 1" and "<template>
				// 2" are taken, the loop tries 1, then 2, and stops at 3.
				final ArrayList contactList = ((MrimAccount) pendingAccount).getInvitableContacts();
				String title = getString(R.string.conference_subject_template);
				title = title + ' ';
				String s = "";
				if (contactList.isEmpty()) {
					s = title + 1;
				} else {
					// Find the first number whose subject is not used by an existing conference
					int number = 1;
					boolean isNameTaken = true;
					while (isNameTaken) {
						s = title + number;
						number++;
						isNameTaken = false;
						Iterator iterator = contactList.iterator();
						while (iterator.hasNext()) {
							if (((Contact) iterator.next()).getTitle().equals(s)) {
								isNameTaken = true;
								break;
							}
						}
					}
				}
				SubjectDialog topicDialog = new SubjectDialog(getActivity(), s, true,
					new ConferenceUsersListener(this)
				);

				topicDialog.show();
				return null;
			}

			case 140: {
				AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
				builder3.setTitle(R.string.select_action);
				ContextMenuAdapter adapter = new ContextMenuAdapter(getActivity());
				// selectedContact must be a MrimContactGroup here. The close-chat item appears
				// only when createMessage returns a contact for its account and id.
				MrimContactGroup contactToProcess = (MrimContactGroup) selectedContact;
				MrimAccount account = (MrimAccount) contactToProcess.getAccount();
				MrimContact contact = (MrimContact) getIMService().createMessage(
					account.getProtocolType(), account.getLogin(), contactToProcess.getId());

				if (contact != null) {
					adapter.addItem(R.string.contact_list_close_chat,
							R.drawable.ic_close_chat, R.string.contact_list_close_chat);
				}

				adapter.addItem(R.string.conference_users_title,
						R.drawable.ic_users, R.string.conference_users_title);
				adapter.addItem(R.string.conference_menu_subject,
						R.drawable.ic_subject, R.string.conference_menu_subject);
				adapter.addItem(R.string.contact_list_history,
						R.drawable.ic_contact_history, R.string.contact_list_history);
				adapter.addItem(R.string.contact_action_wakeup,
						R.drawable.ic_wakeup, R.string.contact_action_wakeup);
				adapter.addItem(R.string.vislist_item_ignore,
						R.drawable.menu_ignore, R.string.vislist_item_ignore);
				adapter.addItem(R.string.conference_menu_quit,
						R.drawable.ic_delete, R.string.conference_menu_quit);
				builder3.setAdapter(
						adapter,
						new ContactActionClickListener(this,
								adapter, account, contact, contactToProcess));
				dialog = builder3.create();
			}
				break;

			case 150:
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.app_name)
						.setMessage(
								R.string.contact_list_no_mailru_profiles_setup_question)
						.setPositiveButton(R.string.yes,
								new AddAccountNoIcqListener(this))
						.setNegativeButton(R.string.no,
								new NoOpClickListenerTwo(this))
						.create();

				break;

			case 160: {
				builder.setTitle(R.string.app_label_mail);
				builder.setMessage(R.string.search_no_conn);
				dialog = builder.create();
				break;
			}

			case 161: {
				builder.setTitle(R.string.app_label_mail);
				builder.setMessage(R.string.search_no_conn_mrim);
				dialog = builder.create();
				break;
			}

			case 200: {
				if (vislistContact == null
						|| (vislistContact.getFlags() != 1 && vislistContact
						.getFlags() != 2)) {
					return null;
				}
				int index;
				// Preselects the single choice: 0 when highlighted, 1 when muted, otherwise 2.
				if (vislistContact.highlighted) {
					index = 0;
				} else {
					if (vislistContact.muted)
						index = 1;
					else
						index = 2;
				}

				builder.setTitle(vislistContact.getTitle());
				builder.setSingleChoiceItems(R.array.vislist_items, index,
						new VisibilityClickListener(this, index));

				dialog = builder.create();
			}
				break;

			case 201:
				if (vislistContact == null
						|| (vislistContact.getFlags() != 1 && vislistContact
						.getFlags() != 2)) {
					return null;
				}
				dialog = builder.setTitle(vislistContact.getTitle())
						.setMessage(R.string.vislist_ignore_confirm)
						.setPositiveButton(R.string.yes,
								new AccountActionClickListener(this))
						.setNegativeButton(R.string.no, null).create();
				break;

			// Needs a contact with flags 1 that can be invited; otherwise no dialog is built.
			case 202:
				if (vislistContact == null
						|| vislistContact.getFlags() != 1
						|| !vislistContact.canInvite()) {
					return null;
				}

				dialog = builder.setTitle(vislistContact.getTitle())
						.setMessage(R.string.vislist_ignore_confirm_conference)
						.setPositiveButton(R.string.yes,
								new ActivateClickListener(this))
						.setNegativeButton(R.string.no, null).create();
				break;

			case 203:
				if (vislistContact == null) {
					dialog = null;
				} else {
					dialog = builder.setTitle(vislistContact.getTitle())
							.setMessage(R.string.vislist_set_failed).create();
				}

				break;

			// Add-contact form for pendingAccount; with none set, nothing is shown. Pre-fill
			// sources are applied in order: pendingDraftContact, then pendingContactForAdd, then
			// pendingDraft. A later one overwrites the address and name of an earlier one, and
			// each is cleared once used.
			case 420: {
				if (pendingAccount == null) {
					dialog = null;
					break;
				}
				View view = factory.inflate(R.layout.add_im_contact,
						null);
				builder.setView(view);
				builder.setTitle(pendingAccount.getLogin());
				((EditText) view
						.findViewById(R.id.add_contact_dialog_text_edit))
						.setText(getString(R.string.authorization_request_text));

				groupSpinner = (Spinner) view
						.findViewById(R.id.add_contact_dialog_group);

				// Group choices come from buildContactList; the same list is passed to the
				// listener, so spinner positions line up with groups.
				final List groups = buildContactList(pendingAccount);
				List items = MiscUtils.mapList(groups, new ItemValueMapper(this));

				ArrayAdapter adapter = new ArrayAdapter(getActivity(),
						android.R.layout.simple_spinner_item,
						items);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				groupSpinner.setAdapter(adapter);

				if (pendingDraftContact != null) {
					((EditText) view
							.findViewById(R.id.add_contact_dialog_email_edit))
							.setText(pendingDraftContact.getId());
					((EditText) view
							.findViewById(R.id.add_contact_dialog_name_edit))
							.setText(pendingDraftContact.getTitle());
					pendingDraftContact = null;
				}

				if (pendingContactForAdd != null) {
					((EditText) view
							.findViewById(R.id.add_contact_dialog_email_edit))
							.setText(pendingContactForAdd.getId());
					((EditText) view
							.findViewById(R.id.add_contact_dialog_name_edit))
							.setText(pendingContactForAdd.getTitle());
					pendingContactForAdd = null;
				}

				if (pendingDraft != null) {
					((EditText) view
							.findViewById(R.id.add_contact_dialog_email_edit))
							.setText(pendingDraft.primary);
					((EditText) view
							.findViewById(R.id.add_contact_dialog_name_edit))
							.setText(pendingDraft.secondary);
					if (pendingDraft.count >= 0)
						groupSpinner.setSelection(pendingDraft.count);
					((EditText) view
							.findViewById(R.id.add_contact_dialog_text_edit))
							.setText(pendingDraft.tertiary);
					pendingDraft = null;
				}

				builder.setPositiveButton(R.string.add,
						new AddContactDialogListener(this,
								view, groups));
				builder.setNegativeButton(R.string.cancel,
						new DismissDialogListener(this));

				dialog = builder.create();
				dialog.setOnCancelListener(new DialogCancelListener(
						this));
				pendingDraft = null;
			}
				break;

			default:
				return null;
			}

			// Only cases that built a dialog reach here with one; cases that set dialog to null
			// return null without showing anything.
			if (dialog != null)
				dialog.show();
			return dialog;
		}
	}

	/**
	 * Builds the groups a contact can be added to. Protocol 1 keeps items with id 0 or more.
	 * Protocol 2 keeps visible items, or items with a positive id and a non-empty name other than
	 * "not in list" (in any case). Other protocols return an empty list.
	 */
	private List buildContactList(Account account) {
		List result = new ArrayList();

		if (account.getRawContacts() != null) {
			for (Object o : account.getRawContacts()) {
				ContactItem item = (ContactItem) o;
				switch (account.getProtocolType()) {
				case 1:
					if (item.getItemId() >= 0) {
						result.add(item);
					}
					break;

				case 2:
					if (item.visible || (item.getItemId() > 0
							&& !TextUtils.isEmpty(item.getName())
							&& !item.getName().equalsIgnoreCase("not in list"))) {
						result.add(item);
					}
					break;

				default:
					break;
				}
			}
		}

		// With no protocol 2 group found, a visible group with id -1 and a name from resources is
		// created and added to the account's own list, so later calls find it there.
		if (result.isEmpty()) {
			if (account.getProtocolType() == 2) {
				String groupName = getString(R.string.phantom_group_name);
				IcqGroup group = new IcqGroup(groupName, account, -1);
				group.visible = true;
				account.getRawContacts().add(group);
				result.add(group);
			}
		}

		return result;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("show_clients_icons".equals(key)) {
			updateContactList();
			refreshAdapter();
		} else if ("contactlist_show_photo".equals(key)) {
			showPhotos = preferences3.getBoolean(key, false);
			if (getView() != null) {
				updatePanelIcon((ImageView) getView().findViewById(R.id.contact_list_show_photo), false);
			}
			if (this.contactAdapter != null) {
				contactAdapter.refresh();
			}
		} else if ("preference_all_sounds_on".equals(key)) {
			if (getView() != null) {
				updatePanelIcon((ImageView) getView().findViewById(
						R.id.contact_list_sound), false);
			}
		} else if ("contactlist_show_offline".equals(key)
				|| "contactlist_show_profiles".equals(key)
				|| "contactlist_show_groups".equals(key)) {
			if (contactAdapter != null) {
				contactAdapter.refresh();
			}
			if ("contactlist_show_profiles".equals(key)
					|| "contactlist_show_groups".equals(key)) {
				if (getView() != null) {
					updatePanelIcon((ImageView) getView().findViewById(
							R.id.contact_list_groups), false);
				}
			} else if ("contactlist_show_offline".equals(key)) {
				if (getView() != null) {
					updatePanelIcon((ImageView) getView().findViewById(
							R.id.contact_list_offline), false);
				}
			}
		} else if ("contactlist_focus_on_inc_messages".equals(key)) {
			focusOnIncomingMessages = preferences3.getBoolean(
					"contactlist_focus_on_inc_messages", true);
		} else if ("contactlist_hide_empty_groups".equals(key)) {
			refreshAdapter();
		}
	}

	void showErrorMessage(String message) {
		errorMessage = message;
		createDialog(10);
	}

	/**
	 * True only when a service exists and it has at least one account; selectAccount needs this.
	 */
	final boolean isServiceConnected2() {
		IMService service1 = getIMService();
		return service1 != null && service1.getAccountCount() > 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) { // the details' Add: the contact's number goes to the add dialog, which asks for its group
				pendingDraftContact = (IcqContact) selectedContact;
				pendingAccount = selectedContact.getAccount();
				createDialog(420);
				break;
			}
			processEventQueue();
			break;

		default:
			break;
		}

		pendingActivityResultContact = null;
	}

	/**
	 * An owner of null means nothing is done. Otherwise the account is told about the user info
	 * and a new indeterminate progress dialog is stored in progressDialog4.
	 */
	void showAddingContactProgress(SnacUserInfo contactItem) {
		IcqAccount currentContact = contactItem.getOwner();

		if (currentContact != null) {
			currentContact.notifyUserUpdate(contactItem);
			Resources res = getResources();
			String title = res.getString(R.string.string_mailru_mobile_agent);
			String message = res.getString(R.string.icq_protocol_adding_contact_wait);

			progressDialog4 = ProgressDialog.show(getActivity(),
					title, message, true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		final String info = this + "onAttach():";
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String info = this + "onCreateView():";
		super.onCreateView(inflater, container, savedInstanceState);

		View root = null;
		if (themeMode == 0) {
			root = inflater.inflate(R.layout.contactlist, container, false);
		} else if (themeMode == 1) {
			root = inflater.inflate(R.layout.contactlist_dark, container, false);
		} else
			root = inflater.inflate(R.layout.contactlist, container, false);

		ListView listView = (ListView) root.findViewById(R.id.contact_list_list_view);
		listView.setFastScrollEnabled(true);
		listView.setAdapter(contactAdapter);
		initViews(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		final String info = this + "onActivityCreated():";
		updateContactList();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String info = this + "onCreate():";
		super.onCreate(savedInstanceState);

		avatarLoader = new ProgressController(getActivity());

		preferences3 = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		preferences3.registerOnSharedPreferenceChangeListener(this);
		String theme = preferences3.getString("theme_preference", "light");
		if ("light".equals(theme))
			themeMode = 0;
		else if ("dark".equals(theme)) {
			themeMode = 1;
		}

		showPhotos = preferences3.getBoolean("contactlist_show_photo", false);

		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (AppStats.getScreenSize(PreferenceManager
				.getDefaultSharedPreferences(getActivity())) == null) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			AppStats.saveScreenSize(getActivity(), width, height);
		}
	}

	@Override
	public void onDestroy() {
		final String info = this + "onDestroy():";
		if (isServiceConnected()) {
			getIMService().removeHandler(serviceHandler);
		}
		preferences3.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Acts on launch arguments. "scrolltotop" jumps to the first row. "start_add_contact_dialog"
	 * and "start_delete_contact_dialog" look up a type 1 account by "profileid" and a contact by
	 * "contactid", then open dialog 420 or 11. Message ids 33 and 34 open dialogs 25 and 26, and
	 * 35 and 37 show "messageText". The contact paths need the ListView and a service.
	 */
	public final void handleArguments(Bundle arguments) {
		if (arguments.getBoolean("scrolltotop", false) && contactListView != null) {
			contactListView.setSelection(0);
		}
		boolean startAddContact = arguments.getBoolean("start_add_contact_dialog", false);
		IMService service = getIMService();
		if (startAddContact && contactListView != null && service != null) {
			MrimAccount pc = (MrimAccount) service.findContact(
					1,
					arguments.getString("profileid"));

			if (pc != null) {
				MrimContact2 credits = pc.findContact(arguments
						.getString("contactid"));

				if (credits != null) {
					pendingContactForAdd = credits;

					pendingAccount = pendingContactForAdd.getAccount();
					createDialog(420);
				}
			}
		}
		if (arguments.getBoolean("handlemessage", false)) {
			int messageId = arguments.getInt("messageId", -1);

			if (messageId > 0) {
				switch (messageId) {
				case 33:
					createDialog(25);
					break;

				case 34:
					createDialog(26);
					break;

				case 35:
					showErrorMessage(arguments.getString("messageText"));
					break;

				case 37:
					showErrorMessage(arguments.getString("messageText"));
					break;

				default:
					break;
				}
			}
		}
		if (arguments.getBoolean("start_delete_contact_dialog",
				false) && contactListView != null && service != null) {
			MrimAccount pc = (MrimAccount) service.findContact(
					1,
					arguments.getString("profileid"));

			if (pc != null) {
				MrimContact2 credits = pc.findContact(arguments
						.getString("contactid"));

				if (credits != null) {
					pendingContactForDelete = credits;
					createDialog(11);
				}
			}
		}
	}

	@Override
	public void onStart() {
		if (isServiceConnected()) {
			resumed = true;
			scheduleRefresh();
			getIMService().disconnect();
			if (!activity.isPreferencesChanged()) {
				processQueueIfIdle();
			}
		}

		super.onStart();
	}

	@Override
	public void onStop() {
		resumed = false;
		cancelRefresh();

		if (isServiceConnected()) {
			getIMService().onContactListHidden();
		}

		queueBusy = false;
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns null for an all-accounts fragment or when no service is connected.
	 */
	public final Account findCurrentAccount() {
		if (accountId != null && isServiceConnected()) {
			return getIMService().findContact(accountType, accountId);
		}

		return null;
	}

	@Override
	public final boolean consumeKey(int keyCode, boolean isLongPress) {
		if (!isLongPress) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				LinearLayout quickPanel = (LinearLayout) getView().findViewById(
						R.id.contact_list_quick_pannel);

				if (quickPanel.getVisibility() == View.VISIBLE) {
					showQuickPanel();
					return true;
				}
				activity.finish();
				return true;

			case KeyEvent.KEYCODE_MENU:
				if (getIMService() != null && getIMService().isServiceRunning()) {
					createDialog(12);
				}

				return true;

			case KeyEvent.KEYCODE_SEARCH:
				LinearLayout searchPanel = (LinearLayout) getView().findViewById(
						R.id.bottom_pannel_search_contact);

				if (searchPanel.getVisibility() == View.VISIBLE) {
					hideSearchPanel();
				} else {
					showSearchPanel();
				}

				return true;

			default:
				break;
			}
		}

		return super.consumeKey(keyCode, isLongPress);
	}

	@Override
	public final void hide() {
		super.hide();
	}

	@Override
	public final void onContactChanged(Account account) {
		if (account != null) {
			if ((activity != null && activity.isImServiceReady() && activity
					.getImService().getAccountCount() == 1)
					|| (accountId != null
					&& account.getLogin().equals(accountId) && account
					.getProtocolType() == accountType)) {
				openAccountActions(account);
			}
		}
	}

	@Override
	public final void onRefresh() {
		if (accountId == null) {
			createDialog(20);
		}
	}

	@Override
	public void onResume() {
		if (isServiceConnected()) {
			if (!activity.isPreferencesChanged()) {
				processQueueIfIdle();
			}
			getIMService().disconnect();
			resumed = true;
			scheduleRefresh();
		}

		super.onResume();
	}
}
