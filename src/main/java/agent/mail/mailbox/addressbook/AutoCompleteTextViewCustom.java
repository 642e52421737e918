package agent.mail.mailbox.addressbook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Extends an autocomplete text view so that a picked suggestion is appended after the last entered delimiter.
 * 
 * 
 */
public class AutoCompleteTextViewCustom extends AutoCompleteTextView {
    public AutoCompleteTextViewCustom(Context context) {
        super(context);
    }

    public AutoCompleteTextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AutoCompleteTextView#replaceText(java.lang.CharSequence)
     */
    @Override
    protected void replaceText(CharSequence text) {
        // If we find sequence of known delimiters, then after them should goes
        // replacing text
        // else put ", " string and put the replacement text after them
        String content = getText().toString();
        String toPickup = text.toString();
        if (content != null && content.length() > 0) {
            int separatorPosition = content.lastIndexOf(','); // $NON-NLS-1$
            if (separatorPosition == -1) { // if not found
                separatorPosition = content.lastIndexOf(';'); // $NON-NLS-1$
            }
            if (separatorPosition != -1) {
                content = content.substring(0, separatorPosition);
                char lastChar = content.trim().length() == 0 ? ',' : content.trim().charAt(content.trim().length() - 1);
                if (lastChar == ',' || lastChar == ';') { // $NON-NLS-1$ $NON-NLS-2$
                    toPickup = new StringBuffer(content).append(text).toString();
                }
                else {
                    toPickup = new StringBuffer(content).append(", ").append(text).toString(); // $NON-NLS-1$
                }
            }
        }
        super.replaceText(toPickup);
    }
}
