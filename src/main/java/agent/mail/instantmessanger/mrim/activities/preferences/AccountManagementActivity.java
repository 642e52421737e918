/*
 * Lets the user list, add, edit and delete messaging accounts, and drives a first-run add-account
 * wizard. Once the IM service connects, onServiceReady fills the list and reads intent extras to
 * open the type picker or an edit dialog. The shared fields wizardStep and startWizard then steer
 * advanceWizard, which runs again whenever the service posts message 10 or 13. showEditDialog
 * builds one dialog per account type, and saveAccount checks and applies its input. When input is
 * empty or duplicated, saveAccount reopens the dialog filled from the pending* fields. Small
 * listener classes in this package call back into the package-private members.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.jabber.JabberStatuses;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.util.Dialogs;
import agent.mail.util.c2dm.PushManager;
import agent.mail.util.c2dm.PushRequest;
import agent.mail.util.list.ProgressController;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Iterator;

public class AccountManagementActivity extends IMServiceConnectedActivity
{
	ProgressController loadingIndicator;
	AccountListAdapter accountsAdapter;
	/**
	 * The account being edited, or null while a new account is being added. saveAccount uses this
	 * to choose between updating and creating.
	 */
	Account currentProfile;
	/**
	 * True only while the activity runs as the first-run wizard (intent extra aswizard). Only then
	 * does cancelAddAccount end the activity.
	 */
	boolean startWizard;
	/**
	 * State read by advanceWizard. 9 shows the type picker and moves to 8, and 8 asks about adding
	 * another account. Steps 1 to 3 open the edit dialogs for types 2, 4 and 5 in turn, and 10
	 * opens the contacts list and finishes. With 0, or any other value, advanceWizard does
	 * nothing.
	 */
	int wizardStep;
	/**
	 * Set each time an edit dialog is built, so the first focus on the password field selects all
	 * its text. PasswordFocusListener clears it after that one use.
	 */
	boolean selectPasswordOnFocus;
	private View dialogView;
	private Spinner domainSpinner;
	private EditText loginEdit;
	EditText passwordEdit;
	private CheckBox connectAtStartupBox;
	private final View.OnClickListener addClickListener = new AddAccountClickListener(this);
	// input kept to refill the edit dialog when it is shown again
	private String pendingLogin = null;
	private String pendingPassword = null;
	private String pendingDisplayName = null;
	/**
	 * Read only together with pendingLogin. A false value unchecks the startup box of the reopened
	 * dialog, while the default true leaves the box as the layout or profile sets it.
	 */
	private boolean pendingConnectAtStartup = true;

	/**
	 * Builds the password field's input type from the system show-password setting. A value of 0,
	 * which is also the default when the setting is absent, gives a masked field; any other value
	 * gives a visible one.
	 */
	final int getPasswordInputType()
	{
		int inputType = InputType.TYPE_CLASS_TEXT;
		if(Settings.System.getInt(getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD, 0) == 0)
		{
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else
		{
			inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		}
		return inputType;
	}

	/**
	 * Does nothing unless the activity runs as the wizard. In that case it forces wizardStep to
	 * 10, so advanceWizard opens the contacts list and finishes this activity. It then calls
	 * setMood(2) on each account whose isChecked() is true.
	 */
	final void cancelAddAccount()
	{
		if(startWizard)
		{
			startWizard = false;
			wizardStep = 10;
			advanceWizard();
			Iterator iterator = AgentRuntime.imService.getContacts().iterator();
			do
			{
				if(!iterator.hasNext())
					break;
				Account contact = (Account) iterator.next();
				if(contact.isChecked())
					try
					{
						// A RuntimeException from one account is swallowed, so the loop still
						// reaches the remaining accounts.
						contact.setMood(2);
					}
					catch (RuntimeException ignored)
					{
					}
			} while(true);
		}
	}

	/**
	 * A single shared instance, so PasswordWatcher can remove exactly the listener that
	 * showEditDialog added.
	 */
	final TextWatcher passwordWatcher = new PasswordWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_management);
		((TextView) findViewById(R.id.accounts_management_accounts_add)).setOnClickListener(addClickListener);
		loadingIndicator = new ProgressController(this);
	}

	@Override
	protected void onDestroy()
	{
		unregisterForContextMenu((ListView) findViewById(R.id.accounts_management_accounts_list));
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		ListView accountList = (ListView) findViewById(R.id.accounts_management_accounts_list);
		accountList.setOnItemClickListener(new AccountClickListener(this));
		accountList.setOnItemLongClickListener(new AccountLongClickListener(this));
		super.onStart();
	}

	/**
	 * Shows a two-entry list dialog for the account at the given row. AccountMenuCallback treats
	 * index 0 as edit and index 1 as delete, so the add order here must match those indices.
	 */
	final void showItemMenu(int item)
	{
		Account profile = (Account) accountsAdapter.getItem(item);
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_item);
		adapter.add(getString(R.string.profile_management_context_menu_edit_label));
		adapter.add(getString(R.string.profile_management_context_menu_delete_label));
		Dialogs.showListDialog(this, adapter, null, new AccountMenuCallback(this, profile, adapter, item));
	}

	@Override
	protected final void onServiceReady()
	{
		// The adapter wraps the service's account list, so row positions used by the click
		// listeners index into that list.
		accountsAdapter = new AccountListAdapter(service.getContacts(), this);
		ListView accountList = (ListView) findViewById(R.id.accounts_management_accounts_list);
		accountList.setAdapter(accountsAdapter);
		Intent intent = getIntent();
		boolean showIcqDialog = intent.getBooleanExtra("showadddialog", false);
		boolean showEditDialog = intent.getBooleanExtra("showeditdialog", false);
		boolean noMore = intent.getBooleanExtra("donotshowicq", false);
		boolean offerOkVk = intent.getBooleanExtra("offerOkVk", false);
		// Extras are checked in priority order: aswizard, then offerOkVk, showadddialog and
		// showeditdialog. Only the first one that is set takes effect.
		startWizard = intent.getBooleanExtra("aswizard", false);
		if(startWizard)
		{
			// Step 9 makes advanceWizard open the type picker and move on to step 8.
			wizardStep = 9;
			advanceWizard();
		} else
			if(offerOkVk)
			{
				showEditDialog(4, null);
				// The next advanceWizard call then shows the type 5 dialog and moves to step 10.
				wizardStep = 3;
			} else
				if(showIcqDialog)
				{
					showEditDialog(1, null);
					// Unless donotshowicq is set, step 1 lets later advanceWizard calls chain the
					// type 2, 4 and 5 dialogs. With it set, wizardStep keeps its current value.
					if(!noMore)
						wizardStep = 1;
				} else
					if(showEditDialog)
					{
						// A missing type extra defaults to -1. If no account matches, no dialog is
						// shown.
						currentProfile = service.findContact(intent.getIntExtra("improfiletype", -1), intent.getStringExtra("improfileid"));
						if(currentProfile != null)
							showEditDialog(currentProfile.getProtocolType(), currentProfile);
					}
	}

	@Override
	protected final void onServiceMessage(Message msg)
	{
		// Any service message first ends the progress indicator shown by saveAccount or a delete.
		loadingIndicator.dismiss();
		// Messages 8 and 11 rebuild the list, and 10 and 13 advance the wizard. Advancing is a
		// no-op while wizardStep is 0, as it is outside the wizard.
		switch(msg.what)
		{
		case 8:
		case 11:
			reloadAccounts();
			break;

		case 10:
		case 13:
			advanceWizard();
			break;
		}
	}

	// steps through the add-account wizard according to wizardStep
	final void advanceWizard()
	{
		switch(wizardStep)
		{
		case 9:
			// Moving to 8 before showing the picker means the next advance, after an account is
			// saved, asks whether to add another instead of reopening the picker.
			wizardStep = 8;
			showDialog(1);
			break;

		case 8:
			showDialog(2);
			break;

		case 1:
			showEditDialog(2, null);
			wizardStep = 2;
			break;

		case 2:
			showEditDialog(4, null);
			wizardStep = 3;
			break;

		case 3:
			showEditDialog(5, null);
			wizardStep = 10;
			break;

		// Terminal step. cancelAddAccount also forces this step.
		case 10:
			startActivity(new Intent(this, ContactsListFragmentActivity.class));
			finish();
			break;
		}
	}

	/**
	 * Rebuilds the adapter from the service's current accounts, then starts MailBoxManager with
	 * updateConfiguredProfiles set.
	 */
	private void reloadAccounts()
	{
		accountsAdapter = new AccountListAdapter(service.getContacts(), this);
		ListView accountList = (ListView) findViewById(R.id.accounts_management_accounts_list);
		accountList.setAdapter(accountsAdapter);
		startService(new Intent(this, MailBoxManager.class)
				.putExtra("updateConfiguredProfiles", true));
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialogs requested through showDialog are created here once per id and reused afterwards
		// by the activity.
		switch(id)
		{
		// Dialog 1 is the account-type picker. Each entry's id (1, 2, 4 or 5) is the account type
		// that AccountTypeClickListener passes to showEditDialog, so the ids must match its cases.
		case 1:
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setTitle(R.string.add_new_account_select_type);
			ContextMenuAdapter adapter = new ContextMenuAdapter(this);
			adapter.addItem(R.string.Mail_Ru, R.drawable.mrim_contact_status_online, 1);
			adapter.addItem(R.string.Icq, R.drawable.icq_status_online, 2);
			adapter.addItem(R.string.Odnoklassniki, JabberStatuses.okStatuses[0].iconRes, 4);
			adapter.addItem(R.string.Vkontakte, JabberStatuses.vkStatuses[0].iconRes, 5);
			bld.setAdapter(adapter, new AccountTypeClickListener(this, adapter));
			bld.setOnCancelListener(new AccountTypeCancelListener(this));
			return bld.create();

		// Dialog 2 asks whether to add another account. Cancelling it, instead of choosing a
		// button, goes through cancelAddAccount.
		case 2:
			return (new AlertDialog.Builder(this)).setMessage(R.string.add_account_one_more)
					.setPositiveButton(R.string.yes, new AccountRetryListener(this))
					.setNegativeButton(R.string.no, new AccountCancelListener(this))
					.setOnCancelListener(new AddOneMoreCancelListener(this)).create();
		}
		return null;
	}

	/**
	 * Builds and shows the add/edit dialog for an account type. Type 1 uses the layout with a
	 * domain spinner, type 2 its own layout, and types 3 to 5 the Jabber-style layout. Field
	 * values come first from the pending* fields left by a failed save, which are cleared once
	 * used, then from the given profile. The OK button reaches saveAccount through
	 * SaveAccountCallback.
	 */
	void showEditDialog(int accountType, Account profile)
	{
		int caption = 0;
		LayoutInflater dlg = getLayoutInflater();
		// Reset on every call, so a null profile switches saveAccount into create mode.
		currentProfile = profile;
		switch(accountType)
		{
		case 1:
			dialogView = dlg.inflate(R.layout.edit_improfile_dialog, null);
			caption = R.string.Mail_Ru;
			domainSpinner = (Spinner) dialogView.findViewById(R.id.add_new_account_dialog_domen_value);
			break;

		case 2:
			dialogView = dlg.inflate(R.layout.edit_icq_profile_dialog, null);
			caption = R.string.Icq;
			break;

		case 5:
		case 3:
		case 4:
			dialogView = dlg.inflate(R.layout.edit_jabber_profile_dialog, null);
			TextView userNameLabel = (TextView) dialogView.findViewById(R.id.add_new_account_dialog_uin_text);
			// A new account takes the service type derived from the account type. An existing
			// profile is cast to JabberAccount, so only such profiles can reach these cases.
			int serviceType = profile == null ? JabberAccount.toServiceType(accountType)
					: ((JabberAccount) profile).getServiceType();
			int resId = R.string.pref_jabber_jid;
			if(serviceType == 2)
			{
				caption = R.string.Odnoklassniki;
				resId = R.string.pref_ok_jid;
			} else
				if(serviceType == 3)
				{
					caption = R.string.Vkontakte;
					resId = R.string.pref_vk_jid;
				} else
				{
					caption = R.string.Jabber;
				}
			userNameLabel.setText(resId);
			// A pending display name from a failed save takes precedence over the stored nickname
			// and is cleared once applied.
			if(pendingDisplayName != null)
			{
				((EditText) dialogView.findViewById(R.id.add_display_name_edit)).setText(pendingDisplayName);
				pendingDisplayName = null;
			} else
				if(profile != null)
					((EditText) dialogView.findViewById(R.id.add_display_name_edit)).setText(profile.getNickname());
			break;
		}
		loginEdit = (EditText) dialogView.findViewById(R.id.add_login_edit);
		selectPasswordOnFocus = true;
		passwordEdit = (EditText) dialogView.findViewById(R.id.add_password_edit);
		passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
		connectAtStartupBox = (CheckBox) dialogView.findViewById(R.id.add_connect_at_startup);
		String login = null;
		if(pendingLogin != null)
		{
			login = pendingLogin;
			pendingLogin = null;
			if(!pendingConnectAtStartup)
				connectAtStartupBox.setChecked(false);
		} else
			if(profile != null)
			{
				// For type 3, the JabberAccount login field replaces the value from getLogin().
				login = currentProfile.getLogin();
				if(accountType == 3)
					login = ((JabberAccount) profile).login;
				if(accountType == 1)
					login = profile.getLogin();
				connectAtStartupBox.setChecked(currentProfile.isChecked());
			} else
			{
				// Only new accounts get the setting-based input type here. For existing ones,
				// passwordWatcher applies it once the field has been emptied.
				passwordEdit.setInputType(getPasswordInputType());
			}
		// For type 1, a domain after '@' moves into the spinner. The character after '@' is looked
		// up in the four-letter string, and its index becomes the spinner position. For example,
		// the string's first letter selects position 0, and the login is cut to the text before
		// '@'. If '@' is the last character, or the character is not in the string, the login
		// stays whole.
		if(accountType == 1 && login != null)
		{
			int index = login.indexOf('@');
			if(index >= 0 && index != login.length() - 1)
			{
				// the first letter after '@' picks the matching domain entry
				String checkVariants = "mibl";
				int key = checkVariants.indexOf(login.charAt(index + 1));
				if(key > -1)
				{
					domainSpinner.setSelection(key);
					login = login.substring(0, index);
				}
			}
		}
		if(login != null)
			loginEdit.setText(login);
		// The password is filled before the watcher is attached, so filling it does not trigger
		// passwordWatcher.
		if(pendingPassword != null)
		{
			passwordEdit.setText(pendingPassword);
			pendingPassword = null;
		} else
			if(profile != null)
				passwordEdit.setText(currentProfile.getStatusText());
		passwordEdit.addTextChangedListener(passwordWatcher);
		// The account type travels as the callback's data and returns to saveAccount as its
		// protocol argument.
		SaveAccountCallback onOK = new SaveAccountCallback(this, accountType);
		Dialogs.showViewDialog(this, dialogView, profile != null ? R.string.add_account_edit : R.string.add, caption,
				onOK).setOnCancelListener(new CancelAddListener(this));
	}

	/**
	 * When saveIt is false, the call only goes to cancelAddAccount. Otherwise the input is
	 * checked, then currentProfile is updated or a new account is created, and finally the service
	 * refreshes all accounts.
	 */
	final void saveAccount(boolean saveIt, int protocol)
	{
		if(!saveIt)
		{
			cancelAddAccount();
		} else
		{
			boolean connectAtStartup = connectAtStartupBox.isChecked();
			int serv;
			String uin = loginEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			String fullLogin = uin;
			// A type 1 login without '@' gets the domain suffix from entryvalues_domains at the
			// spinner position; for example, "user" at position 0 becomes "user" followed by the
			// array's first entry. A login that already contains '@' is kept as typed.
			if(protocol == 1 && !uin.contains("@"))
			{
				serv = domainSpinner.getSelectedItemPosition();
				fullLogin = uin + getResources().getStringArray(R.array.entryvalues_domains)[serv];
			}
			String displayName = null;
			if(Account.isSpecialProtocol(protocol))
				displayName = ((EditText) dialogView.findViewById(R.id.add_display_name_edit)).getText().toString();
			// For an empty login or password, the input is stashed in the pending fields and the
			// same dialog is reopened, so nothing needs retyping.
			if(uin.length() == 0 || password.length() == 0)
			{
				Toast.makeText(this, R.string.error_incorrect_user_input, 1).show();
				pendingPassword = password;
				pendingLogin = uin;
				pendingDisplayName = displayName;
				pendingConnectAtStartup = connectAtStartup;
				showEditDialog(protocol, currentProfile);
			} else
			{
				if(Account.isSpecialProtocol(protocol))
				{
					if(currentProfile != null)
						((JabberAccount) currentProfile).setNickname(displayName);
					// A non-empty display name is appended after '|', so login "me" with display
					// name "nick" becomes "me|nick".
					if(!TextUtils.isEmpty(displayName))
						fullLogin = fullLogin + "|" + displayName;
				}
				// The indicator stays up until the service posts its next message. The
				// failed-create path below dismisses it itself.
				loadingIndicator.show(R.string.add_account_dialog_please_wait);
				if(currentProfile != null)
				{
					// Another account of the same type with the same full login, ignoring case, is
					// rejected. The profile being edited is skipped, so saving it unchanged is
					// allowed.
					for(Iterator iterator = AgentRuntime.imService.getAccountsOfType(currentProfile
							.getProtocolType()).iterator(); iterator.hasNext();)
					{
						Account contact = (Account) iterator.next();
						if(contact != currentProfile && contact.getLogin().equalsIgnoreCase(fullLogin))
						{
							Toast.makeText(this, R.string.error_duplicate_account, 1).show();
							pendingPassword = password;
							pendingLogin = uin;
							pendingDisplayName = displayName;
							pendingConnectAtStartup = connectAtStartup;
							showEditDialog(protocol, currentProfile);
							return;
						}
					}

					// Computed before the setters below overwrite the stored values. It is true
					// when the login differs (ignoring case) or the password text differs.
					boolean IsRelogin = !currentProfile.getLogin().equalsIgnoreCase(fullLogin)
							|| !currentProfile.getStatusText().equals(password);
					// A changed login also re-enables the account, drops its contacts and posts
					// event 13 to the service.
					if(!currentProfile.getLogin().equalsIgnoreCase(fullLogin))
					{
						currentProfile.setEnabled(true);
						currentProfile.clearContacts();
						AgentRuntime.imService.notifyEvent(13, 0, 0, currentProfile);
					}
					currentProfile.setDisplayName(fullLogin);
					currentProfile.setStatusMessage(password);
					currentProfile.setChecked(connectAtStartup);
					// For type 1, a relogin clears the status text, both authorization flags and
					// the secret saved under the new login. It then notifies push according to the
					// registrar's state: state 1 sends a status request, state 4 sends settings,
					// and other states send nothing.
					if(IsRelogin && protocol == 1)
					{
						MrimAccount icqProfile = (MrimAccount) currentProfile;
						icqProfile.setStatusText((String) null);
						icqProfile.mrimAuthorized = false;
						icqProfile.mailAuthorized = false;
						SettingsManager.saveSecret(fullLogin, null);
						switch(AgentRuntime.c2dmRegistrar.getState())
						{
						case 1:
							PushManager.pushStatus(new PushRequest(icqProfile, null));
							break;

						case 4:
							PushManager.pushSettings(new PushRequest(icqProfile, PushManager
									.buildSettingsJson(icqProfile)));
							break;
						}
					}
					reloadAccounts();
					service.updateAccount(currentProfile);
				} else
				{
					// A null result from createAccount is treated as a duplicate. The indicator is
					// dismissed and the dialog reopens with the input.
					if(service.createAccount(protocol, fullLogin, password, connectAtStartup) == null)
					{
						loadingIndicator.dismiss();
						Toast.makeText(this, R.string.error_duplicate_account, 1).show();
						pendingPassword = password;
						pendingLogin = uin;
						pendingDisplayName = displayName;
						pendingConnectAtStartup = connectAtStartup;
						showEditDialog(protocol, currentProfile);
						return;
					}
				}
				AgentRuntime.imService.refreshAll();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profiles_management_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Delete shows the indicator after removal, so the next service message clears it. Edit
		// records the profile and opens its dialog.
		switch(item.getItemId())
		{
		default:
			return super.onContextItemSelected(item);

		case R.id.profile_management_context_menu_delete:
			deleteAccount(contextInfo.position);
			loadingIndicator.show(R.string.add_account_dialog_please_wait);
			break;

		case R.id.profile_management_context_menu_edit:
			currentProfile = (Account) accountsAdapter.getItem(contextInfo.position);
			showEditDialog(currentProfile.getProtocolType(), currentProfile);
			break;
		}
		return true;
	}

	/**
	 * Removes the account at the given list row. For type 1, it first clears both authorization
	 * flags and the secret saved under the account's login.
	 */
	final void deleteAccount(int item)
	{
		Account delete = (Account) accountsAdapter.getItem(item);
		if(delete.getProtocolType() == 1)
		{
			((MrimAccount) delete).mrimAuthorized = false;
			((MrimAccount) delete).mailAuthorized = false;
			SettingsManager.saveSecret(delete.getLogin(), null);
		}
		service.removeAccount(delete);
	}
}
