/*
 * Applies a choice from the visibility dialog for the chat's contact. Picking the entry already
 * selected just dismisses the dialog, and being offline does the same after showing a toast.
 * Otherwise the choice is turned into visible and ignore flags and sent through the contact's
 * account, and a wait message is shown until ChatHandler dismisses it.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;

import android.content.DialogInterface;
import android.widget.Toast;

class ChatVisibilityChoiceListener implements DialogInterface.OnClickListener {
    final ICQChatActivity activity;
    /**
     * Index of the entry that was current when the dialog was built; clicking it changes nothing.
     */
    final int selectedIndex;

    ChatVisibilityChoiceListener(ICQChatActivity toActivity, int selected) {
        this.activity = toActivity;
        this.selectedIndex = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.selectedIndex == which) {
            dialog.dismiss();
        } else {
            if (!activity.contact.getAccount().isOnline()) {
                Toast.makeText(activity, R.string.account_disconnected, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else {
                final boolean visible;
                final boolean ignore;
                // Index 0 maps to visible and 1 to ignore, and any other index clears both; the
                // contact's typing flag is passed through unchanged.
                switch (which) {
                    case 0:
                        visible = true;
                        ignore = false;
                        break;
                        
                    case 1:
                        visible = false;
                        ignore = true;
                        break;
                        
                    default:
                        visible = false;
                        ignore = false;
                        break;
                }
                IcqContact contact = activity.contact;
                IcqAccount account = (IcqAccount) contact.getAccount();
                account.updateContactFlags(contact, visible, ignore, contact.typing);
                dialog.dismiss();
                activity.contextMenuBuilder.show(R.string.vislist_wait_message);
            }
        }
    }
}
