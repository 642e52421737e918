/*
 * Renders one chat message as a themed row: a name line and a body made of an icon placeholder, a
 * bracketed time and the message text. bind derives the name, time string and body text from the
 * message, then calls updateSpans, which adds a status icon over the first character, gray small
 * styling over the time, animated smiley spans and text colors. The theme preference picks the
 * layout, and the chat style object supplies formats, icons, colors and the smiley matcher shared
 * by all rows.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView;
import agent.mail.instantmessanger.mrassmiles.SmileAnimation;
import agent.mail.instantmessanger.mrassmiles.SmileSpan;
import agent.mail.instantmessanger.mrim.MrimStatusResources;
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

public class MessageView extends LinearLayout {
	protected TextView usernameView;
	protected MrasSmilesTextView bodyView;
	protected Button resendButton;
	protected String displayName;
	protected String bodyText;
	protected long timestamp;
	protected int messageType;
	/**
	 * Length of the formatted time, which updateSpans uses to size the span over the bracketed
	 * time.
	 */
	protected int timeLength;
	protected int resendLength;
	protected boolean highlighted;
	protected boolean pending;
	protected JabberMessage message;
	protected ChatStyles chatStyle;
	protected boolean compact;
	protected int iconResId;
	private MrimStatusResources smileySet;

	/**
	 * Inflates nothing and sets no child views; subclasses that use it must inflate and find their
	 * own views.
	 */
	public MessageView(Context context) {
		super(context);
	}

	public MessageView(Context context, ChatStyles chatStyle, MrimStatusResources smileySet) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference defaults to light, and each of the two known values selects a matching
		// layout with the same view ids.
		String theme = preferences.getString("theme_preference", "light");
  		
  		if ("light".equals(theme)) {
  			inflater.inflate(R.layout.chatmessage, this, true);
  		} else if ("dark".equals(theme)) {
  			inflater.inflate(R.layout.chatmessage_dark_theme, this, true);
  		}
		usernameView = (TextView)findViewById(R.id.messageUsername);
		bodyView = (MrasSmilesTextView)findViewById(R.id.messageText);
		resendButton = (Button)findViewById(R.id.resendMessageButton);
		// The button is tagged with the row so a click handler can find the message view it
		// belongs to.
		resendButton.setTag(this);
		this.chatStyle = chatStyle;
		this.smileySet = smileySet;
	}

	public void bind(String contactName, String ownName, JabberMessage message, boolean compact) {
		messageType = message.getType();
		// The stored compact flag is reset to false, so the body always gets the bracketed time
		// and incoming rows the old-style icon; the compact argument only hides the name line.
		this.compact = false;
		iconResId = 0;
		// Code 1 shows the first name given and any other code the second; ChatAdapter passes the
		// contact title first and the account nickname second.
		this.displayName = messageType != 1 ? ownName : contactName;

		long timestamp = message.timestamp;
		
		chatStyle.now.setTime(timestamp);
		String timeStr;
		// Integer division by the milliseconds in a day compares UTC day numbers, e.g. 90,000,000
		// ms is day 1. A message from another day gets date and time, one from today only the
		// time.
		if((message.timestamp / (24*3600*1000)) != (System.currentTimeMillis() / (24*3600*1000))) {
			timeStr = chatStyle.dateTimeFormat.format(chatStyle.now);
		} else {
			timeStr = chatStyle.timeFormat.format(chatStyle.now);
		}
		String resendProto = getResources().getString(R.string.chat_activity_resend_text);
		timeLength = timeStr.length();
		resendLength = resendProto.length();

		// The two leading characters leave room for the status icon, e.g. '  [12:30] hi' has the
		// bracketed time at indices 2 to 8.
		StringBuffer buffer = new StringBuffer(this.compact ? "  " : "  [");
		if(!this.compact) {
			buffer.append(timeStr).append("] ");
		}
		buffer.append(message.text);
		bodyText = buffer.toString();
		this.timestamp = message.timestamp;
		// Every bound message is marked confirmed and not pending, so outgoing rows get the
		// confirmed icon and the resend button stays hidden.
		highlighted = true;
		pending = false;
		usernameView.setVisibility(compact ? View.GONE : View.VISIBLE);
		resendButton.setVisibility(pending ? View.VISIBLE : View.GONE);
		this.message = message;
		setTag(message);
		// File messages (type 2) get no auto-links; other messages link web addresses and phone
		// numbers.
		if(this.message.type == 2) {
			bodyView.setAutoLinkMask(0);
		} else {
			bodyView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
		}
		updateSpans();
	}

	public void updateSpans() {
		SpannableString spannable = new SpannableString(bodyText);
		ImageSpan statusIcon = null;
		// Type 2 takes the files icon. Otherwise code 1 (incoming) takes a compact or old incoming
		// icon, and outgoing rows take the confirmed, undelivered or unconfirmed icon according to
		// the highlighted and pending flags.
		if(this.message.type == 2) {
			statusIcon = chatStyle.filesIcon;
		} else if(messageType == 1) {
			if(compact) { 
				if(iconResId > 0) {
					statusIcon = new ImageSpan(getContext(), iconResId);
				} else {
					statusIcon = chatStyle.blogStatusIcon;
				}
			} else {
				statusIcon = chatStyle.incomingOldIcon;	
			}
		} else if(highlighted) {
			statusIcon = chatStyle.confirmedIcon;
		} else if(pending) {
			statusIcon = chatStyle.undeliveredIcon;
		} else {
			statusIcon = chatStyle.unconfirmedIcon;
		}
		// The icon replaces the first leading space, so bodyText must be at least one character
		// long.
		spannable.setSpan(statusIcon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(!compact) {
			// Covers the bracketed time: with a 5-character time the end is 5+2+2 = 9, spanning
			// '[12:30]' at indices 2 to 8.
			spannable.setSpan(chatStyle.grayColorSpan, 2, timeLength+2+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(chatStyle.dateSizeSpan, 2, timeLength+2+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// smiles
		SmileyMatcher matcher = chatStyle.smileyLoader;
		SmileyMatch match = chatStyle.smileyTable;
		matcher.setText(bodyText);
		int smileyIndex;
		SmileAnimation smileyAnimation;
		SmileSpan smileSpan;
		// The matcher and match holder come from the shared chat style and are reset by setText
		// for each body, so every row reuses them.
		while(matcher.findNext(match)) {
			smileyIndex = match.index;
			// The match index selects the animation from the smiley set passed to the constructor;
			// match.end is inclusive, hence the +1 below.
			smileyAnimation = smileySet.getSmiles()[smileyIndex];
			smileSpan = new SmileSpan(smileyAnimation, bodyView);
			spannable.setSpan(smileSpan, match.start, match.end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			bodyView.addSpan(smileSpan);
		}
		bodyView.setText(spannable);

		usernameView.setText(displayName);
		if(messageType == 1) { // from linkman
			usernameView.setTextColor(chatStyle.contactNameNewColor);
			bodyView.setTextColor(chatStyle.dividerColor);
		} else {
			usernameView.setTextColor(chatStyle.profileNameColor);
			// Outgoing rows change the body color only when highlighted, which bind always sets.
			if(highlighted) {
				bodyView.setTextColor(chatStyle.systemColor);
			}
		}
	}
	
}
