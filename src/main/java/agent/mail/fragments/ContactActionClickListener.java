/*
 * Handles a choice from a contact's context menu. The clicked position is mapped through the
 * adapter to a string resource id, and that id picks an action on the captured account, chat and
 * group. Actions that talk to the server first check that the account is online and show a toast
 * if it is not, while closing a chat and opening history work offline. The dialog is dismissed
 * after every click.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.activities.MrimChatHistory;
import agent.mail.instantmessanger.mrim.activities.conference.MrimEditConferenceUsers;
import agent.mail.instantmessanger.mrim.activities.conference.SubjectDialog;
import agent.mail.instantmessanger.mrim.MrimContact;
import agent.mail.instantmessanger.mrim.MrimContactGroup;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class ContactActionClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    final ContextMenuAdapter item;
    final MrimAccount profile;
    final MrimContact chat;
    final MrimContactGroup contact;

    /**
     * All five values are fixed when the menu is built, so nested listeners created later see the
     * same account, chat and group.
     */
    ContactActionClickListener(ContactListFragment f, ContextMenuAdapter item,
                               MrimAccount profile, MrimContact chat, MrimContactGroup contact) {
      fragment = f;
      this.item = item;
      this.profile =profile;
      this.chat = chat;
      this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative which values are dialog buttons rather than list rows, so they skip the lookup
        // and only dismiss.
        if (which >= 0) {
            // Item ids are string resource ids, so the same id labels the row and selects the case
            // below.
            int id = (int) item.getItemId(which);
    
            // The online state is read once, so every case uses the same value for this click.
            boolean isAvailable = profile.isOnline();
    
            switch (id) {
                case R.string.conference_users_title:
                    //conference members management
                    if (!isAvailable) {
                        Toast.makeText(fragment.getActivity(), R.string.account_disconnected, Toast.LENGTH_SHORT).show();
                        break;
                    }
    
                    // Static fields carry the account and conference to the member-editing screen.
                    // They are set before the wait message is shown and syncGroup is sent.
                    MrimEditConferenceUsers.awaitingUsers = false;
                    MrimEditConferenceUsers.connection = profile;
                    ContactsListFragmentActivity.activeConference = contact;
    
                    fragment.avatarLoader.show(R.string.conference_users_query_wait_message);
                    profile.syncGroup(contact);
                    break;
                case R.string.vislist_item_ignore:
                    if (!isAvailable) {
                        Toast.makeText(fragment.getActivity(), R.string.account_disconnected, Toast.LENGTH_SHORT).show();
                        break;
                    }
    
                    // vislistContact is the field the visibility handlers in this package, such as
                    // VisibilityClickListener, read later.
                    fragment.vislistContact = fragment.selectedContact;
                    fragment.createDialog(202);
                    break;
                case R.string.contact_action_wakeup:
                    if (!isAvailable) {
                        Toast.makeText(fragment.getActivity(), R.string.account_disconnected, Toast.LENGTH_SHORT).show();
                        break;
                    }
    
                    fragment.getIMService().onWakeUp(contact, chat);
                    break;
                case R.string.contact_list_close_chat:
                    // Closing a chat needs no connection, so this case has no online check.
                    fragment.getIMService().updateMessage(chat);
                    break;
                case R.string.contact_list_history:
                    // History is keyed by the account login and the group id and also works
                    // offline.
                    final Intent i = new Intent(fragment.getActivity(), MrimChatHistory.class);
                    i.putExtra("profileid", profile.getLogin());
                    i.putExtra("contactid", contact.getId());
                    fragment.startActivity(i);
                    break;
                case R.string.conference_menu_subject:
                    // The subject dialog starts from the group's current nickname, and its
                    // callback renames the group through this listener's account.
                    if (!isAvailable) {
                        Toast.makeText(fragment.getActivity(), R.string.account_disconnected, Toast.LENGTH_SHORT).show();
                    } else
                        new SubjectDialog(fragment.getActivity(), contact.nickname, false,
                                new ConferenceSubjectCallback(this)).show();
    
                    break;
                case R.string.conference_menu_quit:
    
                    // Quitting asks for confirmation first. Only the yes button acts; no just
                    // closes the dialog.
                    if (!isAvailable) {
                        Toast.makeText(fragment.getActivity(), R.string.account_disconnected, Toast.LENGTH_SHORT).show();
                    } else
                        new AlertDialog.Builder(fragment.getActivity()).setMessage(R.string.conference_quit_confirm)
                                .setPositiveButton(R.string.yes,
                                        new ConferenceQuitConfirmListener(this) ).setNegativeButton(R.string.no, null).create().show();
    
                    break;
                default:
                    break;
            }
        }
        // Dismissal runs after every branch, including the offline toasts and negative which
        // values.
        dialog.dismiss();
    }
}
