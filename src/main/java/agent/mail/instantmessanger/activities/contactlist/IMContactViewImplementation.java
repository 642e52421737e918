package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

/**
 * A contact's row in the contact list, the search results, the visibility lists and a chat's header:
 * status icon, name, status text, and optionally the photo, the client icon and the unread-message icon.
 */
public class IMContactViewImplementation extends ContactListEntry {

	protected ContactListStyle style;
	protected Bitmap avatar;
	protected Bitmap statusIcon;
	protected Bitmap extraStatusIcon;
	protected Bitmap clientIcon;
	protected Bitmap messageIcon;
	protected String title;
	protected String subtitle;
	protected boolean hasUnread;
	protected boolean typing;
	protected boolean simpleMode;
	protected boolean showPhoto;
	protected boolean showClientIcon;
	protected boolean header;
	protected boolean ignored;
	private boolean unreadHidden;
	private float density;
	private String titleLine;
	private String subtitleLine;
	private int viewWidth, viewHeight;

	public IMContactViewImplementation(Contact contact, int size, ContactListStyle style, boolean showPhoto,
			boolean showClientIcon, boolean selected, boolean header) {
		super(contact, size, selected);
		this.style = style;
		this.showPhoto = showPhoto;
		this.showClientIcon = showClientIcon;
		this.header = header;
		density = AgentRuntime.appContext.getResources().getDisplayMetrics().density;
	}

	public void bind(Bitmap avatar, Bitmap statusIcon, Bitmap extraStatusIcon, Bitmap clientIcon, Contact contact,
			String statusText, boolean typing, boolean showPhoto) {
		this.contact = contact;
		this.avatar = avatar;
		this.statusIcon = statusIcon;
		this.extraStatusIcon = extraStatusIcon;
		this.clientIcon = clientIcon;
		this.title = contact.getTitle();
		this.subtitle = statusText;
		this.typing = typing;
		this.showPhoto = showPhoto;
		this.hasUnread = contact.hasUnread();
		updateLayout();
	}

	public final void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
		invalidate();
	}

	public final void setPhoto(Bitmap photo) {
		showPhoto = photo != null;
		setAvatar(photo);
	}

	public final void setIgnored(boolean ignored) {
		this.ignored = ignored;
		invalidate();
	}

	/** Shows the typing mark. */
	public final void setActive() {
		typing = true;
		invalidate();
	}

	public final void setInactive() {
		typing = false;
		invalidate();
	}

	public final boolean hasUnread() {
		return hasUnread;
	}

	/** The unread-message icon blinks: shown and hidden in turn. */
	public final void showUnreadIcon() {
		unreadHidden = false;
		invalidate();
	}

	public final void hideUnreadIcon() {
		unreadHidden = true;
		invalidate();
	}

	public final String getContactId() {
		return contact.getId();
	}

	public final int getContactType() {
		return contact.getFlags();
	}

	public final int getItemType() {
		return getViewType();
	}

	@Override
	public final int getViewType() {
		return 1;
	}

	@Override
	public final void setLevel(int level) {
		messageIcon = level > 0 ? BitmapFactory.decodeResource(getResources(), level) : null;
		invalidate();
	}

	@Override
	public final void setIcon(Bitmap b) {
		statusIcon = b;
		invalidate();
	}

	@Override
	public final void expand() {
		simpleMode = false;
		updateLayout();
	}

	@Override
	public final void collapse() {
		simpleMode = true;
		updateLayout();
	}

	@Override
	public final void select() {
		selected = true;
		invalidate();
	}

	@Override
	public final void deselect() {
		selected = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rows = simpleMode || TextUtils.isEmpty(subtitle) ? 1 : 2;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) ((mode + 16 * rows) * density + 0.5f));
		updateLayout();
	}

	protected void updateLayout() {
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		float textWidth = viewWidth - 2 * style.margin - iconWidth(statusIcon) - (showPhoto ? style.avatarSize : 0)
				- iconWidth(clientIcon) - iconWidth(messageIcon);
		if (textWidth < 0) textWidth = 0;
		titleLine = title == null ? "" : TextUtils.ellipsize(title, style.nameTextPaint, textWidth, TextUtils.TruncateAt.END).toString();
		subtitleLine = simpleMode || subtitle == null ? "" : TextUtils.ellipsize(subtitle, style.statusTextPaint, textWidth, TextUtils.TruncateAt.END).toString();
		invalidate();
	}

	private static int iconWidth(Bitmap b) {
		return b == null ? 0 : b.getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = style.margin;
		Bitmap icon = typing ? style.typingBitmap : statusIcon;
		if (icon != null) {
			canvas.drawBitmap(icon, x, (viewHeight - icon.getHeight()) / 2f, null);
			x += icon.getWidth() + style.margin;
		}
		float baseline = subtitleLine == null || subtitleLine.length() == 0 ? viewHeight / 2f + style.nameTextPaint.getTextSize() / 3
				: viewHeight / 2f - 2 * density;
		canvas.drawText(titleLine == null ? "" : titleLine, x, baseline, style.nameTextPaint);
		if (subtitleLine != null && subtitleLine.length() > 0) {
			canvas.drawText(subtitleLine, x, baseline + style.statusTextPaint.getTextSize() + 2 * density, style.statusTextPaint);
		}
		float right = viewWidth - style.margin;
		if (showPhoto) {
			Bitmap photo = avatar != null ? avatar : style.noPhotoBitmap;
			if (photo != null) {
				right -= style.avatarSize;
				canvas.drawBitmap(Bitmap.createScaledBitmap(photo, style.avatarSize, style.avatarSize, true), right,
						(viewHeight - style.avatarSize) / 2f, style.bitmapPaint);
			}
		}
		Bitmap[] marks = {showClientIcon ? clientIcon : null, extraStatusIcon, hasUnread && !unreadHidden ? messageIcon : null, ignored ? ignoreIcon : null};
		for (Bitmap mark : marks) {
			if (mark != null) {
				right -= mark.getWidth();
				canvas.drawBitmap(mark, right, (viewHeight - mark.getHeight()) / 2f, null);
			}
		}
		if (!header) {
			canvas.drawLine(0, viewHeight - 1, viewWidth, viewHeight - 1, style.bottomLinePaint);
		}
	}
}
