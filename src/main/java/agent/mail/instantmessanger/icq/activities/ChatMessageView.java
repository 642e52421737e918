/*
 * Renders one chat message as a row. The constructor inflates the light- or dark-theme layout and
 * wires the header, time, name, text and resend views. bind copies the message's fields into this
 * view, then calls refreshText, which builds the spanned text from that state. refreshText
 * therefore needs at least one bind before it runs, and it can be called again to rebuild the text
 * without rebinding. Icons, colors, date formats and the smiley matcher come from the shared
 * ChatStyles; smiley images come from the MrimStatusResources set.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.icq.IcqMessage;
import agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView;
import agent.mail.instantmessanger.mrassmiles.SmileAnimation;
import agent.mail.instantmessanger.mrassmiles.SmileSpan;
import agent.mail.instantmessanger.mrim.MrimStatusResources;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyMatch;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyMatcher;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatMessageView extends ChatMessageView2 {
   protected LinearLayout headerLayout;
   protected TextView timeView;
   private MrimStatusResources smileSet;

   public ChatMessageView(Context context, ChatStyles resources, View.OnClickListener resendListener, int textSize, MrimStatusResources smileSet) {
      super(context);
      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
      // The theme defaults to "light". A value other than "light" or "dark" inflates no layout.
      String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme_preference", "light");
      if ("light".equals(theme)) {
         inflater.inflate(R.layout.chatmessage_new_designe, this, true);
      } else if ("dark".equals(theme)) {
         inflater.inflate(R.layout.chatmessage_new_design_dark_theme, this, true);
      }

      this.headerLayout = (LinearLayout)this.findViewById(R.id.messageHeader);
      this.timeView = (TextView)this.findViewById(R.id.messageTime);
      this.usernameView = (TextView)this.findViewById(R.id.messageUsername);
      this.messageView = (MrasSmilesTextView)this.findViewById(R.id.messageText);
      this.usernameView.setTextSize((float)textSize);
      this.messageView.setTextSize((float)textSize);
      // The time label is 4 units smaller than the name and message text, e.g. 12 for a text size
      // of 16.
      this.timeView.setTextSize((float)textSize - 4.0F);
      this.resendButton = (Button)this.findViewById(R.id.resendMessageButton);
      if (resendListener != null) {
         this.resendButton.setOnClickListener(resendListener);
      }

      // Tagging the button with this row lets a shared resend listener tell which row was clicked.
      this.resendButton.setTag(this);
      this.resources = resources;
      this.smileSet = smileSet;
   }

   @Override
   public final void bind(String selfUsername, String participantUsername, IcqMessage message, boolean isCompact) {
      this.direction = message.getType();
      this.hideTime = message.isDelivered();
      this.imageResId = message.getExtraFlags();
      // Messages of type 1 appear under selfUsername, and every other type under the participant's
      // name.
      this.displayName = this.direction != 1 ? participantUsername : selfUsername;
      long now = message.getTimestamp();
      // ChatStyles.now is one Date shared by all rows, so it is set immediately before each format
      // call.
      this.resources.now.setTime(now);
      boolean isToday = DateUtils.isToday(message.getTimestamp());
      String timeStr;
      // Messages from today show only the time; older ones use the date-and-time format.
      if (isToday) {
         timeStr = this.resources.timeFormat.format(this.resources.now);
      } else {
         timeStr = this.resources.dateTimeFormat.format(this.resources.now);
      }

      this.timeView.setText(timeStr);
      String resendText = this.getResources().getString(R.string.chat_activity_resend_text);
      // Stores the lengths of the time string and the resend label, e.g. a "12:30" time gives
      // dateLength 5.
      this.dateLength = timeStr.length();
      this.resendTextLength = resendText.length();
      // The text starts with two spaces because refreshText lays the status icon span over the
      // first character, so the icon never covers message text. For highlighted messages, the
      // resend label and a space come before the text.
      StringBuffer fullText = new StringBuffer("  ");
      if (message.isHighlighted()) {
         fullText.append(resendText).append(" ");
      }

      fullText.append(message.getText()).toString();
      this.fullText = fullText.toString();
      this.timestamp = message.getTimestamp();
      this.flagged = message.isFormatted();
      this.canResend = message.isHighlighted();
      if (isCompact) {
         this.headerLayout.setVisibility(View.GONE);
      } else {
         this.headerLayout.setVisibility(View.VISIBLE);
      }

      this.resendButton.setVisibility(message.isHighlighted() ? 0 : 8);
      this.message = message;
      this.setTag(message);
      // File messages (source type 2) get no autolinking. Other messages link web URLs and phone
      // numbers: mask 5 is Linkify.WEB_URLS | Linkify.PHONE_NUMBERS.
      if (message.getSourceType() == 2) {
         this.messageView.setAutoLinkMask(0);
      } else {
         this.messageView.setAutoLinkMask(5);
      }

      this.refreshText();
   }

   @Override
   public final void refreshText() {
      SpannableString spannable = new SpannableString(this.fullText);
      Object bullet;
      // Source type 2 gets the files icon. For type 1: if delivered with a positive extra-flags
      // id, an ImageSpan of that resource; if delivered without one, the blog-status icon;
      // otherwise the old-incoming icon. Other types get the confirmed icon when formatted, the
      // undelivered icon when resend is possible, and the unconfirmed icon otherwise.
      if (this.message.getSourceType() == 2) {
         bullet = this.resources.filesIcon;
      } else if (this.direction == 1) {
         if (this.hideTime) {
            if (this.imageResId > 0) {
               bullet = new ImageSpan(this.getContext(), this.imageResId);
            } else {
               bullet = this.resources.blogStatusIcon;
            }
         } else {
            bullet = this.resources.incomingOldIcon;
         }
      } else if (this.flagged) {
         bullet = this.resources.confirmedIcon;
      } else if (this.canResend) {
         bullet = this.resources.undeliveredIcon;
      } else {
         bullet = this.resources.unconfirmedIcon;
      }

      // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge stays outside
      // the icon span.
      spannable.setSpan(bullet, 0, 1, 33);
      SmileyMatcher smileyLoader = this.resources.smileyLoader;
      SmileyMatch smileyTable = this.resources.smileyTable;
      // The matcher and its result holder are shared through ChatStyles. Each findNext fills
      // index, start and end for the next smiley in fullText.
      smileyLoader.setText(this.fullText);

      while(smileyLoader.findNext(smileyTable)) {
         SmileAnimation smile = this.smileSet.getSmiles()[smileyTable.index];
         SmileSpan smileSpan = new SmileSpan(smile, this.messageView);
         // end is inclusive, hence end + 1: a smiley matched at 5..7 spans characters 5, 6 and 7.
         spannable.setSpan(smileSpan, smileyTable.start, smileyTable.end + 1, 33);
         this.messageView.addSpan(smileSpan);
      }

      this.messageView.setText(spannable);
      // Active messages show a fixed sender label instead of the stored display name.
      if (this.message.isActive()) {
         this.usernameView.setText("Мобильный Агент");
      } else {
         this.usernameView.setText(this.displayName);
      }

      // Type 1 and all other types get separate name colors, text colors and backgrounds from
      // ChatStyles.
      if (this.direction == 1) {
         this.usernameView.setTextColor(this.resources.contactNameNewColor);
         this.messageView.setTextColor(this.resources.dividerColor);
         this.setBackgroundColor(this.resources.incomingBackgroundColor);
      } else {
         this.usernameView.setTextColor(this.resources.profileNameNewColor);
         this.setBackgroundColor(this.resources.outgoingBackgroundColor);
         this.messageView.setTextColor(this.resources.systemColor);
      }

   }
}
