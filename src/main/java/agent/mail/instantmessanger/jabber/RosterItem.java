/*
 * Plain holder for one roster entry, filled field by field by RosterPacket.
 */
package agent.mail.instantmessanger.jabber;

public class RosterItem {
    public String jid, name, group, subscription, nickname;
}
