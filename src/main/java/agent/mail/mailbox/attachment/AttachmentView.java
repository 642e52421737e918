/*
 * Draws one row of the attachment list as a custom View. The constructor picks an icon bitmap from
 * the attachment's content type. onMeasure calls layoutFor, which sets the icon rectangle, the
 * ellipsized name and the text coordinates for the current width. onDraw then paints the row from
 * those values, so a measure pass must come before drawing. All sizes are in dp scaled by the
 * screen density, and the row height is fixed.
 */
package agent.mail.mailbox.attachment;

import agent.mail.R;
import agent.mail.mailbox.MailboxItemStyles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

/**
 * Отображалка элемента списка приложений
 *
 */
public class AttachmentView extends View {

	/**
	 * Pixels per dp; each dp value is multiplied by it and rounded by adding 0.5f before
	 * truncation.
	 */
	private final float density;
	
	private MailboxItemStyles config;
	
	private Bitmap iconBitmap; //иконка приложения
	private String partId;
	private Rect iconRect; //размер иконки приложения
	private String fileName; //имя файла
	private String sizeText; //размер файла
	private String displayName; //имя файла для отображения на экране
	private int nameX, nameY, sizeX, sizeY; //координаты для отображения имени и размера файла

	public AttachmentView(Context context, MailboxItemStyles c, AttachmentInfo ai) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		config = c;
		iconRect = new Rect();
		iconBitmap = null;
		partId = ai.getPartId();
		fileName = ai.getFileNameShow();
		// The raw size string with a kB suffix appended, for example "12" shown as "12 кБ".
		sizeText = new StringBuffer(ai.getFileSize()).append(" кБ").toString();
		if (lastWidth != 0){
			int w = lastWidth,
				h = lastHeight;
			layoutFor(w);
		}
		
		//выбрать иконку по типу содержимого
		
		Resources res = getResources();
		String content_type = ai.getContentType();
		// Falls back to the generic file icon when the content type is null or matches no rule
		// below.
		int res_id = R.drawable.mailbox_attach_file_type_ordinary;
		
		if (content_type != null){
			
			// The checks run in order and the first match wins, so a type matching several
			// substrings gets the earlier icon.
			if (content_type.contains("msword"))
				res_id = R.drawable.mailbox_attach_file_type_word;
			else{
				if (content_type.contains("vnd.ms-excel") || content_type.contains("msexcel") || content_type.contains("x-msexcel") || content_type.contains("x-ms-excel"))
					res_id = R.drawable.mailbox_attach_file_type_exel;
				else{
					if (content_type.contains("audio") || content_type.contains("music") || content_type.contains("video"))
						res_id = R.drawable.mailbox_attach_file_type_music;
					else{
						// A file whose name contains .jpg, .jpeg, .png or .bmp gets the picture
						// icon whatever its content type. The name test is case-sensitive.
						if (content_type.contains("image") ||
							fileName != null &&
							(fileName.contains(".jpg") ||
							 fileName.contains(".jpeg") ||
							 fileName.contains(".png") ||
							 fileName.contains(".bmp")))
							res_id = R.drawable.mailbox_attach_file_type_pic;
						else{
							if (content_type.contains("pdf"))
								res_id = R.drawable.mailbox_attach_file_type_pdf;
							else{
								if (content_type.contains("text/plain"))
									res_id = R.drawable.mailbox_attach_file_type_txt;
								else{
									if (content_type.contains("vnd.ms-powerpoint") || content_type.contains("mspowerpoint") || content_type.contains("ms-powerpoint") || content_type.contains("powerpoint") || content_type.contains("x-powerpoint"))
										res_id = R.drawable.mailbox_attach_file_type_ppt;
									else{
										if (content_type.contains("zip") || content_type.contains("x-gzip"))
											res_id = R.drawable.mailbox_attach_file_type_zip;
									}
								}
							}
						}
					}
				}
			}			
		}
		
		iconBitmap = BitmapFactory.decodeResource(res, res_id);
	}
	
	@Override
	protected void onMeasure(int w, int h) {
		// Width comes from the parent's spec, and height is always the fixed row height, ignoring
		// h.
		layoutFor(w);
		setMeasuredDimension(MeasureSpec.getSize(w), getRowHeight());
		
		// These store the raw MeasureSpec values, not pixel sizes.
		lastWidth = w;
		lastHeight = h;
	}
	
	/**
	 * Перемещение элементов для включения условий ширины списка
	 * @param w - ширина списка
	 */
	private void layoutFor(int w){
		w = MeasureSpec.getSize(w);
		int h = getRowHeight();
		
		//инициализируем позиции
		iconRect.top = (int)(8 * density + 0.5f);
		iconRect.bottom = iconRect.top + (int)(40 * density + 0.5f);
		iconRect.left = 0;
		iconRect.right = (int)(40 * density + 0.5f);
		
		int leftx = (int)(40 * density + 0.5f);
		int right_pad = (int)(5 * density + 0.5f);
		
		// Space left for the name after the 40dp icon column and 5dp right padding. At density 2
		// and width 720, this is 720 - 80 - 10 = 630 px.
		int title_width = w - leftx - right_pad;
		// Cuts the middle of the name, so its start and extension stay visible.
		displayName = (String) TextUtils.ellipsize(fileName != null ? fileName : "",
												   config.subjectReadPaint,
												   title_width,
												   TextUtils.TruncateAt.MIDDLE); //многоточие посередине				
		nameX = (int)(40 * density + 0.5f);
		nameY = (int)(25 * density + 0.5f);
		sizeX = (int)(40 * density + 0.5f);
		// Places the size baseline 13dp above the bottom. At density 2 that is 112 - 26 = 86 px.
		sizeY = h - (int)(13 * density + 0.5f);
	}
	
	private int getRowHeight(){
		return (int)(56 * density + 0.5f);
	}
	
	/**
	 * Последние параметры, переданные в onMeasure
	 */
	private int lastWidth, lastHeight;
	
	@Override
	protected void onDraw(Canvas c) {
		int w = getWidth(),
			h = getHeight();
		// The white fill is drawn first, and everything after it paints over it.
		c.drawRect(0, 0, w, h, config.whitePaint);
		if (iconBitmap != null)
			c.drawBitmap(iconBitmap, null, iconRect, config.bitmapPaint);
		if (displayName != null)
			c.drawText(displayName, nameX, nameY, config.subjectReadPaint);
		if (sizeText != null)
			c.drawText(sizeText, sizeX, sizeY, config.timeReadDetailPaint);
		// The separator is drawn 2 px above the bottom edge of the row.
		c.drawLine(0, h - 2, w, h - 2, config.separatorPaint);
	}
	
	public final String getPartId(){
		return partId;
	}
}
