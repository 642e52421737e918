package agent.mail.mailbox;

/**
 * The buttons of the message list's toolbar for selected messages (MailboxMailListActiveModeRightToolbarView).
 */
public interface MailListToolbarHandler {

	void onMarkReadClicked();

	void onMarkUnreadClicked();

	void onForwardClicked();
}
