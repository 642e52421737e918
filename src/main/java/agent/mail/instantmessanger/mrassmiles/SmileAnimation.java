/*
 * Loads a multi-frame smile animation from a raw resource and tracks which frame is current. The
 * constructor reads a header, then one SmileFrame per frame, then length-prefixed image blobs that
 * are unmasked and decoded into bitmaps; frames refer to those images by index. advanceFrame loops
 * through the frames by elapsed time. The draw methods hand the chosen frame the image array and
 * the animation height so the frame can paint itself on a span's canvas.
 */
package agent.mail.instantmessanger.mrassmiles;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class SmileAnimation {
	private int width;
	private int height;
	private int frameCount;
	private int imageCount;

	private int startFrame;
	private int currentFrame;

	private BitmapDrawable[] images;

	private SmileFrame[] frames;

	/**
	 * With alignment 1, SmileFrame.draw also lifts the drawing by the font descent.
	 */
	private int alignment = 1;

	/**
	 * Zero means no tick has been seen yet, so the first advanceFrame call only records the time.
	 */
	private long lastTime;

	private boolean recycled;

	public SmileAnimation(final Resources res, final int id) throws IOException {
		// load file
		InputStream is = res.openRawResource(id);
		DataInputStream dis = new DataInputStream(is);

		// parse header
		dis.skipBytes(5);
		// Each header field is a single signed byte, so it ranges from -128 to 127 and any stored
		// value above 127 reads as negative.
		width = (int) dis.readByte();
		height = (int) dis.readByte();
		frameCount = dis.readByte();
		imageCount = dis.readByte();
		// startFrame indexes frames directly, so it must be below frameCount.
		startFrame = dis.readByte();

		currentFrame = startFrame;

		frames = new SmileFrame[frameCount];
		for (int i = 0; i < frameCount; ++i) {
			frames[i] = new SmileFrame(dis);
		}

		// load images
		images = new BitmapDrawable[imageCount];

		// BitmapDrawable(Resources, Bitmap) needs API level 4
		boolean v4 = false;
		// Reads Build.VERSION.SDK_INT by reflection. Any failure, including a missing field or a
		// version below 4, leaves v4 false, and the one-argument BitmapDrawable constructor is
		// used instead.
		try {
			Field field = Build.VERSION.class.getDeclaredField("SDK_INT");
			field.setAccessible(true);
			int ver = (Integer) field.get(Build.VERSION.class);
			if (ver < 4)
				throw new Throwable("not supported");
			new SdkProbe();
			v4 = true;
		} catch (Throwable ex) {
		}

		for (int i = 0; i < imageCount; ++i) {
			// Each image length is four bytes in little-endian order; for example, bytes 0x10 0x02
			// 0x00 0x00 give 0x0210, which is 528.
			int len = dis.readByte() & 0xFF;
			len |= (dis.readByte() & 0xFF) << 8;
			len |= (dis.readByte() & 0xFF) << 16;
			len |= (dis.readByte() & 0xFF) << 24;

			byte[] data = new byte[len];
			dis.read(data);
			// Each stored byte is XORed with a fixed mask, so it is flipped back here before
			// BitmapFactory decodes the array.
			for (int j = 0; j < data.length; ++j)
				data[j] ^= 0xAA;
			if (v4) {
				images[i] = new BitmapDrawable(res,
						BitmapFactory
								.decodeByteArray(data, 0, data.length));
			} else {
				images[i] = new BitmapDrawable(
						BitmapFactory
								.decodeByteArray(data, 0, data.length));
			}
		}

		dis.close();
		is.close();
	}

	public final void advanceFrame(final long time) {
		if (lastTime == 0) {
			lastTime = time;
			return;
		}

		SmileFrame current = frames[currentFrame];
		// Duration counts units of 100 ms. A frame with duration 3 stays until more than 300 ms
		// have passed since the last switch, and the index wraps to 0 after the last frame.
		if (time - lastTime > current.getDuration() * 100) {
			++currentFrame;
			if (currentFrame >= frameCount)
				currentFrame = 0;
			lastTime = time;
		}
	}

	public final void drawCurrentFrame(final Canvas g, final float x,
			final int y, final Paint paint) {
		SmileFrame frame = frames[currentFrame];
		frame.draw(g, x, y, paint, height, alignment, images);
	}

	public final void drawStartFrame(final Canvas g, final float x,
			final int y, final Paint paint) {
		SmileFrame frame = frames[startFrame];
		frame.draw(g, x, y, paint, height, alignment, images);
	}

	public final int getHeight() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * Sets recycled and releases every decoded bitmap through Bitmap.recycle.
	 */
	public final void recycle2() {
		recycled = true;
		for (BitmapDrawable i : images) {
			i.getBitmap().recycle();
		}
	}
}
