/*
 * Builds a shared set of text spans, date formats, calendars and ARGB colors for drawing chat
 * messages, picked by baseStyle. The constructor creates the smiley matcher and the three call
 * icons before the switch. Then 1 selects the dark values, while 0 and every other value fall
 * through to the light ones. Every field is final, so each branch must assign all the remaining
 * fields itself, which is why both branches repeat the same assignments. Callers read the public
 * fields directly once the object is built, and nothing reassigns them afterwards.
 */
package agent.mail.instantmessanger.activities;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyMatch;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyMatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatStyles {
    /**
     * Built from the context before the theme switch, so both themes get the same matcher.
     */
    public final SmileyMatcher smileyLoader;

    public final ImageSpan undeliveredIcon;
    public final ImageSpan confirmedIcon;
    public final ImageSpan unconfirmedIcon;
    public final ImageSpan wakeupIcon;
    public final ImageSpan blogStatusIcon;
    public final ImageSpan incomingOldIcon;
    public final ImageSpan outgoingCallIcon;
    public final ImageSpan incomingCallIcon;
    public final ImageSpan missedCallIcon;

    public final ImageSpan filesIcon;

    /**
     * Holds the moment this object was constructed; it is never refreshed, so it grows older as
     * the object lives on.
     */
    public final Date now;
    /**
     * Both formats use the default locale and time zone; "HH" is a 24-hour hour, and the run of
     * eight M letters gives the full month name rather than a number.
     */
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dateTimeFormat;

    public final ForegroundColorSpan grayColorSpan;
    public final ForegroundColorSpan nameColorSpan;

    public final AbsoluteSizeSpan dateSizeSpan;

    /**
     * Created without arguments in both themes, unlike smileyLoader, which needs the context.
     */
    public final SmileyMatch smileyTable;

    public final StyleSpan boldStyle;

    /**
     * Two independent Calendar instances, each holding the current time in the default zone when
     * created, so two moments can be kept at once.
     */
    public final Calendar calendar;
    public final Calendar otherCalendar;

    /**
     * Resolved color ints. The dark theme reads all four from resources, while the light theme
     * uses fixed red and blue for the two plain name colors.
     */
    public final int contactNameColor;
    public final int contactNameNewColor;
    public final int profileNameNewColor;
    public final int profileNameColor;

    /**
     * Packed as 0xAARRGGBB; every literal assigned to these starts with FF, so all are fully
     * opaque.
     */
    public final int dividerColor;
    public final int systemColor;
    public final int secondaryColor;
    public final int shadowColor;

    public final int incomingBackgroundColor;
    public final int outgoingBackgroundColor;

    public ChatStyles(Context context, int baseStyle) {
        smileyLoader = new SmileyMatcher(context);
        // The call icons use the same drawables in both themes, so they are made once ahead of the
        // switch; ALIGN_BASELINE rests each icon on the text baseline.
        outgoingCallIcon = new ImageSpan(context, R.drawable.chat_outgoing_call, ImageSpan.ALIGN_BASELINE);
        incomingCallIcon = new ImageSpan(context, R.drawable.chat_incoming_call, ImageSpan.ALIGN_BASELINE);
        missedCallIcon = new ImageSpan(context, R.drawable.chat_missed_call, ImageSpan.ALIGN_BASELINE);

        // Only 1 picks the dark branch; 0, negatives and any other value reach the light branch
        // through the default label.
        switch (baseStyle) {
            case 1 :
                // Dark theme
                incomingOldIcon = new ImageSpan(context, R.drawable.ic_message_incoming_old, ImageSpan.ALIGN_BASELINE);
                blogStatusIcon = new ImageSpan(context, R.drawable.ic_message_blogostatus, ImageSpan.ALIGN_BASELINE);
                wakeupIcon = new ImageSpan(context, R.drawable.ic_wakeup, ImageSpan.ALIGN_BASELINE);
                unconfirmedIcon = new ImageSpan(context, R.drawable.ic_message_outgoing_unconfirmed, ImageSpan.ALIGN_BASELINE);
                confirmedIcon = new ImageSpan(context, R.drawable.ic_message_outgoing_confirmed, ImageSpan.ALIGN_BASELINE);
                undeliveredIcon = new ImageSpan(context, R.drawable.ic_message_outgoing_undelivered, ImageSpan.ALIGN_BASELINE);
                filesIcon = new ImageSpan(context, R.drawable.ic_files, ImageSpan.ALIGN_BASELINE);

                now = new Date();

                timeFormat = new SimpleDateFormat("HH:mm");
                dateTimeFormat = new SimpleDateFormat("dd MMMMMMMM, HH:mm");

                grayColorSpan = new ForegroundColorSpan(Color.GRAY);
                // In this branch the span and contactNameColor come from the same color resource.
                nameColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.chat_activity_contact_name_dark_theme));

                // getDimensionPixelSize returns whole pixels, so the date size already accounts
                // for screen density.
                dateSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.chat_activity_message_date_time_size));

                smileyTable = new SmileyMatch();

                boldStyle = new StyleSpan(Typeface.BOLD);

                calendar = Calendar.getInstance();
                otherCalendar = Calendar.getInstance();

                contactNameColor = context.getResources().getColor(R.color.chat_activity_contact_name_dark_theme);
                contactNameNewColor = context.getResources().getColor(R.color.chat_activity_contact_name_new_design_dark_theme);
                profileNameColor = context.getResources().getColor(R.color.chat_activity_profile_name_dark_theme);
                profileNameNewColor = context.getResources().getColor(R.color.chat_activity_profile_name_new_design_dark_theme);
                // Here system, secondary and shadow colors share one value, whereas the light
                // branch gives each its own.
                dividerColor = 0xFFEEEEEE; // Clean whiteish
                systemColor = 0xFFAAAAAA; // Light-gray
                secondaryColor = 0xFFAAAAAA; // Light-gray
                shadowColor = 0xFFAAAAAA; // Light-gray

                incomingBackgroundColor = context.getResources().getColor(R.color.chat_activity_incoming_message_background_dark_theme);
                outgoingBackgroundColor = context.getResources().getColor(R.color.chat_activity_outgoing_message_background_dark_theme);

                break;
            case 0:
            default :
                // Standard light theme
                incomingOldIcon = new ImageSpan(context, R.drawable.ic_message_incoming_old, ImageSpan.ALIGN_BASELINE);
                blogStatusIcon = new ImageSpan(context, R.drawable.ic_message_blogostatus, ImageSpan.ALIGN_BASELINE);
                wakeupIcon = new ImageSpan(context, R.drawable.ic_wakeup, ImageSpan.ALIGN_BASELINE);
                unconfirmedIcon = new ImageSpan(context, R.drawable.ic_message_outgoing_unconfirmed, ImageSpan.ALIGN_BASELINE);
                confirmedIcon = new ImageSpan(context, R.drawable.ic_message_outgoing_confirmed, ImageSpan.ALIGN_BASELINE);
                undeliveredIcon = new ImageSpan(context, R.drawable.ic_message_outgoing_undelivered, ImageSpan.ALIGN_BASELINE);
                filesIcon = new ImageSpan(context, R.drawable.ic_files, ImageSpan.ALIGN_BASELINE);

                now = new Date();

                timeFormat = new SimpleDateFormat("HH:mm");
                dateTimeFormat = new SimpleDateFormat("dd MMMMMMMM, HH:mm");

                grayColorSpan = new ForegroundColorSpan(Color.GRAY);
                // Plain red, matching contactNameColor in this branch, instead of a resource
                // color.
                nameColorSpan = new ForegroundColorSpan(Color.RED);

                dateSizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.chat_activity_message_date_time_size));


                smileyTable = new SmileyMatch();

                boldStyle = new StyleSpan(Typeface.BOLD);

                calendar = Calendar.getInstance();
                otherCalendar = Calendar.getInstance();

                contactNameColor = Color.RED;
                contactNameNewColor = context.getResources().getColor(R.color.chat_activity_contact_name_new_design);
                profileNameNewColor = context.getResources().getColor(R.color.chat_activity_profile_name_new_design);
                profileNameColor = Color.BLUE;
                dividerColor = 0xFF3D3D3D;
                systemColor = 0xFF737373;
                secondaryColor = 0xFF888888;
                // Opaque black in the light theme.
                shadowColor = 0xFF000000;

                incomingBackgroundColor = context.getResources().getColor(R.color.chat_activity_incoming_message_background);
                outgoingBackgroundColor = context.getResources().getColor(R.color.chat_activity_outgoing_message_background);
                break;
        }
    }
}
