package agent.mail.mailbox;

/**
 * The buttons of the message screen's toolbar (MailboxMailContentRightToolbarView).
 */
public interface MailContentToolbarHandler {

	void onMarkSpamClicked();

	void onMoveForwardClicked();

	void onBlankClicked();
}
