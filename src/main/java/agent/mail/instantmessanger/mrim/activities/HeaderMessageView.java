/*
 * Shows one chat event as a list row, with sender and time in a separate header above the body.
 * The constructor inflates a layout chosen by the theme preference and wires the resend and reply
 * buttons. bind copies the event's fields and builds the body text behind a two-character lead-in,
 * then calls render. render turns that text into spans: a status icon, SMS or resend markers, and
 * smiley animations from the smile set given to the constructor. Formatters, a shared Date, spans
 * and colours all come from AgentRuntime.themedAdapter.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.R;
import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView;
import agent.mail.instantmessanger.mrassmiles.SmileAnimation;
import agent.mail.instantmessanger.mrassmiles.SmileSpan;
import agent.mail.instantmessanger.mrim.MrimEvent;
import agent.mail.instantmessanger.mrim.MrimStatusResources;
import agent.mail.instantmessanger.mrim.MrimTimedEvent;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyMatch;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyMatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderMessageView extends MessageView {

    protected LinearLayout header; 
    protected TextView timeView;

    /**
     * Source of smile animations; render indexes its getSmiles() array with each match's index.
     */
    private MrimStatusResources smileSet2;

	public HeaderMessageView(Context context, View.OnClickListener resendListener, View.OnClickListener replyListener,
			int textSize, MrimStatusResources smileSet2) {
		super(context);
		LayoutInflater i = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The preference defaults to light when unset; whichever layout is inflated must contain
		// every id looked up below.
		String theme = settings.getString("theme_preference", "light");

		if ("light".equals(theme)) {
			i.inflate(R.layout.chatmessage_new_designe, this, true);
		} else if ("dark".equals(theme)) {
			i.inflate(R.layout.chatmessage_new_design_dark_theme, this, true);
		}

		this.header = (LinearLayout) findViewById(R.id.messageHeader);
		this.senderView = (TextView) findViewById(R.id.messageUsername);
		this.timeView = (TextView) findViewById(R.id.messageTime);
		this.textView = (MrasSmilesTextView) findViewById(R.id.messageText);
		this.senderView.setTextSize(textSize);
		this.textView.setTextSize(textSize);
		// The time label is 4 units smaller than sender and body, e.g. 12 for a text size of 16.
		this.timeView.setTextSize(textSize - 4);
		this.resendButton = (Button) findViewById(R.id.resendMessageButton);
		if (resendListener!=null) this.resendButton.setOnClickListener(resendListener);
		// Tagging each button with its row lets one click listener shared by all rows find the
		// message view that was clicked.
		this.resendButton.setTag(this);
		this.replyButton = (Button) findViewById(R.id.mrim_blogostatus_reply);
		if (replyListener!=null) this.replyButton.setOnClickListener(replyListener);
		this.replyButton.setTag(this);

		this.smileSet2 = smileSet2;
	}

	/**
	 * Fills the row from an event and redraws it; sameOwner hides header and sender name so
	 * consecutive events from one side read as a group.
	 */
	@Override
	public final void bind(String chatTitle, String userTitle, MrimEvent item,
			boolean sameOwner) {

		this.status = item.getType();
		// Type 1 events take the sender name from the event's note when pinned, else from the chat
		// title; any other type shows userTitle.
		if (item.isPinned()) {
			this.senderName = (this.status == 1) ? item
					.getNote()
					: userTitle;
		} else {
			this.senderName = (this.status == 1) ? chatTitle
					: userTitle;
		}
		
		long itemTime = item.getTimestamp();
		// The Date in themedAdapter is shared and overwritten on each bind, so it only holds this
		// event's time until the next call.
		AgentRuntime.themedAdapter.now.setTime(itemTime);

		String timeStr;
		// Integer division by 86,400,000 ms gives a UTC day number; e.g. 100,000,000 and
		// 150,000,000 are both day 1, so only the time is shown, while an event from another day
		// also shows its date.
		if ((item.getTimestamp() / (24 * 3600 * 1000)) != (System
				.currentTimeMillis() / (24 * 3600 * 1000))) {
			timeStr = AgentRuntime.themedAdapter.dateTimeFormat.format(AgentRuntime.themedAdapter.now);
		} else {
			timeStr = AgentRuntime.themedAdapter.timeFormat.format(AgentRuntime.themedAdapter.now);
		}
		this.timeView.setText(timeStr);
		
		String resendText = getResources().getString(R.string.chat_activity_resend_text);
		this.resendLength = resendText.length();
		
		String smsMessage = getResources().getString(
				R.string.chat_activity_sms_message);
		this.smsLength = smsMessage.length();
		
		// Concatenate sms text and resend text
		StringBuffer textBuf = new StringBuffer();
        // Two leading spaces reserve index 0 for the icon span and index 1 as a gap; render counts
        // its marker offsets from index 2.
        textBuf.append("  ");
		// Parts are appended in a fixed order, SMS marker, then resend marker, then title; render
		// relies on the SMS marker starting at index 2.
		this.hasSms = item.isUrgent();
		
		if (this.hasSms) 
			textBuf.append(smsMessage).append(" ");
		
		if (item.isFlagged()) 
			textBuf.append(resendText).append(" ");
		
		// Kind 4 events are cast to MrimTimedEvent; for rank 3 with a phase above 1 the phase is
		// appended, e.g. title "X" with phase 3 becomes "X: 3".
		if (item.getKind()==4) {
			MrimTimedEvent ta = (MrimTimedEvent) item;
			if (ta.getRank() == 3 && ta.getPhase() > 1) {
				textBuf.append(item.getTitle())
				.append(": ").append(ta.getPhase());
			} else {
				textBuf.append(item.getTitle());
			}
		} else {
			textBuf.append(item.getTitle());
		}
		
		this.text = textBuf.toString();

		this.time = item.getTimestamp();
		this.highlighted = item.isUnread();
		this.resendable = item.isFlagged();
		this.header.setVisibility((sameOwner) ? View.GONE : View.VISIBLE);
		this.senderView.setVisibility((sameOwner) ? View.GONE : View.VISIBLE);
		
		this.resendButton.setVisibility((item.isFlagged()) ? View.VISIBLE : View.GONE);
		
		// The reply button shows only for hidden events, the same flag that picks blogStatusIcon
		// for type 1 rows in render.
		this.replyButton.setVisibility(( item.isHidden() ) ? View.VISIBLE : View.GONE);
		
				
		this.message = item;
		// Tagging the row with its event lets listeners read the event back from the view.
		this.setTag(item);

		// Kind 2 events get no auto-linking; every other kind linkifies web URLs and phone
		// numbers.
		if (this.message.getKind() == 2) {
			this.textView.setAutoLinkMask(0);
		} else {
			this.textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
		}

		render();
	}

	/**
	 * Rebuilds the styled body from the fields bind set; it reads message, so bind must have run
	 * first.
	 */
	@Override
	public final void render() {

		SpannableString span = new SpannableString(text);

		ImageSpan icon = null;
		
		// Kind 4 picks the icon by rank (1 incoming call, 3 missed call, 2 or any other rank
		// outgoing call); kind 2 always uses the files icon.
		if (this.message.getKind() == 4) {
			switch (((MrimTimedEvent) this.message).getRank()) {
			case 1:
				icon = AgentRuntime.themedAdapter.incomingCallIcon;
				break;
			case 2:
				icon = AgentRuntime.themedAdapter.outgoingCallIcon;
				break;
			case 3:
				icon = AgentRuntime.themedAdapter.missedCallIcon;
				break;
			default:
				icon = AgentRuntime.themedAdapter.outgoingCallIcon;
			}
		} else if (this.message.getKind() == 2) {
			icon = AgentRuntime.themedAdapter.filesIcon;
		} else if (this.status == 1) {
			if (this.message.isHidden()) {
				icon = AgentRuntime.themedAdapter.blogStatusIcon;
			} else if (this.message.isReadOnly()) {
				icon = AgentRuntime.themedAdapter.wakeupIcon;
			} else {
				icon = AgentRuntime.themedAdapter.incomingOldIcon;
			}
		} else {
			// For other types, read-only wins over unread, which wins over the resend flag.
			if (this.message.isReadOnly()) {
				icon = AgentRuntime.themedAdapter.wakeupIcon;
			} else if (this.highlighted) {
				icon = AgentRuntime.themedAdapter.unconfirmedIcon;
			} else if (this.resendable) {
				icon = AgentRuntime.themedAdapter.undeliveredIcon;
				// The resend highlight starts at index 2, right after the icon and gap, and spans
				// resendLength characters.
				int resendStart = 2;
				span.setSpan(AgentRuntime.themedAdapter.nameColorSpan,
						resendStart, resendStart + this.resendLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				icon = AgentRuntime.themedAdapter.confirmedIcon;
			}
		}
		
		// The icon replaces the first of the two leading spaces.
		span.setSpan(icon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (this.hasSms) {
			// Bold covers the SMS text plus its trailing space: for a 3-character marker, indices
			// 2 to 6 exclusive.
			span.setSpan(AgentRuntime.themedAdapter.boldStyle, 2, 2 
					+ this.smsLength + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Matcher and match holder are shared objects; each successful findNext leaves start, end
		// and smile index in match.
		SmileyMatcher m = AgentRuntime.themedAdapter.smileyLoader;
		SmileyMatch match = AgentRuntime.themedAdapter.smileyTable;
		m.setText(this.text);

		// Clearing first makes a recycled row drop the smile spans of the message it showed
		// before.
		this.textView.clearAllSpans();
		while (m.findNext(match)) {
			SmileAnimation animation = smileSet2.getSmiles()[match.index];
			SmileSpan smile = new SmileSpan(animation, this.textView);
			// match.end is used as inclusive, hence the +1 for the exclusive span end.
			span.setSpan(smile, match.start, match.end + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.textView.addSpan(smile);
		}
		
		this.textView.setText(span);
		// Active events show a fixed sender label instead of senderName.
		if (message.isActive()) {
			this.senderView.setText("Мобильный Агент");
		} else {
			this.senderView.setText(this.senderName);
		}
		
		// Type 1 rows use the incoming colours and background; other rows colour the body by
		// state, unread first, then resend, then the default.
		if (this.status == 1) {
			this.senderView.setTextColor(AgentRuntime.themedAdapter.contactNameNewColor);
			this.textView.setTextColor(AgentRuntime.themedAdapter.dividerColor);
			this.textView.setLinkTextColor(AgentRuntime.themedAdapter.dividerColor);
			this.setBackgroundColor(AgentRuntime.themedAdapter.incomingBackgroundColor);
		} else {
			this.senderView.setTextColor(AgentRuntime.themedAdapter.profileNameNewColor);
			this.setBackgroundColor(AgentRuntime.themedAdapter.outgoingBackgroundColor);
			
			if (this.highlighted) {
				this.textView.setTextColor(AgentRuntime.themedAdapter.secondaryColor);
				this.textView.setLinkTextColor(AgentRuntime.themedAdapter.secondaryColor);
			} else if (this.resendable) {
				this.textView.setTextColor(AgentRuntime.themedAdapter.shadowColor);
				this.textView.setLinkTextColor(AgentRuntime.themedAdapter.shadowColor);
			} else {
				this.textView.setTextColor(AgentRuntime.themedAdapter.systemColor);
				this.textView.setLinkTextColor(AgentRuntime.themedAdapter.systemColor);
			}
		}
	}
}
