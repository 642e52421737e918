package agent.mail.fragments.tabcontrol.accordionview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

/**
 * One tab of a TabHostView, which measures it and draws it at its place.
 */
public abstract class TabView {

	protected final TabHostView host;
	protected final float density;
	protected final Activity activity;
	private final int textSize;
		private static Paint titlePaint;
	private static Paint subtitlePaint;

	protected TabView(TabHostView host, int textSize, int baseSize, float density, boolean equalWidth, Activity activity) {
		this.host = host;
		this.textSize = textSize;
		this.density = density;
				this.activity = activity;
		if (titlePaint == null) {
			titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			titlePaint.setColor(0xff000000);
			subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			subtitlePaint.setColor(0x7f000000);
		}
	}

	/** The width this tab takes in its host. */
	public final int getTabWidth() {
		int count = host.getTabCount();
		return count == 0 ? 0 : host.getWidth() / count;
	}

	/** The height of the tab strip. */
	public final int getBaseWidth() {
		return host.getHeight();
	}

	public abstract void draw(Canvas canvas, float offsetX);

	/** Draws an icon with a title and, under it, a smaller subtitle. */
	protected final void drawContent(Canvas canvas, float offsetX, Bitmap icon, String title, String subtitle) {
		int width = getTabWidth();
		int height = getBaseWidth();
		int margin = (int) (6 * density + 0.5f);
		canvas.save();
		canvas.translate(offsetX, 0);
		canvas.clipRect(0, 0, width, height);
		int x = margin;
		if (icon != null) {
			int size = height - 2 * margin;
			canvas.drawBitmap(icon, null, new Rect(x, margin, x + size, margin + size), null);
			x += size + margin;
		}
		float titleSize = (textSize > 32 ? 16 : 14) * density;
		titlePaint.setTextSize(titleSize);
		subtitlePaint.setTextSize(titleSize * 0.8f);
		boolean twoLines = !TextUtils.isEmpty(subtitle);
		float titleY = twoLines ? height / 2f - 2 * density : (height + titleSize) / 2f;
		if (title != null) {
			canvas.drawText(TextUtils.ellipsize(title, new android.text.TextPaint(titlePaint), width - x - margin,
					TextUtils.TruncateAt.END).toString(), x, titleY, titlePaint);
		}
		if (twoLines) {
			canvas.drawText(TextUtils.ellipsize(subtitle, new android.text.TextPaint(subtitlePaint), width - x - margin,
					TextUtils.TruncateAt.END).toString(), x, titleY + subtitlePaint.getTextSize() + 2 * density, subtitlePaint);
		}
		canvas.restore();
	}
}
