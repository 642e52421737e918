/*
 * One animation frame read from the stream: a display duration and a list of elements. Each
 * element draws one of the shared images at an offset relative to the animation's top-left corner.
 */
package agent.mail.instantmessanger.mrassmiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.DataInputStream;
import java.io.IOException;

public class SmileFrame {
	private int elementCount;
	private int duration;

	private SmileElement[] elements;

	public SmileFrame(final DataInputStream dis) throws IOException {
		// Reads the element count, the duration, then three bytes per element. The stream must sit
		// exactly at the start of a frame record, because the layout is read positionally.
		elementCount = (int) dis.readByte();
		duration = (int) dis.readByte();
		elements = new SmileElement[elementCount];
		for (int i = 0; i < elementCount; ++i) {
			SmileElement element = new SmileElement();
			element.imageIndex = dis.readByte();
			element.x = dis.readByte();
			element.y = dis.readByte();
			elements[i] = element;
		}
	}

	public final int getDuration() {
		return duration;
	}

	public final void draw(final Canvas g, final float x, final int y,
			final Paint paint, final int animationHeight, final int alignment,
			final BitmapDrawable[] images) {
		// save and restore keep the translate from affecting the rest of the text drawing on this
		// canvas.
		g.save();
		// y is the bottom edge passed in by the span, and subtracting the height gives the top.
		// For example, bottom 40 and height 20 put the top at 20, further reduced by the descent
		// when alignment is 1.
		int renderY = y;
		renderY -= animationHeight;
		if (alignment == 1)
			renderY -= paint.getFontMetricsInt().descent;
		g.translate(x, renderY);
		for (int i = 0; i < elements.length; ++i) {
			SmileElement element = elements[i];
			Drawable image = images[element.imageIndex];
			int right = element.x + image.getIntrinsicWidth();
			int bottom = element.y + image.getIntrinsicHeight();
			image.setBounds(element.x, element.y, right, bottom);
			image.draw(g);
		}
		g.restore();
	}
}
