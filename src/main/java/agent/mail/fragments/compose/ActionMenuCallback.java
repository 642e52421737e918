/*
 * Turns a choice in the per-message menu dialog into an action on one message. The data argument
 * is the index of the chosen entry. Most entries start a task on the fragment's mailbox manager
 * and store its result in the fragment's lastOperationResult; others switch the fragment to
 * another screen.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.MailMessage;
import agent.mail.util.TaskCallback;

class ActionMenuCallback extends TaskCallback {
	final MailboxListFragment fragment;
	final MailMessage message;

	ActionMenuCallback(MailboxListFragment fragment, MailMessage item) {
		this.fragment = fragment;
		this.message = item;
	}

	/** Runs the menu entry at the given index of the message menu*/
	@Override
	public final int onUpdate(Object data, Object dataB) {
		// Reset first, so entries that start no task, and unknown indexes, leave -1.
		fragment.lastOperationResult = -1;
		switch ((Integer) data) {
		case 0:
			fragment.lastOperationResult = message.isAttached() ? fragment.boxManager.startMoveTask(message.getMessageUid(),
			    fragment.folderId) : fragment.boxManager.startMarkReadTask(message.getMessageUid(), fragment.folderId);
			break;

		case 1:
			fragment.lastOperationResult = message.isSeen() ? fragment.boxManager.startUnmarkTask(message.getMessageUid(),
			    fragment.folderId) : fragment.boxManager.startSetFlagTask(message, fragment.folderId);
			break;
			
		case 2:
			fragment.launchMessageIntent(message.getMessageUid());
			break;

		case 3:
			// Moves the message to the fixed folder id 500002.
			fragment.lastOperationResult = fragment.boxManager.startMoveMessagesTask(message.getMessageUid(), 500002L);
			break;

		case 4:
			fragment.applyMessageFlag(true, message);
			break;

		case 5:
			fragment.applyMessageFlag(false, message);
			break;
			
		case 6:
			fragment.lastOperationResult = fragment.boxManager.startSpamReportTask(message.getMessageUid());
			break;

		default:
			break;
		}

		return 0;
	}
}
