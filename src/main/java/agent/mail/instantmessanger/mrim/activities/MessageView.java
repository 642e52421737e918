/*
 * Base list row for one chat event, with the time printed inline in the body text instead of a
 * header. The two-argument constructor inflates a theme-dependent layout; the one-argument one
 * inflates nothing and leaves subclasses to fill the protected view fields. bind stores the
 * event's fields and builds "  [time] " plus optional SMS and resend markers and the title,
 * recording each part's length. render uses those lengths to place icon, date, bold, highlight and
 * smiley spans at the right offsets. Formatters, spans and colours come from
 * AgentRuntime.themedAdapter.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.R;
import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView;
import agent.mail.instantmessanger.mrassmiles.SmileAnimation;
import agent.mail.instantmessanger.mrassmiles.SmileSpan;
import agent.mail.instantmessanger.mrim.MrimEvent;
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
    protected int status;
    protected String senderName;

    protected String text;
    protected boolean highlighted;
    protected boolean resendable;
    protected boolean hasSms;

    protected int resendLength;
    protected int smsLength;
    /**
     * Length of the formatted time; render derives every offset after the bracketed time from it.
     */
    protected int prefixLength;

    protected long time;
    /**
     * Event last bound; render reads its kind and flags.
     */
    protected MrimEvent message;

    protected TextView senderView;
    protected MrasSmilesTextView textView;
    protected Button resendButton;
    protected Button replyButton;

	/**
	 * Stays null with the one-argument constructor; render here indexes it for smileys.
	 */
	private MrimStatusResources smileSet;

	/**
	 * Inflates nothing; subclasses using this must inflate their own layout and assign the view
	 * fields.
	 */
	public MessageView(Context context) {
		super(context);
	}

	public MessageView(Context context, MrimStatusResources smileSet) {
		super(context);
		
		LayoutInflater i = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String theme = settings.getString("theme_preference", "light");
		
		if ("light".equals(theme)) {
			i.inflate(R.layout.chatmessage, this, true);
		} else if ("dark".equals(theme)) {
			i.inflate(R.layout.chatmessage_dark_theme, this, true);
		}
			

		this.senderView = (TextView) findViewById(R.id.messageUsername);
		this.textView = (MrasSmilesTextView) findViewById(R.id.messageText);
		this.resendButton = (Button) findViewById(R.id.resendMessageButton);
		this.resendButton.setTag(this);
		this.replyButton = (Button) findViewById(R.id.mrim_blogostatus_reply);
		this.replyButton.setTag(this);

		this.smileSet = smileSet;
	}

	public void bind(String chatTitle, String userTitle, MrimEvent item,
			boolean sameOwner) {
		// Type 1 takes its sender from the note when pinned, else from the chat title; other types
		// use userTitle.
		this.status = item.getType();
		if (item.isPinned()) {
			this.senderName = (this.status == 1) ? item
					.getNote()
					: userTitle;
		} else {
			this.senderName = (this.status == 1) ? chatTitle
					: userTitle;
		}
		long itemTime = item.getTimestamp();
		AgentRuntime.themedAdapter.now.setTime(itemTime);

		String timeStr;
		// Same-day events, by UTC day number, show only the time; others also show the date.
		if ((item.getTimestamp() / (24 * 3600 * 1000)) != (System
				.currentTimeMillis() / (24 * 3600 * 1000))) {
			timeStr = AgentRuntime.themedAdapter.dateTimeFormat.format(AgentRuntime.themedAdapter.now);
		} else {
			timeStr = AgentRuntime.themedAdapter.timeFormat.format(AgentRuntime.themedAdapter.now);
		}
		String resendText = getResources().getString(R.string.chat_activity_resend_text);
		this.prefixLength = timeStr.length();
		this.resendLength = resendText.length();
		
		String smsMessage = getResources().getString(
				R.string.chat_activity_sms_message);
		this.smsLength = smsMessage.length();
		
		// Concatenate date, sms text and resend text
		StringBuffer textBuf = new StringBuffer();
		// Index 0 takes the icon and 1 is a space; "[" sits at 2, so text after "] " starts at 2 +
		// prefixLength + 3, e.g. index 10 for time "12:30".
		textBuf.append("  [").append(timeStr).append("] ");
		this.hasSms = item.isUrgent();
		if (this.hasSms) {
			textBuf.append(smsMessage).append(" ");
		}
		if (item.isFlagged()) {
			textBuf.append(resendText).append(" ");
		}
		textBuf.append(item.getTitle()).toString();
		this.text = textBuf.toString();
		
		this.time = item.getTimestamp();
		this.highlighted = item.isUnread();
		this.resendable = item.isFlagged();
		// Only the sender name is hidden for a continuing sender; this layout has no header.
		this.senderView.setVisibility((sameOwner) ? View.GONE : View.VISIBLE);
		
		this.resendButton.setVisibility(item.isFlagged()?View.VISIBLE:View.GONE);
		
		this.replyButton.setVisibility(( item.isHidden() ) ? View.VISIBLE : View.GONE );
				
		this.message = item;
		this.setTag(item);

		// Kind 2 events get no auto-linking.
		if (this.message.getKind() == 2) {
			this.textView.setAutoLinkMask(0);
		} else {
			this.textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
		}

		render();
	}

	/**
	 * Rebuilds the styled body from fields set by bind, which must have run first.
	 */
	public void render() {
		SpannableString span = new SpannableString(this.text);

		ImageSpan icon;
		if (this.message.getKind() == 2) {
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
			if (this.message.isReadOnly()) {
				icon = AgentRuntime.themedAdapter.wakeupIcon;
			} else if (this.highlighted) {
				icon = AgentRuntime.themedAdapter.unconfirmedIcon;
			} else if (this.resendable) {
				icon = AgentRuntime.themedAdapter.undeliveredIcon;
				// The resend marker follows "  [time] "; with a 5-character time it spans 10 to 10
				// + resendLength.
				int resendStart = 2 + this.prefixLength + 3;
				span.setSpan(AgentRuntime.themedAdapter.nameColorSpan,
						resendStart, resendStart + this.resendLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				icon = AgentRuntime.themedAdapter.confirmedIcon;
			}
		}
		span.setSpan(icon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Date size and gray cover "[time]", from 2 to 2 + prefixLength + 2 exclusive; for "12:30"
		// that is 2 to 9, leaving the space after it unstyled.
		span.setSpan(AgentRuntime.themedAdapter.dateSizeSpan, 2, 2 + this.prefixLength + 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(AgentRuntime.themedAdapter.grayColorSpan, 2, 2 + this.prefixLength + 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (this.hasSms) {
			// Bold starts at the space after "]" (index 9 for a 5-character time) and ends just
			// past the SMS text, at 10 + smsLength.
			span.setSpan(AgentRuntime.themedAdapter.boldStyle, 2 + this.prefixLength + 2, 2
					+ this.prefixLength + 2 + this.smsLength + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		SmileyMatcher m = AgentRuntime.themedAdapter.smileyLoader;
		SmileyMatch match = AgentRuntime.themedAdapter.smileyTable;
		m.setText(this.text);

		// Clearing first makes a recycled row drop the smile spans of its previous message.
		this.textView.clearAllSpans();
		while (m.findNext(match)) {
			SmileAnimation animation = smileSet.getSmiles()[match.index];
			SmileSpan smile = new SmileSpan(animation, this.textView);
			// match.end is used as inclusive, hence the +1.
			span.setSpan(smile, match.start, match.end + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.textView.addSpan(smile);
		}
		
		this.textView.setText(span);
		this.senderView.setText(this.senderName);
		// Incoming rows use the contact name colour; outgoing bodies are coloured by state, unread
		// first, then resend, then default.
		if (this.status == 1) {
			this.senderView.setTextColor(AgentRuntime.themedAdapter.contactNameColor);
			this.textView.setTextColor(AgentRuntime.themedAdapter.dividerColor);
		} else {
			this.senderView.setTextColor(AgentRuntime.themedAdapter.profileNameColor);
			if (this.highlighted) {
				this.textView.setTextColor(AgentRuntime.themedAdapter.secondaryColor);
			} else if (this.resendable) {
				this.textView.setTextColor(AgentRuntime.themedAdapter.shadowColor);
			} else {
				this.textView.setTextColor(AgentRuntime.themedAdapter.systemColor);
			}
		}
	}
}
