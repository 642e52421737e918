/*
 * Download parser that captures the text of the first type 1 event whose tag name equals the given
 * name, then stops.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

class SenderMatchListener extends HttpDownloader {
	String text;
	ByteSlice senderId;
	
	public SenderMatchListener(String new_senderId)
	{
		super();
		senderId = new ByteSlice(new_senderId);
	}

	@Override
	public final void processChunk(ParseEvent ev, ByteSlice text)
	{
		if (ev.type == 1) {
			if (ev.tag.name.sameContent(senderId) && text.length > 0) {
				this.text = text.toString();
				// Marking finished ends parsing after the first non-empty match, so later matches
				// are ignored.
				finished = true;
			}
		}
	}

};
