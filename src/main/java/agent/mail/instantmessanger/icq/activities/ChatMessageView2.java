/*
 * Draws one chat message row: a sender line, a message text with a leading status icon, an
 * optional bracketed time, an optional resend label, smileys and auto-links, and a resend button.
 * bind copies the message's state into fields and builds the full text. refreshText then turns
 * that text into styled spans, or uses the message's own spannable when it has one. The styles
 * object is shared, including its date, formats, spans and smiley matcher, so rows must be bound
 * one at a time on the UI thread.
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
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatMessageView2 extends LinearLayout
{
    protected TextView usernameView;
    protected MrasSmilesTextView messageView;
    protected Button resendButton;
    
    /**
     * The fields below are filled by bind and read by refreshText, so refreshText is meaningful
     * only after bind.
     */
    protected int direction;
    protected long timestamp;
    protected String displayName;
    protected String fullText;
    protected int dateLength;
    protected int resendTextLength;
    protected boolean flagged;
    protected boolean canResend;
    protected boolean hideTime;
    protected ChatStyles resources;
    protected int imageResId;
    protected IcqMessage message;
    private MrimStatusResources smileyProvider;
    
    public ChatMessageView2( Context context )
    {
        super( context );
    }
    
    public ChatMessageView2( Context context, ChatStyles resources,
            MrimStatusResources smileyProvider )
    {
        super( context );
        
        final LayoutInflater factory = (LayoutInflater) this.getContext()
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        
        // The layout depends on the stored theme preference, which defaults to "light" when it is
        // unset.
        String theme = sp.getString("theme_preference", "light");
        
        if ("light".equals(theme)) {
            factory.inflate( R.layout.chatmessage, this, true );
        } else if ("dark".equals(theme)) {
            factory.inflate( R.layout.chatmessage_dark_theme, this, true );
        }
        
        usernameView = ( TextView ) findViewById( R.id.messageUsername );
        messageView = ( MrasSmilesTextView ) findViewById( R.id.messageText );
        resendButton = ( Button ) findViewById( R.id.resendMessageButton );
        // The button carries this row as its tag, so a shared click listener can find which
        // message to resend.
        resendButton.setTag( this );
        
        this.resources = resources;
        this.smileyProvider = smileyProvider;
    }
    
    public void bind( String name, String ownName, IcqMessage message, boolean hideUsername )
    {
        direction = message.getType();
        hideTime = message.isDelivered();
        // The extra flags are later used as a drawable resource id for the icon of delivered
        // incoming messages.
        imageResId = message.getExtraFlags();
        // Type 1 marks an incoming message and shows the contact's name. Any other type shows the
        // user's own name.
        displayName = (direction == 1) ? name : ownName;
        long time = message.getTimestamp();
        resources.now.setTime( time );
        // Messages from today show only the time, and older ones show date and time. Both are
        // formatted through the shared date object set just above.
        String datetime = DateUtils.isToday( message.getTimestamp() ) ? resources.timeFormat
                .format( resources.now ) : resources.dateTimeFormat.format( resources.now );
        String resend = getResources().getString( R.string.chat_activity_resend_text );
        dateLength = datetime.length();
        resendTextLength = resend.length();
        // The two leading spaces are placeholders. Index 0 later carries the status icon span, and
        // the bracketed time starts at index 2.
        StringBuffer buf = new StringBuffer("  ");
        if ( !hideTime )
        {
            buf.append( "[" ).append( datetime ).append( "] " );
        }
        if ( message.isHighlighted() )
        {
            buf.append( resend ).append( " " );
        }
        buf.append( message.getText() ).toString();
        fullText = buf.toString();
        timestamp = message.getTimestamp();
        flagged = message.isFormatted();
        canResend = message.isHighlighted();
        usernameView.setVisibility( ( hideUsername ) ? GONE : VISIBLE );
        resendButton.setVisibility( ( message.isHighlighted() ) ? VISIBLE : GONE );
        this.message = message;
        setTag( message );
        // Messages whose source type is 2 get no auto-linking. All others link web URLs and phone
        // numbers.
        if ( this.message.getSourceType() == 2 )
        {
            messageView.setAutoLinkMask( 0 );
        }
        else
        {
            messageView.setAutoLinkMask( Linkify.WEB_URLS | Linkify.PHONE_NUMBERS );
        }
        this.refreshText();
    }
    
    public void refreshText()
    {
        // A prebuilt spannable on the message wins. In that case fullText, the icon and the smiley
        // spans are not applied.
        Spannable spannableText = message.getSpannableText();
        if(spannableText != null) {
            messageView.setText( spannableText );
        }
        else {

                SpannableString ss = new SpannableString( fullText );

                // The icon choice goes in this order. Source type 2 uses the files icon. An
                // incoming message that is delivered uses an ImageSpan of imageResId when that id
                // is positive, or the blog status icon otherwise. An incoming message that is not
                // delivered uses the old-incoming icon. An outgoing message uses confirmed when
                // formatted, then undelivered when it can be resent, then unconfirmed.
                ss.setSpan( message.getSourceType() == 2 ? resources.filesIcon :
                                    ( direction == 1 ) ? hideTime ? imageResId > 0 ?
                                                    new ImageSpan( getContext(), imageResId ) : resources.blogStatusIcon : resources.incomingOldIcon :
                                                    flagged ? resources.confirmedIcon : canResend ? resources.undeliveredIcon : resources.unconfirmedIcon,
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                if ( !hideTime )
                {
                    // The span covers the bracket and the date. For example, "12:05" has length 5,
                    // so "[12:05]" sits at indexes 2 through 8 and the exclusive end is 5 + 4 = 9.
                    ss.setSpan( resources.grayColorSpan, 2, dateLength + 2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ss.setSpan( resources.dateSizeSpan, 2, dateLength + 2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                }

                SmileyMatcher fragmentSmileyMatcher = resources.smileyLoader;
                SmileyMatch smileyTable = resources.smileyTable;
                fragmentSmileyMatcher.setText( fullText );

                // Each match fills the shared match object with a smiley index and inclusive start
                // and end positions, hence end + 1. The animation is taken from the provider's
                // smiley array at that index.
                while (fragmentSmileyMatcher.findNext( smileyTable ))
                {
                    SmileAnimation againts = smileyProvider.getSmiles()[smileyTable.index];
                    SmileSpan span = new SmileSpan( againts, messageView );
                    ss.setSpan( span, smileyTable.start, smileyTable.end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    // The span is also registered with the text view, in addition to being set on
                    // the text.
                    messageView.addSpan( span );
                }

                messageView.setText( ss );
        }

        // The name and colors are set on both paths, including when a prebuilt spannable was used.
        usernameView.setText( displayName );
        if ( direction == 1 )
        {
            usernameView.setTextColor( resources.contactNameColor );
            messageView.setTextColor( resources.dividerColor );
        }
        else
        {
            usernameView.setTextColor( resources.profileNameColor );
            // For outgoing messages, only formatted ones change the text color. Other outgoing
            // messages keep whatever text color the view already has.
            if ( flagged )
            {
                messageView.setTextColor( resources.systemColor );
            }
            else if ( canResend )
            {
            }
        }
    }
    
}
