/*
 * Parsed vCard reply. Type 1 events of non-self-closing elements are matched by tag name,
 * case-sensitively, and their text is stored in the public fields. Self-closing elements are
 * ignored, so empty ones leave their fields null. photoState is set and cleared by element id 29
 * and limits BINVAL to the photo.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

import java.util.Date;

public class VCardPacket extends IqPacket {
    // 1 while inside the photo element, so that its BINVAL is taken as the photo
    int photoState = 0;
    public String jabberId, fullName;
    public Date birthday;
    public String url;
    public String gender;
    public String locality;
    public String photo;

    public VCardPacket(StanzaHeader profile) {
        super(PacketType.TYPE_VCARD, profile);
    }

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if ((event.type == 0) && (!event.tag.isSelfClosing())) {
            if (id == 29) {
                photoState = 1;
            }
        }
        if ((event.type == 1) && (!event.tag.isSelfClosing())) {
            String name = event.tag.name.toString();
            // Element 29 is checked before the names, so its end event only resets photoState.
            if (id == 29) {
                photoState = 0;
            } else if (name.equals("BINVAL")) {
                if (photoState == 1) {
                    photo = text.toPlainText();
                }
            } else if (name.equals("JABBERID")) {
                jabberId = text.toPlainText();
            } else if (name.equals("LOCALITY")) {
                locality = text.toPlainText();
            } else if (name.equals("BDAY")) {
                // BDAY is parsed from the raw text rather than toPlainText, and DateParser decides
                // what a malformed date yields.
                DateParser dp = new DateParser();
                birthday = dp.parseDate(text.toString());
            } else if (name.equals("URL")) {
                url = text.toPlainText();
            } else if (name.equals("FN")) {
                fullName = text.toPlainText();
            } else if (name.equals("GENDER")) {
                gender = text.toPlainText();
            }
        }
    }
}
