/*
 * Dispatches messages posted to the chat screen's handler by their what code and refreshes the
 * JabberChatActivity to match: contact view, send button, chat list, contact image, or closing the
 * screen. Most cases first compare the message payload with the open chat (chatSession, contact or
 * contactId), so events for other contacts are dropped. Payload references are cleared from
 * msg.obj after they are read.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.util.BitmapMessage;

import android.os.Handler;
import android.os.Message;

class ChatHandler extends Handler {
	final JabberChatActivity activity;
	
	ChatHandler(JabberChatActivity new_a)
	{
		activity = new_a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Read once, before the switch, so every case compares against the same chat session.
		JabberContact currentChat = activity.chatSession;
		switch (msg.what) {
			case 2:
				JabberContactEntry tmp_c2;
				// Replaces activity.contact only when the profile still knows contactId, so a
				// failed lookup keeps the previous contact.
				if ((tmp_c2 = (JabberContactEntry)activity.profile.findByKey(activity.contactId)) != null) {
					activity.contact = tmp_c2;
				}
				activity.updateContactView();
				/* intentional fallthrough */
			case 44:
				activity.updateContactView();
				break;
			case 4:
			{
				Contact tmp = (Contact)msg.obj;
				msg.obj = null;
				if (activity.contact.equals(tmp)) {
					activity.updateContactView();
				}
				break;
			}
			case 5:
			{
				ContactListNode ud = (ContactListNode)msg.obj;
				msg.obj = null;
				// Refreshes only for a node of kind 3 whose key and label both match the open chat
				// session.
				if (currentChat != null && ud != null && ud.getKind() == 3 &&
						ud.getKey().equals(currentChat.getKey()) && ud.getLabel().equals(currentChat.getLabel())) {
					if (activity.chatAdapter != null) {
						activity.chatAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 6:
			{
				BitmapMessage bm = (BitmapMessage)msg.obj;
				// Skips images whose flag is set, and images whose source id differs from the open
				// contact.
				if (activity.contactId != null && bm.flag == false) {
					Contact c = bm.getSource();
					if (c.getId().equals(activity.contactId))
						activity.showContactImage(bm);
				}
				break;
			}
			case 27:
				activity.updateSendButton();
				activity.updateContactView();
				break;
			case 12:
			{
				Account tmpContact = (Account)msg.obj;
				msg.obj = null;
				// Finishes the chat only for an account of protocol type 3 whose login equals the
				// open chat's key.
				if (tmpContact.getProtocolType() != 3 ||
						!tmpContact.getLogin().equals(currentChat.getKey())) {
					break;
				}
				activity.finish();
				break;
			}
			case 13:
			{
				Account tmpContact = (Account)msg.obj;
				msg.obj = null;
				if (tmpContact.getProtocolType() != 3 ||
						!tmpContact.getLogin().equals(currentChat.getKey()))
					break;
				if (activity.chatAdapter != null) {
					activity.chatAdapter.notifyDataSetChanged();
				}
				break;
			}
			default:;
		}
	}
}
