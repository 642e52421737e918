/*
 * Handles a pick in the visibility list dialog. An unchanged pick or an offline account just
 * closes the dialog. Otherwise it rebuilds the contact's flags for the new pick, pushes them to
 * the account, closes the dialog and shows a wait message.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.DialogInterface;
import android.widget.Toast;

class VisibilityChoiceListener implements DialogInterface.OnClickListener {
    final MrimChatActivity activity;

    /**
     * Index of the item selected when the dialog opened, compared with the picked index to skip an
     * update that changes nothing.
     */
    final int choice;

    VisibilityChoiceListener(MrimChatActivity activity, int choice) {
        this.activity = activity;
        this.choice = choice;
    }

    public void onClick(DialogInterface dialogInterface, int choiceVal) {
        if (choice == choiceVal) {
            dialogInterface.dismiss();
            return;
        }

        // check connectivity
        if (!activity.contact.getAccount().isOnline()) {
            // An offline account gets a short toast, and no flag change is sent.
            Toast.makeText(AgentRuntime.appContext, R.string.account_disconnected, Toast.LENGTH_SHORT).show();
            dialogInterface.dismiss();
            return;
        }

        // recalculate the always-visible and always-invisible flags
        boolean alwaysVisible = false;
        boolean alwaysInvisible = false;

        // Index 0 sets alwaysVisible and index 1 sets alwaysInvisible; any other index leaves both
        // false, so picking 2 clears both.
        switch (choiceVal) {
            case 0:
                alwaysVisible = true;
                break;
            case 1:
                alwaysInvisible = true;
                break;
        }

        // The third flag is carried over unchanged from contact.typing.
        MrimContact2 contact = (MrimContact2) activity.contact;

        // pushing new contact
        ((MrimAccount) contact.getAccount()).setContactFlags(contact, contact.buildFlags(alwaysVisible, alwaysInvisible,
                contact.typing));

        dialogInterface.dismiss();
        // show 'operation in progress'
        activity.waitNotifier.show(R.string.vislist_wait_message);
    }
}
