/*
 * List adapter that shows a contact's message vector as rows, one HeaderMessageView each. The
 * vector is taken from the contact once and read directly, so count and items follow whatever the
 * contact adds to it. getView decides whether a row continues the previous row's sender, creates a
 * view only when none is recycled, and binds the event with the chat title and owner name.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.mrim.MrimContact;
import agent.mail.instantmessanger.mrim.MrimEvent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private Vector messages;
	private MrimContact chat;
	private View.OnClickListener resendListener;
	private View.OnClickListener replyListener;
	private int textSize;

	public MessageAdapter(Context context, MrimContact chat,
			View.OnClickListener resendListener, View.OnClickListener replyListener, int textSize) {
		super();
		this.context = context;
		this.chat = chat;
		this.messages = chat.getMessages();
		this.resendListener = resendListener;
		this.replyListener=replyListener;
		this.textSize=textSize;
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.elementAt(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell items apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		boolean sameSender = false;
		MrimEvent item = (MrimEvent) messages.elementAt(position);
		
		// A row continues its predecessor when both have the same type; a pinned row of a type
		// other than 2 also needs a pinned predecessor with an equal note. The first row always
		// shows its header.
		if (position > 0) {
			MrimEvent prevItem = (MrimEvent) messages.elementAt(position - 1);
			if (item.isPinned()) {
				if (item.getType() == 2) {
					if (prevItem.getType() == item.getType()) {
						sameSender = true;
					}
				} else {
					if ((prevItem.getType() == item.getType())
							&& prevItem.isPinned()
							&& prevItem.getNote().equals(item.getNote())) {
						sameSender = true;
					}
				}
			} else {
				if (prevItem.getType() == item.getType()) {
					sameSender = true;
				}
			}
		}

		View messageView = convertView; 
		// Recycled views are reused as they are since there is only one view type; bind replaces
		// their content.
		if (messageView == null) {
			messageView = new HeaderMessageView(this.context,
					this.resendListener, this.replyListener, this.textSize, AgentRuntime.imService.getMrimConnection());
			
		}
		
		((MessageView) messageView).bind(chat.getTitle(), chat.getOwnerName(),
				item, sameSender);
		return messageView;
	}

	public int getViewTypeCount() {
		return 1;
	}

}
