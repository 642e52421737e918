/*
 * Plain holder of a message summary: an id, an address, a Credentials value kept in folder, and a
 * subject that the constructor leaves null.
 */
package agent.mail.mailbox;

import agent.mail.mailbox.request.Credentials;

public class MailboxSummary {
    public long id;
    public String address;
    public Credentials folder;
    public String subject;
    
    public MailboxSummary(long id1, String address1, Credentials folder1)
    {
        id = id1;
        address = address1;
        folder = folder1;
    }
}
