/*
 * Lets a caller stop a running request and read the id that its callbacks report.
 */
package agent.mail.mailbox.request;

public interface Abortable {

    public void cancel();

    public int getRequestId();

}
