/*
 * Runs the main screen, which holds the contact pages in a view pager under a strip of tab views.
 * onCreate inflates the layout, reads the theme and text-size preferences, and starts and binds
 * IMService. When the service is ready, onImServiceReady builds the pager adapter and the tabs,
 * fades from the loading view to the content, and routes the launching intent. Tabs and pages are
 * kept in step through onTabSelected and the pageSelectedProgrammatically and suppressTabSwitch
 * flags. Navigation inside the pager is tracked as FragmentSwitchRequest entries: addFragmentEntry
 * records them, and popFragment and closeFragment hand them back to the fragment they came from.
 */
package agent.mail.fragments;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.tabcontrol.accordionview.AccordionPanel;
import agent.mail.fragments.tabcontrol.accordionview.IMProfilesTabView;
import agent.mail.fragments.tabcontrol.accordionview.ProfileTabView;
import agent.mail.fragments.tabcontrol.accordionview.TabClickListener;
import agent.mail.fragments.tabcontrol.accordionview.TabHostView;
import agent.mail.fragments.tabcontrol.accordionview.TabSelectionListener;
import agent.mail.fragments.utils.MyViewPager;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.IMNetworkStateReceiver;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;
import agent.mail.instantmessanger.icq.activities.ICQChatActivity;
import agent.mail.instantmessanger.jabber.JabberChatActivity;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContactGroup;
import agent.mail.instantmessanger.mrim.PendingState;
import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;
import agent.mail.instantmessanger.mrim.activities.conference.MrimConferenceChatActivity;
import agent.mail.instantmessanger.mrim.activities.conference.MrimEditConferenceUsers;
import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;
import agent.mail.instantmessanger.mrim.voicecalls.CallInfo;
import agent.mail.instantmessanger.mrim.voicecalls.InCallActivity;
import agent.mail.instantmessanger.welcomescreen.WelcomeScreenNewFeatures;
import agent.mail.util.MiscUtils;
import agent.mail.util.c2dm.PushNotificationTracker;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactsListFragmentActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener, TabSelectionListener, TabClickListener {

	private static final String TAG = ContactsListFragmentActivity.class.getSimpleName();

	/**
	 * Holds the most recently created activity; onCreate assigns it.
	 */
	public static ContactsListFragmentActivity instance;

	SharedPreferences preferences;

	/**
	 * The connection is bound in onCreate and unbound in onDestroy. The receiver is registered in
	 * onResume and unregistered in onPause, so it only gets broadcasts while the activity is in
	 * the foreground.
	 */
	private ServiceConnection imServiceConnection = new ContactsServiceConnection(this);
	private BroadcastReceiver incrementReceiver = new IncrementReceiver(this);
	/**
	 * onDestroy removes this handler from the service.
	 */
	final Handler imHandler = new ActivityMessageHandler(this);

	/**
	 * Set to true as soon as bindService is called, before the connection delivers imService, so
	 * isImServiceReady also checks imService.
	 */
	boolean serviceBound;	
	/**
	 * Set just before this activity moves the pager itself (onTabSelected and the mail
	 * notification), which marks that page change as one started here.
	 */
	boolean pageSelectedProgrammatically;
	/**
	 * When set, the next onTabSelected call is dropped without moving the pager, and the flag is
	 * cleared.
	 */
	boolean suppressTabSwitch;
	IMService imService;
	TabHostView tabHostView;
	ContactListStyle contactListAdapter;
	/**
	 * 0 for "light" and 1 for "dark"; any other stored theme keeps the default 0.
	 */
	private int themeIndex;
	/**
	 * Parsed from a string preference whose default is "32"; a stored value that is not an integer
	 * makes parseInt throw in onCreate.
	 */
	int textSize;
	ProgressBar splashProgress;
	ProgressDialog closingDialog;
	BackCallPanel back2CallController;
	View loadingProgressBar;
	View contentView;
	/**
	 * Pairs key-down with key-up, so Back is handled only when this activity also saw its
	 * key-down.
	 */
	int lastKeyCode = 0;
	MyViewPager pager;
	AccordionPanel mailTab;
	ContactPagerAdapter pagerAdapter;

	/**
	 * Set by onSharedPreferenceChanged for the three layout keys. onResume clears it and restarts
	 * the activity.
	 */
	boolean preferencesChanged = false;
	/**
	 * Switch requests recorded by addFragmentEntry. They are looked up by their target fragment,
	 * compared by reference.
	 */
	ArrayList fragmentEntries = new ArrayList();
	public Bundle savedState = null;
	public static String currentText = null;
	/**
	 * The conference whose members are being edited. Results for request 1001 act on it, and they
	 * do nothing while it is null.
	 */
	public static MrimContactGroup activeConference = null;

	// Builds the pager and the tab views once the IM service is bound
	final void onImServiceReady() {
		// Needs both the bind flag and the delivered service; otherwise nothing is built and the
		// launching intent is not handled here.
		if (imService != null && serviceBound) {
			updateBack2CallView();
			boolean separateByProfile = preferences.getBoolean("contactlist_separeate_by_profile", false);
			ArrayList profiles = imService.getContacts();
			if (profiles != null) {
				pager = (MyViewPager) findViewById(R.id.fragments_pager);
				pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager(), profiles, contactListAdapter, textSize,
						separateByProfile, pager);
				pager.setAdapter(pagerAdapter);
				float density = getResources().getDisplayMetrics().density;
				// Clears old tabs so that a second call rebuilds the strip instead of appending to
				// it.
				tabHostView.removeAllViews();
				// With 2 accounts and separation off, one combined profiles tab plus the mail tab
				// gives 2 tabs. With separation on, each account gets a tab, giving 3. A single
				// account always gets its own profile tab.
				if (!separateByProfile && imService.getAccountCount() != 1) {
					IMProfilesTabView profilesTab = new IMProfilesTabView(tabHostView, textSize, density, this);
					profilesTab.setProfiles(imService.getContacts());
					tabHostView.addView(profilesTab);
				} else {
					for (Iterator i = profiles.iterator(); i.hasNext();) {
						Account profile = (Account) i.next();
						ProfileTabView profileTab = new ProfileTabView(tabHostView, textSize, density, this);
						profileTab.setProfile(null, profile.getDisplayName(), profile);
						tabHostView.addView(profileTab);
					}
				}
				// The mail tab is added after every profile tab. The mail notification in
				// handleIntent selects the last page and the last tab.
				mailTab = new AccordionPanel(tabHostView, textSize, density, this);
				mailTab.setContent(BitmapFactory.decodeResource(getResources(), R.drawable.tab_view_mail),
						getString(R.string.mail), "");
				tabHostView.addView(mailTab);
				tabHostView.setActiveTabViewNoAnimation(0);
				pager.setOnPageChangeListener(new TabSelectListener(this));
				// With no accounts, the whole content is replaced by the first-start layout, whose
				// button starts account setup. The loading view is then never faded out.
				if (imService.getAccountCount() == 0) {
					setContentView(R.layout.first_start_wizard_layout);
					((Button) findViewById(R.id.start_settings)).setOnClickListener(new AddAccountClickListener2(this));
				} else {
					splashProgress.setProgress(100);
					MiscUtils.crossFade(this, loadingProgressBar, contentView, true, true);
				}
			}
			// Routed only after the tabs exist, because notification handling may select a tab.
			Intent intent = getIntent();
			if (intent != null) {
				handleIntent(intent);
			}
			boolean showOkVkWizard = preferences.getBoolean("showOkVkWizard", true);
			// The flag is cleared before the conditions are checked, so dialog 4 can appear only
			// on the first ready call. That happens when there are accounts but none of types 4
			// and 5.
			preferences.edit().putBoolean("showOkVkWizard", false).commit();
			if (showOkVkWizard && imService.getAccountsOfType(4).isEmpty() && imService.getAccountsOfType(5).isEmpty()
					&& imService.getAccountCount() > 0) {
				createDialog(4);
			}
			boolean noPushFirstStart = preferences.getBoolean("noPushFirstStart", true);
			// Also one-time: push registration starts only on the first ready call, when push is
			// enabled and the "preference_push" preference is off.
			preferences.edit().putBoolean("noPushFirstStart", false).commit();
			if (noPushFirstStart && AgentRuntime.pushEnabled && !AgentRuntime.prefs.getBoolean("preference_push", false)) {
				AgentRuntime.c2dmRegistrar.startPush(new PushRegistrationListener(this));
			}
		}
	}

	protected final void onProfileChanged(Account contact) {
		updateProfileStatusIcon(contact);
	}

	/**
	 * Ignores calls made before the tab host exists or with a null account.
	 */
	public final void updateProfileStatusIcon(Account contact) {
		if (tabHostView != null && contact != null) {
			tabHostView.updateIMProfileStatusIcon(contact);
		}
	}

	/**
	 * Builds the dialog for the id, shows it at once and returns it. 1 is the about box, 2 is the
	 * exit confirmation, 3 is the welcome text, and 4 offers the account wizard. Any other id
	 * shows a dialog with no content.
	 */
	public final Dialog createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		switch (id) {
		case 1:
			View aboutDlgLayout = inflater.inflate(R.layout.about_dialog, null);
			TextView part1 = (TextView) aboutDlgLayout.findViewById(R.id.about_dialog_text_part1);
			part1.setText(getString(R.string.about_dialog_app_name));
			TextView part2 = (TextView) aboutDlgLayout.findViewById(R.id.about_dialog_text_part2);
			final StringBuilder aboutText = new StringBuilder();
			aboutText.append("\n").append(getString(R.string.about_dialog_version_part1)).append("\n\n")
					.append(getString(R.string.about_dialog_version_copyright));
			part2.setText(aboutText);
			builder.setView(aboutDlgLayout);
			builder.setPositiveButton(R.string.ok, null);
			break;
		case 2:
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.contact_action_exit_confirm);
			builder.setPositiveButton(R.string.yes, new ConfirmClickListener(this));
			builder.setNegativeButton(R.string.no, null);
			break;
		case 3:
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.welcome_text);
			builder.setPositiveButton(R.string.ok, null);
			break;
		case 4:
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.okvk_wizard);
			builder.setPositiveButton(R.string.yes, new AddAccountWizardListener(this));
			builder.setNegativeButton(R.string.no, null);
			break;
		default:
			break;
		}

		final AlertDialog dialog = builder.create();
		dialog.show();

		return dialog;
	}

	/**
	 * With the service ready, the service is asked to close and an indeterminate progress dialog
	 * is kept in closingDialog. Without the service, the activity simply finishes.
	 */
	public final void exitApplication() {
		if (isImServiceReady()) {
			imService.requestForceClose();
			Resources r = getResources();
			closingDialog = ProgressDialog.show(this, r.getString(R.string.string_mailru_mobile_agent),
					r.getString(R.string.string_closing_application), true);
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		instance = this;
		// Requests a 32-bit window format.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.fragments_main_activity);
		// The call-return panel is optional. Every use of back2CallController checks it for null.
		LinearLayout back2callView = (LinearLayout) findViewById(R.id.back2call_view);
		if (back2callView != null) {
			back2CallController = new BackCallPanel(back2callView);
		}
		tabHostView = (TabHostView) findViewById(R.id.tab_host_view);
		tabHostView.setControlHeight(this, 0);
		tabHostView.setHandler(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Only three keys matter to the listener. They trigger a restart in onResume, not a live
		// update.
		preferences.registerOnSharedPreferenceChangeListener(this);
		String theme = preferences.getString("theme_preference", "light");
		if ("light".equals(theme)) {
			themeIndex = 0;
		} else if ("dark".equals(theme)) {
			themeIndex = 1;
		}
		contactListAdapter = new ContactListStyle(this, themeIndex);
		String textSizeStr = preferences.getString("contact_list_text_size_new", "32");
		textSize = Integer.parseInt(textSizeStr);
		// Makes the volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		splashProgress = (ProgressBar) findViewById(R.id.start_splash_progress);
		contentView = findViewById(R.id.content_view);

		preferencesChanged = false;

		// find out if we need to show the feature screen
		if (WelcomeScreenNewFeatures.isFeatureScreenNeeded(preferences)) {
			Intent intent = new Intent(this, WelcomeScreenNewFeatures.class);
			// Request code 1002 has no case in onActivityResult, so its result only reaches the
			// superclass.
			startActivityForResult(intent, 1002);
		}
		loadingProgressBar = findViewById(R.id.content_loading_progress_bar);
		// Shows the loading view first; onImServiceReady later fades to the content.
		MiscUtils.crossFade(this, loadingProgressBar, contentView, false, false);
		Context ctx = getApplicationContext();
		// The service is started as well as bound, so it keeps running after onDestroy unbinds it.
		ctx.startService(new Intent(this, IMService.class));
		ctx.bindService(new Intent(this, IMService.class), imServiceConnection, Context.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	@Override
	protected void onStart() {
		// Refreshes the call panel before the screen becomes visible again.
		updateBack2CallView();
		super.onStart();
	}

	private void handleIntent(Intent intent) {
		if (intent == null)
			return;
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		if (extras.getBundle("contactlist") != null) { // an alert's notification: the contact list shows the alert
			AgentRuntime.imService.notifyEvent(75, -1, -1, extras.getBundle("contactlist"));
		}
		// The "notification" extra selects the route: 1 for messages, 5 for a named chat, 4 for
		// mail. A value of 0, or a missing extra, does nothing more.
		int whatNotification = extras.getInt("notification", 0);
		if (whatNotification != 0) {
			switch (whatNotification) {
			case 1: {
				// With no pending tracker, the unread chats decide. One unread chat opens
				// directly. With several, the tab of their common account is chosen.
				PushNotificationTracker tracker = AgentRuntime.imService.getPendingMessages();
				if (tracker == null) {
					ArrayList chatIDs = AgentRuntime.imService.getUnreadChats();
					if (chatIDs == null || chatIDs.isEmpty()) {
						break;
					}
					Account profile = null;
					if (chatIDs.size() == 1) {
						ContactListNode node = (ContactListNode) chatIDs.get(0);
						openChat(node.getContact(), false);
					} else {
						// For chats from accounts A, A the profile stays A, and its login is used.
						// For A, B the profile resets to null at B, and the first node's key is
						// used.
						for (Iterator i = chatIDs.iterator(); i.hasNext();) {
							ContactListNode node = (ContactListNode) i.next();
							if (profile == null) {
								profile = node.getAccount();
							} else if (profile != node.getAccount()) {
								profile = null;
								break;
							}
						}
						String profileId = null;
						if (profile != null) {
							profileId = profile.getLogin();
						} else {
							ContactListNode node = (ContactListNode) chatIDs.get(0);
							profileId = node.getKey();
						}
						// A negative index means no matching account tab, and then no tab is
						// selected.
						int pos = AgentRuntime.imService.findMrimAccountIndex(profileId);
						if (pos >= 0) {
							tabHostView.setActiveTabViewWithAnimation(pos);
						}
					}
					break;
				}
				// States 1 and 2 open a chat. Any other state only selects a tab, and only when
				// there is exactly one entry and tabs are separated by profile.
				switch (tracker.state) {
				default: {
					if (tracker.entries.size() == 1
							&& AgentRuntime.prefs.getBoolean("contactlist_separeate_by_profile", false)) {
						String profileId = tracker.getFirstKey();
						int position = 0;
						// position counts every account, not only those of protocol type 1. That
						// keeps it equal to the tab index, since each account has its own tab
						// here.
						for (Iterator i = AgentRuntime.imService.getContacts().iterator(); i.hasNext();) {
							Account profile = (Account) i.next();
							if (profile.getProtocolType() == 1) {
								if (profile.getLogin().equals(profileId)) {
									tabHostView.setActiveTabViewWithAnimation(position);
									break;
								}
							}
							position++;
						}
					}
					break;
				}
				case 2: {
					String profileId = tracker.getFirstKey();
					String contactId = (String) tracker.getFirstEntry().second;
					// createMessage is tried first, with createChatMessage as the fallback. If
					// both return null, no chat opens.
					ContactListNode node = AgentRuntime.imService.createMessage(1, profileId, contactId);
					if (node == null) {
						node = AgentRuntime.imService.createChatMessage(1, profileId, contactId);
					}
					if (node != null) {
						Contact contact = node.getContact();
						openChat(contact, false);
					}
					break;
				}
				case 1: {
					ContactListNode node = AgentRuntime.imService.createMessage(
					1, tracker.lastMessage.account, tracker.lastMessage.sender);
					if (node == null) {
						node = AgentRuntime.imService.createChatMessage(
								1, tracker.lastMessage.account, tracker.lastMessage.sender);
					}
					if (node != null) {
						Contact contact = node.getContact();
						openChat(contact, false);
					}
					break;
				}
				}
				break;
			}
			// Both ids come from intent extras and must be non-empty before a chat is looked up or
			// created.
			case 5: {
				String profileid = intent.getStringExtra("profileid");
				String contactid = intent.getStringExtra("contactid");
				if (!TextUtils.isEmpty(profileid) && !TextUtils.isEmpty(contactid)) {
					ContactListNode node = AgentRuntime.imService.createMessage(1, profileid, contactid);
					if (node == null) {
						node = AgentRuntime.imService.createChatMessage(
								1, profileid, contactid);
					}
					if (node != null) {
						Contact contact = node.getContact();
						openChat(contact, false);
					}
				}
			}
			break;
			case 4: {
				if (AgentRuntime.mailBoxManager != null) {
					PushNotificationTracker tracker = AgentRuntime.mailBoxManager.c2dmNotifier;
					if (tracker != null) {
						tracker.hasPending = true;
						// Needs at least two pages, so the last page is not the only one. The tab
						// follows only if the pager accepts the new item.
						if (pagerAdapter != null && pager != null && tabHostView != null && pagerAdapter.getPageCount() > 1) {
							pageSelectedProgrammatically = true;
							int pos = pagerAdapter.getPageCount() - 1;
							if (pager.setCurrentItem(pos)) {
								tabHostView.setActiveTabViewWithAnimation(pos);
							}
						}
					}
				}
			}
			default: {
			}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Intents delivered to the running instance take the same route as the launching intent.
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imService != null) {
			imService.removeHandler(imHandler);
		}
		// The flag makes sure the connection is unbound at most once.
		if (serviceBound) {
			getApplicationContext().unbindService(imServiceConnection);
			serviceBound = false;
		}
		if (back2CallController != null) {
			back2CallController.release();
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(incrementReceiver);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (back2CallController != null) {
			back2CallController.hide();
		}
		super.onStop();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("contactlist_separeate_by_profile".equals(key)
				|| "theme_preference".equals(key)
				|| "contact_list_text_size_new".equals(key)) {
			preferencesChanged = true;
		}
	}

	@Override
	public final void onProfileTabClicked(ProfileTabView tab) {
		// Null tabs, tabs without an account, and a pager that is not built yet are ignored.
		if (tab == null)
			return;
		Account p = tab.getProfile();
		if (p == null)
			return;
		if (pagerAdapter == null || pager == null)
			return;
		int i = pager.getCurrentItemIndex();
		Fragment f = pagerAdapter.getFragment(i);
		if (f != null && f instanceof BaseFragment) {
			((BaseFragment) f).onContactChanged(p);
		}
	}

	@Override
	public final void onListTabClicked(IMProfilesTabView tab) {
		if (tab == null)
			return;
		if (pagerAdapter == null || pager == null)
			return;
		int i = pager.getCurrentItemIndex();

		Fragment f = pagerAdapter.getFragment(i);
		if (f != null && f instanceof BaseFragment) {
			((BaseFragment) f).onRefresh();
		}
	}

	@Override
	public final void onTabSelected(int i) {
		// The return path clears suppressTabSwitch even when only the pager was missing.
		if (pager == null || suppressTabSwitch) {
			suppressTabSwitch = false;
			return;
		}
		pageSelectedProgrammatically = true;
		pager.setCurrentItem(i);
	}

	public final void onFragmentSwitched(Fragment from, Fragment to) {
		// The outgoing page is hidden before the adapter swaps it, so it stops showing its content
		// first.
		if (from instanceof BaseFragment) {
			((BaseFragment) from).hide();
		}
		if (pagerAdapter != null) {
			pagerAdapter.switchFragment(pager, from, to);
		}
	}

	public final boolean goBack() {
		// Returns true only if a back-stack entry was popped.
		return popFragment(false);
	}

	/**
	 * Works only when the back stack is not empty. The page on show is hidden, and unless
	 * eraseBackState is set, its source gets the request back. Then the stack is popped, the
	 * adapter restores the pager, and the page that is now current is shown.
	 */
	private boolean popFragment(boolean eraseBackState) {
		boolean result = false;
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			Fragment f = getCurrentFragment();
			if (f instanceof BaseFragment) {
				((BaseFragment) f).hide();
				BaseFragment.reset();
				if (!eraseBackState) {
					FragmentSwitchRequest fr = findFragmentEntry(f);
					if (fr != null) {
						fr.from.handleSwitchRequest(fr);
					}
				}
			}
			fm.popBackStack();
			pagerAdapter.restoreFragment(pager);
			f = getCurrentFragment();
			if (f instanceof BaseFragment) {
				((BaseFragment) f).show2();
			}
			result = true;
		}
		return result;
	}

	public final void closeFragment() {
		// The page is captured before popping, because afterwards the current page is a different
		// one.
		Fragment ss = getCurrentFragment();
		// Pops with eraseBackState, so the source is notified once, below, with keepState set, and
		// the entry is then dropped.
		popFragment(true);
		FragmentSwitchRequest fr = findFragmentEntry(ss);
		if (fr != null) {
			fr.keepState = true;
			fr.from.handleSwitchRequest(fr);
			fragmentEntries.remove(fr);
		}
	}

	public final Fragment getCurrentFragment() {
		Fragment currentFragment = null;
		// Null until onImServiceReady has built the pager and its adapter.
		if (pager != null && pagerAdapter != null) {
			int i = pager.getCurrentItemIndex();
			currentFragment = pagerAdapter.getFragment(i);
		}
		return currentFragment;
	} // getCurrentFragment()

	/** The list that shows an alert: the one on show, else the first list page. */
	final Fragment getAlertList() {
		Fragment list = getCurrentFragment();
		// Checks the current page first, then pages 0 up. With 3 pages and none of them a contact
		// list, the loop stops after page 2 and returns that page. Without an adapter it returns
		// the current page.
		for (int i = 0; !(list instanceof ContactListFragment) && pagerAdapter != null && i < pagerAdapter.getCount(); i++) {
			list = pagerAdapter.getFragment(i);
		}
		return list;
	}

	public final void addFragmentEntry(FragmentSwitchRequest fr) {
		// The list is created here if needed. The entry is added before switchTo runs, so lookups
		// made during the switch already find it.
		if (fragmentEntries == null) {
			fragmentEntries = new ArrayList();
		}
		fragmentEntries.add(fr);
		fr.from.switchTo(fr.to);
	}

	/**
	 * Returns the intent of the first request whose target is this fragment, or null.
	 */
	public final Intent getFragmentIntent(Fragment fragment) {
		Intent result = null;
		for (Iterator i = fragmentEntries.iterator(); i.hasNext();) {
			FragmentSwitchRequest fr = (FragmentSwitchRequest) i.next();
			if (fr.to == fragment) {
				result = fr.intent;
				break;
			}
		}
		return result;
	}

	private FragmentSwitchRequest findFragmentEntry(Fragment to) {
		FragmentSwitchRequest result = null;
		for (Iterator i = fragmentEntries.iterator(); i.hasNext();) {
			FragmentSwitchRequest fr = (FragmentSwitchRequest) i.next();
			if (fr.to == to) {
				result = fr;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Fragment f = getCurrentFragment();
		if (f instanceof BaseFragment) {
			// The menu key is offered to the page on show. Both paths return false, so no options
			// menu appears; onKeyDown builds the menu dialog itself.
			if (((BaseFragment) f).consumeKey(KeyEvent.KEYCODE_MENU, false)) {
				return false;
			}

		}
		return false;
	}

	public final IMService getImService() {
		return imService;
	}

	public final boolean isImServiceReady() {
		return serviceBound && imService != null;
	}

	@Override
	public boolean onSearchRequested() {
		BaseFragment f = (BaseFragment) getCurrentFragment();
		return f != null && f.consumeKey(KeyEvent.KEYCODE_SEARCH, false);
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter("agent.mail.action.INCREMENT");
		registerReceiver(incrementReceiver, intentFilter);
		if (AgentRuntime.imService != null) {
			// When the service is offline with no reconnect pending, a toast says reconnecting or
			// no network, except on the mail tab. A reconnect is then always requested.
			if (AgentRuntime.imService.isOffline() && !AgentRuntime.imService.reconnectPending) {
				if (tabHostView.getActiveTabView() != mailTab) {
					Toast.makeText(AgentRuntime.appContext, IMNetworkStateReceiver.isNetworkConnected() ? R.string.push_reconnecting_message
							: R.string.push_reconnecting_no_network, Toast.LENGTH_LONG).show();
				}
			}
			tabHostView.invalidate();
			AgentRuntime.imService.goOnline();
		}
		updateBack2CallView();
		// Applies changed layout preferences by finishing and restarting with the same intent, so
		// onCreate reads them again.
		if (preferencesChanged) {
			preferencesChanged = false;
			finish();
			Intent intent = getIntent();
			startActivity(intent);
		}
		super.onResume();
	}

	/** Opens the application's page in the market, where it can be updated. */
	public final void performUpdateAction() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	public final AccordionPanel getContactsTab() {
		return mailTab;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed on key-down and handled in onKeyUp. Menu is swallowed while the
		// service is not running.
		lastKeyCode = keyCode;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (imService != null && imService.isServiceRunning()) {
				// With no accounts, this activity builds its own menu of settings, about and quit.
				// With accounts, the case falls through to the superclass.
				if (imService.getAccountCount() <= 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.contactlistmenu_mainmenu);
					ContextMenuAdapter ca = new ContextMenuAdapter(this);
					ca.addItem(R.string.contactlistmenu_settings, R.drawable.ic_contactlist_settings, R.string.contactlistmenu_settings);
					ca.addItem(R.string.contactlistmenu_about, R.drawable.ic_about, R.string.contactlistmenu_about);
					ca.addItem(R.string.contactlistmenu_quit, R.drawable.ic_contactlist_exit, R.string.contactlistmenu_quit);
					builder.setAdapter(ca, new MenuItemClickListener(this, ca));
					AlertDialog dlg = builder.create();
					dlg.show();
					return true;
				}
			} else {
				return true;
			}
		default:
			// fall through
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result = false;
		// Back goes first to the page on show, then to the fragment back stack. As a last resort
		// the task moves to the background instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && lastKeyCode == keyCode) {
			lastKeyCode = 0;
			Fragment f = getCurrentFragment();
			if (f instanceof BaseFragment && ((BaseFragment) f).consumeKey(KeyEvent.KEYCODE_BACK, false)) {
				result = true;
			} else if (popFragment(false)) {
				result = true;
			} else {
				moveTaskToBack(true);
				result = true;
			}
		} else {
			lastKeyCode = 0;
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Opens account management with its edit dialog for this account, identified by protocol type
	 * and login.
	 */
	public final void openAccountSettings(Account profile) {
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		intent.putExtra("showeditdialog", true);
		intent.putExtra("improfiletype", profile.getProtocolType());
		intent.putExtra("improfileid", profile.getLogin());
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {

	}

	public final void openChat(Contact contact, boolean showHello) {
		// Contact types 1 and 4 open the in-call screen when the active call has state above 0 and
		// its name is this contact's id. Otherwise they open the conference chat or the plain
		// chat, depending on canInvite.
		int type = contact.getType();
		String name = contact.getId();
		String profileid = contact.getAccountName();
		boolean isConference = contact.canInvite();
		Intent intent = new Intent();
		switch (type) {
		case 1:
		case 4:
			if (AgentRuntime.imService.getVoiceCallManager() != null && AgentRuntime.imService.getVoiceCallManager().getState() > 0
					&& AgentRuntime.imService.getVoiceCallManager().getName().equals(name)) {
				intent.setClass(this, InCallActivity.class);
			} else {
				intent.setClass(this, isConference ? MrimConferenceChatActivity.class : MrimChatActivity.class);
			}
			break;
		case 2:
			intent.setClass(this, ICQChatActivity.class);
			break;
		case 3:
			intent.setClass(this, JabberChatActivity.class);
			break;
		}
		intent.putExtra("profileid", profileid);
		intent.putExtra("contactid", name);
		intent.putExtra("hello", showHello);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the lower 16 bits are compared, so codes that carry fragment bits from the support
		// library still match.
		switch (0xffff & requestCode) {
		case 1000: {
			if (resultCode == RESULT_OK) {
				imService.notifyEvent(43, 0, 0, null);
				ArrayList l = MrimEditConferenceUsers.selectedUsers;
				PendingState ps = MrimEditConferenceUsers.pickerState;
				String s;
				// The account login is passed with the invite only when the picker state has a
				// pending count.
				if (ps.pendingCount != 0) {
					s = MrimEditConferenceUsers.connection.getLogin();
				} else {
					s = null;
				}
				MrimEditConferenceUsers.connection.sendMultiChatInvite(ps.pendingText, s, l);
			}
			break;
		}
		case 1001: {
			if (activeConference != null) {
				// Result -10 reopens the member editor in mode 1 and breaks, so the editor is not
				// opened twice.
				if (resultCode == -10) {
					Intent i = new Intent(this, MrimEditConferenceUsers.class);
					i.putExtra("conference", activeConference.getId());
					i.putExtra("mode", 1);
					startActivityForResult(i, 1001);
					break;
				} else if (resultCode == RESULT_OK) {
					ArrayList data1 = MrimEditConferenceUsers.selectedUsers;
					ArrayList toInvite = new ArrayList(data1.size());
					for (Iterator i = data1.iterator(); i.hasNext();) {
						Contact contact = (Contact) i.next();
						toInvite.add(contact.getId());
					}
					((MrimAccount) activeConference.getAccount()).addGroupContacts(activeConference, toInvite);
				}
				// RESULT_OK adds the picked contact ids and then reopens the editor. Any result
				// except RESULT_CANCELED reopens it, so the loop ends only on cancel.
				if (resultCode != RESULT_CANCELED) {
					Intent i = new Intent(this, MrimEditConferenceUsers.class);
					i.putExtra("conference", activeConference.getId());
					startActivityForResult(i, 1001);
				}
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final boolean isPreferencesChanged() {
		return preferencesChanged;
	}

	final void updateBack2CallView() {
		// Does nothing until the service is bound. The panel shows only while a call reports a
		// state above 0; otherwise it is hidden.
		if (back2CallController != null && imService != null) {
			CallInfo callInfo = imService.getVoiceCallManager();
			if (callInfo != null && callInfo.getState() > 0) {
				back2CallController.setCall(callInfo);
				back2CallController.show();
			} else {
				back2CallController.hide();
			}
		}
	}
}
