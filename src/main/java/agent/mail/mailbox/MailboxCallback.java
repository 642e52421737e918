/*
 * Callback that receives the mailbox manager, an int result and an optional parameter object.
 */
package agent.mail.mailbox;

public interface MailboxCallback {
    public void onResult(MailBoxManager manager, int result, Object param);
}
