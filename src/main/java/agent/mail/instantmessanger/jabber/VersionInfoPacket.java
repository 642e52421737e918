/*
 * Parsed software-version reply: type 1 events for element ids 24, 23 and 30 set the client name,
 * version and OS name from plain text. Any of these stays null if its element never arrives, and
 * JabberVCardActivity shows the reply only when name and version are both set.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

public class VersionInfoPacket extends IqPacket {
    public String clientName;
    public String clientVersion;
    public String osName;

    public VersionInfoPacket(StanzaHeader profile) {
        super(PacketType.TYPE_VERSION_INFO, profile);
    }

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if (event.type == 1) {
            switch (id) {
                case 24:
                    clientName = text.toPlainText();
                    break;
                case 23:
                    clientVersion = text.toPlainText();
                    break;
                case 30:
                    osName = text.toPlainText();
                    break;
            }
        }
    }
}
