/*
 * Parsed resource-binding reply: on a type 1 event for element id 4 it keeps that element's text,
 * passed through HtmlParser.textOf, as the bound resource.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.HtmlParser;
import agent.mail.util.ParseEvent;

class BindResponse extends Packet {
    String resource;

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if ((event.type == 1) &&
                (id == 4)) {
            resource = HtmlParser.textOf(text);
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_BIND;
    }
}
