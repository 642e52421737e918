/*
 * Handles numeric message codes on the looper thread the handler was created on, turning each one
 * into an update of a single contact list fragment: adapter refreshes, dialogs, toasts,
 * progress-dialog dismissal or contact and avatar changes. Many cases read their payload from
 * msg.obj and then set it to null. When the fragment has an accountId, events for other accounts
 * are skipped; a null accountId accepts all of them. Two helpers finish node and visibility-list
 * updates, and each ends by refreshing the adapter.
 */
package agent.mail.fragments;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.activities.contactlist.ContactAction;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem;
import agent.mail.instantmessanger.activities.contactlist.ContactOperation;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.SnacMessage;
import agent.mail.instantmessanger.icq.SnacUserInfo;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.search.CallFailDump;
import agent.mail.instantmessanger.vislist.VisListActivity;
import agent.mail.util.BitmapMessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

class FragmentHandler extends Handler
{
	final ContactListFragment fragment;
	
	FragmentHandler(ContactListFragment frag) 
	{      
		fragment = frag;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) 
		{
		  case 1:
				fragment.updateContactList();
				break;
			case 2:
				fragment.refreshAdapter();
				fragment.processEventQueue();
				break;
			case 3:
				fragment.refreshAdapter();
				break;
			case 5:
				// msg.obj is left in place here because finishNodeUpdate casts it again to update
				// the profile status icon.
				ContactListNode node = (ContactListNode) msg.obj;

				ContactListFragment.onChatUpdated(fragment, node);
				finishNodeUpdate(msg);
				break;
			case 4:
				Contact c = (Contact) msg.obj;
				msg.obj = null;
				
				// When an accountId is set, the contact counts only if its flags equal accountType
				// and its account name equals accountId. For example, flags 2 on a fragment of
				// type 1 is ignored.
				if(fragment.accountId != null)
				{
					if(c.getFlags() == fragment.accountType 
							&& c.getAccountName().equals(fragment.accountId))
					{
						ContactListFragment.onContactUpdated(fragment, c);
						fragment.refreshAdapter();
					}
				}
				else
				{
					ContactListFragment.onContactUpdated(fragment, c);
					fragment.refreshAdapter();
				}
				break;
			case 7:
				MrimContact2 mc = (MrimContact2)msg.obj;
				msg.obj = null;
				// Before the adapter exists, the change is dropped.
				if(fragment.contactAdapter != null)
					fragment.contactAdapter.onItemChanged(mc);

				break;
			case 10:
			case 12:
			case 13:
				fragment.updateEmptyView();
				fragment.refreshAdapter();
				break;
			case 16:
				ContactListFragment.detachFromService(fragment);
				break;
			
			case 17:
				finishNodeUpdate(msg);
				break;
			case 20:
				fragment.refreshAdapter();
				break;
			case 22:
			case 43:
			case 23:
				fragment.refreshAdapter();
				break;
			case 6:
				// A BitmapMessage with flag set is ignored. Otherwise the avatar is skipped only
				// when the fragment is bound to an account and the source differs in name or type;
				// a null source still goes through.
				BitmapMessage bm = (BitmapMessage) msg.obj;

				if (!bm.flag)
				{
					Contact contact = bm.getSource();
					
					if(contact != null && fragment.accountId != null
							&& (!contact.getAccountName().equals(fragment.accountId)
							|| contact.getFlags() != fragment.accountType))
						break;
					
					ContactListFragment.onAvatarLoaded(fragment, bm);
				}

				break;
			case 24:
				CallFailDump pair = (CallFailDump) msg.obj;

				// Needs a non-null pair and account, and pair.contact must be non-null. When
				// accountId is set, the login must match it ignoring case, so "User" matches
				// "user".
				if (pair != null && pair.account != null
						&& (fragment.accountId == null
						|| pair.account.getLogin().equalsIgnoreCase(fragment.accountId)))
				{
					// Flag 1 is stored as MrimContact2 and flag 2 as IcqContact. Any other value
					// returns without setting pendingAccount or opening dialog 420.
					switch (pair.contact.getFlags())
					{
						case 1:
							fragment.pendingContactForAdd = (MrimContact2) pair.contact;
							break;
						case 2:
							fragment.pendingDraftContact = (IcqContact) pair.contact;
							break;
						default:
							return;
					}

					fragment.pendingAccount = pair.account;
					fragment.createDialog(420);
				}
				break;
			case 25:
				if (fragment.progressDialog4 != null)
				{
					fragment.progressDialog4.dismiss();
					// Nulling the field after dismiss lets later codes see that no progress dialog
					// remains, so it is not dismissed twice.
					fragment.progressDialog4 = null;
				}
				break;
			case 26:
				if (fragment.progressDialog4 != null)
				{
					fragment.progressDialog4.dismiss();
					fragment.progressDialog4 = null;
				}
				ContactListFragment.showOperationFailed(fragment);
				break;
			case 27:
				fragment.updateEmptyView();
				fragment.refreshAdapter();
				break;
			case 28: 
				fragment.pendingContact = (Account)msg.obj;
				msg.obj = null;
				fragment.createDialog(3);
				break;
			case 29:
				// arg1 is the result code; only 200 selects the success text.
				fragment.lastPendingOp = msg.arg1;
				
				if(fragment.lastPendingOp == 200)
				{
					MrimAccount am = (MrimAccount) msg.obj;
					
					// On 200, the message must carry an MrimAccount and the fragment must be type
					// 1 with accountId equal to that login. If not, it returns before the toast
					// and leaves pendingMessage and pendingAccount set.
					if (am == null || fragment.accountType != 1)
						return;
	
					if(fragment.accountId.equals(am.getLogin()))
					{
						// The posted pending text becomes the account's nickname.
						am.setNickname(fragment.pendingMessage);
					}
					else
						return;
				}
				
				Toast.makeText(fragment.activity, 
						fragment.lastPendingOp == 200 ? R.string.contact_list_post_microblog_success : R.string.contact_list_post_microblog_error, 500).show();
				
				fragment.pendingMessage = null;
				fragment.pendingAccount = null;
				break;	
			case 30:
				if(fragment.focusOnIncomingMessages && fragment.contactListView != null)
					fragment.contactListView.setSelection(0);
				break;
			case 33:
				fragment.createDialog(25);
				break;
			case 34:
				fragment.createDialog(26);
				break;
			case 35:
				ContactListItem ncl  = (ContactListItem)msg.obj;
				msg.obj = null;
				
				String s = ncl.getMessage();
				fragment.showErrorMessage(s);
				break;
			case 36:
				SnacUserInfo ui = (SnacUserInfo) msg.obj;
				msg.obj = null;
				ContactListFragment.onContactFound(fragment, ui);
				break;
			case 37:
				String str = (String) msg.obj;
				msg.obj = null;
				if (fragment.activity != null && fragment.activity.getAlertList() == fragment) { // once, not on every page
					fragment.showErrorMessage(str);
				}
				break;
			case 38:
				ContactOperation co = (ContactOperation)msg.obj;
				msg.obj = null;
				fragment.showAuthRequest(co);
				break;
			case 39:
				if (fragment.progressDialog4 != null)
				{
					fragment.progressDialog4.dismiss();
					fragment.progressDialog4 = null;
				}
				Toast.makeText(fragment.getActivity(), R.string.operation_success,
						Toast.LENGTH_SHORT).show();
				break;
			case 40:
				fragment.showErrorMessage(fragment.getString(R.string.operation_unsuccess));
				
				if (fragment.progressDialog4 != null)
				{
					fragment.progressDialog4.dismiss();
					fragment.progressDialog4 = null;
				}
				break;
			case 41:
				ContactAction ca = (ContactAction)msg.obj;
				msg.obj = null;
				
				fragment.showAuthReply(ca);
				break;
			case 42:
				// The queue is processed only when it is not busy and the service is both
				// connected and running; otherwise this code does nothing.
				if (!fragment.queueBusy && fragment.isServiceConnected())
				{ 
					if (fragment.getIMService().isServiceRunning())
						fragment.processEventQueue();
				}
	
				break;
			case 44:
				Contact cont = (Contact)msg.obj;	
				msg.obj = null;
				ContactListFragment.onChatStateChanged(fragment, cont);
				break;

			case -1:
				// arg1 is used as a string resource id for the toast text.
				Toast.makeText(fragment.getActivity(), msg.arg1, Toast.LENGTH_LONG).show();
				break;
			case 67:
				String st = (String)msg.obj;
				msg.obj = null;
				fragment.showErrorMessage(st);

				if (fragment.progressDialog4 != null)
				{
					fragment.progressDialog4.dismiss();
					fragment.progressDialog4 = null;
				}
				
				break;
			case 68:
			case 69:
				// Requires avatarLoader to be non-null.
				fragment.avatarLoader.dismiss();
				break;
			case 75: // an alert's tap: the list on show shows it, or the first list when the mail page is on show
				if (fragment.activity != null && fragment.activity.getAlertList() == fragment) {
					fragment.handleArguments((Bundle)msg.obj);
				}
				break;
			case 81:
				finishVisListUpdate(msg);
				break;
			case 82:
				// While VisListActivity is visible, this message is ignored entirely. Otherwise
				// dialog 203 is shown for the contact and the visibility update is finished.
				if (!VisListActivity.visible)
				{
					fragment.vislistContact = (Contact)msg.obj; 
					fragment.createDialog(203);
					finishVisListUpdate(msg);
				}
				break;
			case 83:
				SnacMessage message = (SnacMessage) msg.obj;

				if (message != null)
				{
					if (fragment.progressDialog4 != null)
					{
						fragment.progressDialog4.dismiss();
						fragment.progressDialog4 = null;
					}
					
					// Only acts when the contact's account matches the fragment's protocol type
					// and login; message.contact must be non-null.
					if(message.contact.getAccount().getProtocolType() == fragment.accountType 
							&& message.contact.getAccount().getLogin().equals(fragment.accountId))
					{
						// Empty text skips the group add, but the adapter is still refreshed
						// below.
						if (!TextUtils.isEmpty(message.message))
						{
							// Rank is set from the channel and the contact is hidden before it is
							// added to the group.
							message.contact.setRank(message.channel);
							message.contact.visible = false;
	
							IcqAccount account = (IcqAccount) message.contact
									.getAccount();
	
							account.addContactToGroup(message.message, message.charset,
									message.contact, message.description);
						}
						fragment.refreshAdapter();
					}
				}
				break;
			case 84:
				if (fragment.progressDialog4 != null)
				{
					fragment.progressDialog4.dismiss();
					fragment.progressDialog4 = null;
				}
				
				Toast.makeText(AgentRuntime.appContext, R.string.operation_unsuccess, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	// Notifies the activity about the changed node and refreshes the list
	private void finishNodeUpdate(Message msg)
	{
		// With a null obj or no activity, the status icon is skipped, but the adapter is still
		// refreshed.
		if (msg.obj != null && fragment.activity != null)
		{
			ContactListNode n = (ContactListNode) msg.obj;
			fragment.getActivity2().updateProfileStatusIcon(n.getAccount());
		}

		fragment.refreshAdapter();
	}

	// Drops the node of a temporary contact after a visibility list change
	private void finishVisListUpdate(Message msg)
	{
		// msg.obj must be a non-null Contact, since hasHistory is called on it below.
		fragment.vislistContact = (Contact) msg.obj;

		if (fragment.progressDialog4 != null)
		{
			fragment.progressDialog4.dismiss();
			fragment.progressDialog4 = null;
		}

		// A node is rebuilt from flags, account name and id only for contacts with history; a null
		// node skips the update.
		if (fragment.vislistContact.hasHistory())
		{
			ContactListNode node = AgentRuntime.imService.createMessage(
					fragment.vislistContact.getFlags(),
					fragment.vislistContact.getAccountName(),
					fragment.vislistContact.getId());

			if (node != null)
				AgentRuntime.imService.updateMessage(node);
		}

		fragment.refreshAdapter();
	}
}
