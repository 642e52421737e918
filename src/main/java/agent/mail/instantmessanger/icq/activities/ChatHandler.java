/*
 * Handles service messages for an open chat screen, keyed on msg.what. Most cases cast msg.obj to
 * the type that code carries, clear msg.obj, check that the payload concerns this activity's
 * contact, profile or conversation, and then call a refresh or file-transfer method on the
 * activity. File-transfer progress, cancel and completion codes act only while the matching send
 * or receive panel is visible. Codes 81 and 82 leave the switch with break and reach a shared tail
 * that can close the chat; every other code returns inside the switch.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.icq.IcqConversation;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.filetransfer.DirectConnection;
import agent.mail.instantmessanger.icq.filetransfer.FileTransfer;
import agent.mail.instantmessanger.vislist.VisListActivity;
import agent.mail.util.BitmapMessage;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ChatHandler extends Handler {
    final ICQChatActivity activity;
    
    ChatHandler(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once up front; cases 5, 12 and 13 compare against its key, and case 5 skips its
        // work when it is null.
        IcqConversation chat = activity.chatSession;
        switch (msg.what) {
        case 2: {
            // If the contact id no longer resolves, the contact object held before stays in place
            // and the view is refreshed from it.
            IcqContact contact = activity.icqProfile.findContact(activity.contactId);
            if (contact != null) {
                activity.contact = contact;
            }
            activity.refreshContactView();
            activity.refreshContactView();
            return;
        }
        
        case 4: {
            Contact contact = (Contact)msg.obj;
            // Clearing obj drops the message's hold on the contact as soon as it has been read;
            // most cases below do the same.
            msg.obj = null;
            if (activity.contact.equals(contact)) {
                activity.refreshContactView();
            }
            return;
        }
        
        case 5: {
            final ContactListNode node = (ContactListNode)msg.obj;
            msg.obj = null;
            if (chat != null && node != null) {
                // Only a node of kind 2 whose key and label both match the open conversation
                // triggers a redraw of the message list; the adapter can be null, hence the check.
                if (node.getKind() == 2 && node.getKey().equals(chat.getKey()) && node.getLabel().equals(chat.getLabel())) {
                    if (activity.messageAdapter != null) {
                        activity.messageAdapter.notifyDataSetChanged();
                    }
                }
            }
            return;
        }
        
        case 6: {
            // Unlike most cases, obj is kept here. The image is shown only when its flag is false
            // and its source id equals the open contact's id.
            BitmapMessage image = (BitmapMessage)msg.obj;
            if (activity.contactId != null) {
                if (!image.flag) {
                    if (image.getSource().getId().equals(activity.contactId)) {
                        activity.showMyFile(image);
                    }
                }
            }
            return;
        }
        
        case 12: {
            Account contact = (Account)msg.obj;
            msg.obj = null;
            // Only an account with protocol type 2 whose login equals the conversation key counts;
            // for this case a match closes the chat screen.
            if (contact.getProtocolType() == 2) {
                if (contact.getLogin().equals(chat.getKey())) {
                    activity.finish();
                }
            }
            return;
        }
        
        case 13: {
            Account contact = (Account)msg.obj;
            msg.obj = null;
            // Same match as the case above, but a match only redraws the message list.
            if (contact.getProtocolType() == 2) {
                if (contact.getLogin().equals(chat.getKey())) {
                    if (activity.messageAdapter != null) {
                        activity.messageAdapter.notifyDataSetChanged();
                    }
                }
            }
            return;
        }
        
        case 27:
            activity.updateSendButton();
            activity.refreshContactView();
            return;
        
        case 44:
            activity.refreshContactView();
            return;
        
        case 58: {
            FileTransfer transfer = (FileTransfer)msg.obj;
            msg.obj = null;
            // Send-side transfer events apply only when both the local account name and the
            // contact name match this screen's profile and contact ids.
            if (transfer.getLocalName().equals(activity.profileId) && transfer.getContactName().equals(activity.contactId)) {
                activity.showWaitingForAnswer();
            }
            return;
        }
        
        case 59: {
            // Progress and cancel events carry no identity check; the visible send panel is the
            // only filter, so any chat showing its send panel reacts to them.
            if (activity.sendLayout.getVisibility() == View.VISIBLE) {
                activity.updateSendProgress();
            }
            return;
        }
        
        case 60: {
            FileTransfer transfer = (FileTransfer)msg.obj;
            msg.obj = null;
            if (transfer.getLocalName().equals(activity.profileId) && transfer.getContactName().equals(activity.contactId)) {
                activity.onSendRetryDone();
            }
            return;
        }
        
        case 62: {
            if (activity.sendLayout.getVisibility() == View.VISIBLE) {
                activity.onSendCancelDone();
            }
            return;
        }
        
        case 63: {
            DirectConnection dc = (DirectConnection)msg.obj;
            msg.obj = null;
            // An incoming transfer request is shown only if its account name and contact id match
            // this screen.
            if (dc.getAccountName().equals(activity.profileId) && dc.getContactId().equals(activity.contactId)) {
                activity.showIncomingRequest(dc);
            }
            return;
        }
        
        case 64: {
            // Receive progress and completion act only while the receive controls are visible,
            // without checking which connection the event belongs to.
            if (activity.receiveControls.getVisibility() == View.VISIBLE) {
                DirectConnection dc = (DirectConnection)msg.obj;
                msg.obj = null;
                activity.showReceivingProgress(dc);
            }
            return;
        }
        
        case 65: {
            if (activity.receiveControls.getVisibility() == View.VISIBLE) {
                msg.obj = null;
                activity.showTransferComplete();
            }
            return;
        }
        
        case 81:
            // Goes straight to the shared tail below, with obj still set.
            break;
        
        case 82:
            // Shows dialog 6 and then runs the tail only when the static visible flag of
            // VisListActivity is false and obj is the current contact; otherwise nothing happens.
            if (!VisListActivity.visible && ((Contact)msg.obj).equals(activity.contact)) {
                activity.showDialog(6);
                break;
            }
            return;
        
        default:
            return;
        }
        
        // visibility of the current contact changed: hide the wait message and leave the chat if the contact is now ignored
        if (((Contact)msg.obj).equals(activity.contact)) {
            // The wait message that ChatVisibilityChoiceListener shows after a visibility change
            // is dismissed here once a matching contact event arrives.
            if (activity.contextMenuBuilder.isShowing()) {
                activity.contextMenuBuilder.dismiss();
            }
            // These are the same two calls the close-chat item in ChatMenuClickListener makes, run
            // here when the current contact's typing flag is set.
            if (activity.contact.typing) {
                AgentRuntime.imService.updateMessage(activity.chatSession);
                activity.finish();
                return;
            }
        }
    }
}
