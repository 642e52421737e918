/*
 * Feeds one contact's chat messages to an Android list, one row per message. It reads the
 * contact's message Vector directly, so messages appended to that Vector show up once the list is
 * refreshed. Each row is a NewDesignMessageView bound to its message and to the two display names.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.instantmessanger.IMServiceApi;
import agent.mail.instantmessanger.activities.ChatStyles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

public class ChatAdapter extends BaseAdapter {

	private Context context;
	private JabberContact contact;
	private Vector items;
	private View.OnClickListener clickListener;
	private ChatStyles chatStyle; 
	private int textSize;
	private IMServiceApi host;

	public ChatAdapter(
			Context context, JabberContact contact, 
			View.OnClickListener clickListener, ChatStyles chatStyle,
			int textSize, IMServiceApi dir) {
		this.context = context;
		this.contact = contact;
		// Shares the contact's Vector by reference, so getCount and getView always see its current
		// contents.
		this.items = contact.items;
		this.chatStyle = chatStyle;
		this.clickListener = clickListener;
		this.textSize = textSize;
		this.host = dir;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int id) {
		return items.elementAt(id);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0, so only positions tell rows apart.
		return 0;
	}

	@Override
	public View getView(int id, View convert, ViewGroup group) {
		JabberMessage current = (JabberMessage) items.elementAt(id);
		boolean compact = false;
		// A row is compact when the message before it has the same getType() code, for example two
		// incoming messages in a row; row 0 is never compact.
		if (id > 0)
			compact = ((JabberMessage)items.elementAt(id-1)).getType() == current.getType();
		
		// A new row is made only when no recycled view is given. Since getViewTypeCount is 1,
		// every recycled view is a NewDesignMessageView that bind can refill.
		if (convert == null)
			convert = new NewDesignMessageView(
					context, chatStyle, clickListener, textSize, host.getMrimConnection());
		((MessageView)convert).bind(contact.contact.getTitle(), contact.connection.getNickname(), current, compact);
		return convert;
	}


	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	

}
