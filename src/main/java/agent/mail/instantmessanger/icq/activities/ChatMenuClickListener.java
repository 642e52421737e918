/*
 * Acts on a choice from the chat's item menu dialog. The clicked position is mapped through the
 * adapter to an item id, which is a string resource id, and that id selects the action: the file
 * browser, camera capture, the visibility or ignore dialogs, closing the chat, or the history or
 * contact details screens. The dialog is dismissed after every click, whether or not an action
 * ran.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;
import agent.mail.instantmessanger.filebrowser.FileBrowserActivity;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;

class ChatMenuClickListener implements android.content.DialogInterface.OnClickListener {
    final ICQChatActivity activity;
    /**
     * Adapter backing the dialog list; its item ids are the string resource ids the switch below
     * tests.
     */
    final ContextMenuAdapter itemAdapter;

    ChatMenuClickListener(ICQChatActivity activity, ContextMenuAdapter itemAdapter) {
        this.activity = activity;
        this.itemAdapter = itemAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog buttons report negative which values, so only a list position of 0 or more is
        // looked up; a button click just dismisses the dialog.
        if (which >= 0) {
            int actionRes = (int)itemAdapter.getItemId(which);
            // Read once for the two dialog cases below: when offline, dialog 2 is shown instead of
            // 4 or 5.
            final boolean connected = activity.icqProfile.isOnline();
            
            switch (actionRes) {
                case R.string.contact_action_send_file: {
                    // The contact title is passed under the key contactId. The picked file comes
                    // back to the activity's onActivityResult with request code 2, which is
                    // distinct from the code 1 used by the smiley picker.
                    Intent intent = new Intent(activity, FileBrowserActivity.class);
                    intent.putExtra("contactId", activity.contact.getTitle());
                    
                    activity.startActivityForResult(intent, 2);
                    break;
                }
                
                case R.string.contact_action_send_foto_from_cam: {
                    activity.captureImage();
                    break;
                }

                case R.string.contact_action_vislist: {
                    activity.showDialog(connected? 4 : 2);
                    break;
                }
                
                case R.string.vislist_item_ignore: {
                    activity.showDialog(connected? 5 : 2);
                    break;
                }
                
                // Without a bound service nothing happens and the chat stays open; with one, the
                // conversation is passed to updateMessage before the screen finishes.
                case R.string.contact_list_close_chat: {
                    if (activity.imService != null) {
                        activity.imService.updateMessage(activity.chatSession);
                        activity.finish();
                    }
                    break;
                }
                
                // History and details both take the profile and contact ids under the lower-case
                // keys profileid and contactid. Details also gets the nickname, which
                // ICQUserInfoForm shows before its profile loads.
                case R.string.contact_list_history: {
                    Intent intent = new Intent();
                    intent.setClass(activity, ICQChatHistory.class);
                    intent.putExtra("profileid", activity.profileId);
                    intent.putExtra("contactid", activity.contactId);
                    activity.startActivity(intent);
                    break;
                }
                
                case R.string.contact_list_contact_details: {
                    Intent intent = new Intent(activity, ICQUserInfoForm.class);
                    intent.putExtra("profileid", activity.profileId);
                    intent.putExtra("contactid", activity.contactId);
                    intent.putExtra("contactnickname", activity.contactName);
                    activity.startActivity(intent);
                    break;
                }
            }
        }
        dialog.dismiss();
    }
}
