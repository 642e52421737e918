/*
 * Handles a pick in the chat's context-menu dialog. It maps the picked row to a string resource id
 * through the ContextMenuAdapter and switches on that id. Depending on the id it opens the
 * details, history, file browser, camera or call screen, or shows a dialog. Actions that need a
 * connection check profile.isOnline() and show dialog 5 when offline. The dialog is dismissed
 * after every click, including a negative index.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.filebrowser.FileBrowserActivity;
import agent.mail.instantmessanger.mrim.voicecalls.InCallActivity;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;

/**
     * Click listener for context menu list selection
     *
     */
class ContextMenuClickListener implements DialogInterface.OnClickListener {
    final MrimChatActivity activity;

    final ContextMenuAdapter menuAdapter;

    ContextMenuClickListener(MrimChatActivity activity, ContextMenuAdapter menuAdapter) {
        this.activity = activity;
        this.menuAdapter = menuAdapter;

    }

    public void onClick(DialogInterface dialogInterface, int index) {
        // got some sub-menu item selection
        if (index >= 0) {
            // get resource id associated with selected sub-menu item
            int itemResId = (int) menuAdapter.getItemId(index);
            // Online state is read once per click and reused by the SMS, visibility, wake-up and
            // ignore cases.
            boolean online = activity.profile.isOnline();

            // An id without a case does nothing except close the dialog at the end.
            switch (itemResId) {
                case R.string.contact_list_contact_details:
                    Intent intent = new Intent();
                    intent.setClass(activity, MrimAnketa.class);
                    // The details and history screens both get the profile id and contact id as
                    // extras; only details also gets the nickname.
                    intent.putExtra("profileid", activity.profileId);
                    intent.putExtra("contactid", activity.contactId);
                    intent.putExtra("contactnickname", activity.contactName);
                    activity.startActivity(intent);
                    break;
                case R.string.contact_list_send_sms:
                    if (online) {
                        MrimChatActivity.startSmsSend(activity);
                    } else {
                        activity.showDialog(5);
                    }
                    break;
                case R.string.contact_list_close_chat:
                    // Closing the chat needs the service: when imService is null, the chat stays
                    // open.
                    if (AgentRuntime.imService != null) {
                        AgentRuntime.imService.updateMessage(activity.chatSession);
                        activity.finish();
                    }
                    break;
                case R.string.contact_list_history:
                    Intent historyIntent = new Intent();
                    historyIntent.setClass(activity, MrimChatHistory.class);
                    historyIntent.putExtra("profileid", activity.profileId);
                    historyIntent.putExtra("contactid", activity.contactId);
                    activity.startActivity(historyIntent);
                    break;
                case R.string.contact_action_vislist:
                    // The visibility list opens dialog 7 when online, otherwise dialog 5.
                    int dialogId = (online ? 7 : 5);
                    activity.showDialog(dialogId);
                    break;
                case R.string.contact_action_wakeup:
                    if (online) {
                        activity.openContactDetails();
                    } else {
                        activity.showDialog(5);
                    }
                    break;
                case R.string.contact_action_send_file:
                    Intent sendFileIntent = new Intent(activity, FileBrowserActivity.class);
                    // The file browser gets the contact's title under the key "contactId" and
                    // reports back with request code 3.
                    sendFileIntent.putExtra("contactId", activity.contact.getTitle());
                    activity.startActivityForResult(sendFileIntent, 3);
                    break;
                case R.string.contact_action_send_foto_from_cam:
                    activity.captureImage();
                    break;
                case R.string.voip_start_call:
                case R.string.voip_stop_call:
                    // The start-call and stop-call items run the same code: loginWithServer, then
                    // InCallActivity, with no check of the call state.
                    AgentRuntime.imService.loginWithServer(activity.profileId, activity.contactId, activity.contactName);

                    intent = new Intent(activity, InCallActivity.class);
                    activity.startActivity(intent);

                    // This dismiss is followed by the common dismiss after the switch, so this
                    // path calls dismiss twice.
                    dialogInterface.dismiss();
                    break;
                case R.string.vislist_item_ignore:
                    // Ignore opens dialog 8 when online and dialog 5 when offline.
                    activity.showDialog(online ? 8 : 5);
                    break;
            }
        }
        // close context menu dialog
        dialogInterface.dismiss();

    }
}
