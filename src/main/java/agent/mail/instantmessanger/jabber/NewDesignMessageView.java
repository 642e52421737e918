/*
 * Renders a chat message row in the newer layout, where time and name sit in a header above the
 * body instead of inside the body text. It calls the base constructor that inflates nothing,
 * inflates its own themed layout, applies the font size to name, body and time, and keeps its own
 * smiley set because the base one is private. bind fills the header and builds a body of two
 * spaces plus the text; updateSpans then places the status icon, smiley spans, name and colors.
 * ChatAdapter creates these rows and rebinds them as they are recycled.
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

public class NewDesignMessageView extends MessageView 
{
	protected LinearLayout headerLayout; 
	protected TextView timeView;
	/**
	 * Smiley animations used by updateSpans; the base class's smileySet stays null for this
	 * subclass, so updateSpans is overridden to use this one.
	 */
	private MrimStatusResources smileySet2;

	public NewDesignMessageView( Context context, ChatStyles chatStyle, View.OnClickListener clickListener, int fontSize, MrimStatusResources dir ) 
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String theme = preferences.getString("theme_preference", "light");
  		
  		if ("light".equals(theme)) {
  			inflater.inflate(R.layout.chatmessage_new_designe, this, true);
  		} else if ("dark".equals(theme)) {
  			inflater.inflate(R.layout.chatmessage_new_design_dark_theme, this, true);
  		}

		headerLayout = (LinearLayout)findViewById(R.id.messageHeader);
		timeView = (TextView)findViewById(R.id.messageTime);
		usernameView = (TextView)findViewById(R.id.messageUsername);
		bodyView = (MrasSmilesTextView)findViewById(R.id.messageText);
		usernameView.setTextSize(fontSize);
		bodyView.setTextSize(fontSize);
		// The time is drawn 4 units smaller than the name and body, e.g. 14 becomes 10.
		timeView.setTextSize(fontSize-4);

		resendButton = (Button)findViewById(R.id.resendMessageButton);
		// A null listener leaves the resend button without a click handler.
		if(clickListener != null) {
			resendButton.setOnClickListener(clickListener);
		}
		resendButton.setTag(this);
		this.chatStyle = chatStyle;
		this.smileySet2 = dir;
	}
	
	@Override
	public final void bind(String login, String linkMan, JabberMessage message, boolean compact) {
		messageType = message.getType();
		// As in the base class, the stored compact flag is always false, so incoming rows get the
		// old-style icon; the compact argument only hides the header and the name.
		this.compact = false;
		iconResId = 0;
		// Code 1 shows the first argument and other codes the second; ChatAdapter passes the
		// contact title first and the account nickname second.
		this.displayName = messageType != 1 ? linkMan : login;

		long timestamp = message.timestamp;
		
		chatStyle.now.setTime(timestamp);
		String timeStr;
		// Compares UTC day numbers by integer division; messages from another day show date and
		// time, today's only the time.
		if((message.timestamp / (24*3600*1000)) != (System.currentTimeMillis() / (24*3600*1000))) {
			timeStr = chatStyle.dateTimeFormat.format(chatStyle.now);
		} else {
			timeStr = chatStyle.timeFormat.format(chatStyle.now);
		}
		// The time goes to its own view here, so the body carries no bracketed time and
		// updateSpans adds no time spans.
		timeView.setText(timeStr);
		String resendProto = getResources().getString(R.string.chat_activity_resend_text);
		timeLength = timeStr.length();
		resendLength = resendProto.length();

		// The two leading spaces give the status icon a character to replace at index 0.
		StringBuffer buffer = new StringBuffer("  ");

		buffer.append(message.text);
		bodyText = buffer.toString();
		this.timestamp = message.timestamp;
		highlighted = true;
		pending = false;
		// When compact is true, both the header and the name are hidden, so consecutive messages
		// with the same code run together under one header.
		headerLayout.setVisibility(compact ? View.GONE : View.VISIBLE);
		usernameView.setVisibility(compact ? View.GONE : View.VISIBLE);
		// The resend button is hidden for every row in this layout.
		resendButton.setVisibility(View.GONE);
		this.message = message;
		setTag(message);
		if(this.message.type == 2) {
			bodyView.setAutoLinkMask(0);
		} else {
			bodyView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
		}
		updateSpans();
	}

	/**
	 * Same icon and smiley logic as the base class, but without the gray time spans, and it also
	 * sets a background color by direction.
	 */
	@Override
	public final void updateSpans() {
		SpannableString spannable = new SpannableString(bodyText);
		ImageSpan statusIcon = null;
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
		spannable.setSpan(statusIcon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// smiles
		SmileyMatcher matcher = chatStyle.smileyLoader;
		SmileyMatch match = chatStyle.smileyTable;
		matcher.setText(bodyText);
		int smileyIndex;
		SmileAnimation smileyAnimation;
		SmileSpan smileSpan;
		while(matcher.findNext(match)) {
			smileyIndex = match.index;
			// Uses this view's own smiley set; match.end is inclusive, so the span ends at end+1.
			smileyAnimation = smileySet2.getSmiles()[smileyIndex];
			smileSpan = new SmileSpan(smileyAnimation, bodyView);
			spannable.setSpan(smileSpan, match.start, match.end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			bodyView.addSpan(smileSpan);
		}
		bodyView.setText(spannable);

		// Messages whose isActive() is true show a fixed sender label instead of the display name.
		if (message.isActive()) {
			usernameView.setText("Мобильный Агент");
		}
		else {
			usernameView.setText(displayName);
		}
		// Code 1 rows get the incoming name and background colors and other rows the outgoing
		// ones; here the outgoing body color is set unconditionally.
		if(messageType == 1) { // from linkman
			usernameView.setTextColor(chatStyle.contactNameNewColor);
			this.setBackgroundColor(chatStyle.incomingBackgroundColor);
			bodyView.setTextColor(chatStyle.dividerColor);
		} else {
			usernameView.setTextColor(chatStyle.profileNameNewColor);
			this.setBackgroundColor(chatStyle.outgoingBackgroundColor);			
			bodyView.setTextColor(chatStyle.systemColor);
		}

		
	}

}
