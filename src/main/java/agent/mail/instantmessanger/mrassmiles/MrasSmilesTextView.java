/*
 * TextView that keeps a list of registered smile spans. On each timer tick from the caller it
 * advances every span to the given time. Spans are added one at a time through addSpan and dropped
 * all at once by clearAllSpans.
 */
package agent.mail.instantmessanger.mrassmiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Vector;

public class MrasSmilesTextView extends TextView {
	private Vector mSpans = new Vector();

    public MrasSmilesTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        }

    public MrasSmilesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MrasSmilesTextView(Context context) {
        super(context);
    }

	public void addSpan(SmileSpan span) {
		mSpans.addElement(span);
	}

	/**
	 * The caller supplies the clock value. Each span then steps its animation and invalidates the
	 * area it last drew in its TextView.
	 */
	public void handleTimerTick(long currentTimeMillis) {
		for (Iterator i = mSpans.iterator(); i.hasNext();) {
			((SmileSpan) i.next()).advance(currentTimeMillis);
		}

	}

	public void clearAllSpans() {
		mSpans.removeAllElements();

	}
}
