/*
 * TextView that shows one animation as a smile span over the middle character of a five-character
 * string and advances it when the caller ticks.
 */
package agent.mail.instantmessanger.mrassmiles;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

public class SmilePreviewView extends TextView {
	private SmileAnimation animation;
	private SmileSpan span;

	public SmilePreviewView(final Context context) {
		super(context);
	}

	public final void setAnimation(final SmileAnimation animation) {
		this.animation = animation;
		SpannableString ss;
		ss = new SpannableString("  t  ");
		span = new SmileSpan(animation, this);
		ss.setSpan(span, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(ss);
	}

	/**
	 * span is set only by setAnimation, so setAnimation must run before the first advance call.
	 */
	public final void advance(final long millis) {
		span.advance(millis);
	}
}
