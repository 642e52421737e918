package agent.mail.mailbox;

/**
 * The buttons of the compose screen's bottom toolbar (MailboxCreateNewBottomToolbar).
 */
public interface BottomToolbarHandler {

	void onSendClicked();

	void onAttachClicked();

	void onDiscardClicked();
}
