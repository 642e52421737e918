/*
 * Callbacks the mailbox list adapter uses to report removals, selection changes and completed
 * reloads.
 */
package agent.mail.mailbox;

public abstract interface MailboxListener2 {
	
	abstract void onItemRemoved(MailMessage item);
	
	abstract void onSelectionChanged();
	
	abstract void onLoadComplete();

}
