/*
 * Builds, once per context and theme, the paints, colors, bitmaps, drawables and sizes that
 * contact-list rows read while drawing. Everything is set in the constructor: theme-independent
 * items first, then a switch where theme 1 loads dark-theme resources and any other value loads
 * the default ones, then fixed status colors. The fields are public and mutable, so a row that
 * changes one, as GroupHeaderItem does with the group name text size, changes it for every row
 * sharing this instance.
 */
package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

public class ContactListStyle {

	public Drawable separatorDrawable;
	public Drawable itemSeparatorDrawable;
	public Bitmap noPhotoBitmap;
	public Bitmap typingBitmap;
	public Bitmap audioCallBitmap;
	public Bitmap incomingAvatarBitmap;
	/**
	 * Filled from the theme switch; both gradients get dithering to soften color banding.
	 */
	public GradientDrawable itemGradient;
	public GradientDrawable expandableGradient;
	public Paint bottomLinePaint;
	public Paint topLinePaint;
	public Paint shadowPaint;
	public Paint bitmapPaint;
	
	public int fillColor;
	public int dimColor;
	public int bgColor;
	public int textColor;
	public int dividerColor;
	
	public TextPaint nameTextPaint;
	public TextPaint statusTextPaint;
	public TextPaint micropostTextPaint;
	public TextPaint groupNameTextPaint;
	public Paint groupPaint;
	public Paint avatarFramePaint;
    
	/**
	 * Pixel sizes read from dimension resources; both theme branches read the same resources.
	 */
	public int avatarSize;
	public int margin;
	public int marginTop;
	/**
	 * Fixed colors set after the switch, identical for every theme.
	 */
	public int onlineColor;
	public int awayColor;
	public int offlineColor;
	public int noColor;
	public int shadowColor;
	public Paint footerDividerPaint;
	public Paint headerDividerPaint;
	
	/**
	 * Copies of the no-photo and phone images whose longer side equals avatarSize.
	 */
	public Bitmap scaledNoPhotoBitmap;
	public Bitmap scaledPhoneBitmap;
	public Bitmap multichatBitmap;
	public Bitmap multichatOfflineBitmap;
	
	public ContactListStyle(Context context, int theme) {
		
		Resources r = context.getResources();
	    
		// Colors are ARGB ints with alpha in the top byte, so 0xcc in bgColor keeps the background
		// partly transparent while noColor is fully opaque.
		bgColor = 0xccffffff;
		noColor = 0xffffffff;
		dividerColor = 0xe5ffffff;
	    
		noPhotoBitmap     = BitmapFactory.decodeResource(r, R.drawable.nophoto_dark_theme);
		typingBitmap      = BitmapFactory.decodeResource(r, R.drawable.im_contact_status_typing);
		audioCallBitmap   = BitmapFactory.decodeResource(r, R.drawable.audiocall_active);
		separatorDrawable = context.getResources().getDrawable(R.drawable.tab_view_separator);
		incomingAvatarBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_message_incoming_ava);
		itemSeparatorDrawable = context.getResources().getDrawable(R.drawable.contact_list_items_separator);
		// The cast needs the resource to inflate to a GradientDrawable, otherwise construction
		// fails with ClassCastException.
		expandableGradient  = (GradientDrawable)context.getResources().getDrawable(R.drawable.contact_list_item_expandable_gradient);
	    expandableGradient.setDither(true);
	    
	    // Three one-pixel stroke paints for horizontal lines; GroupHeaderItem draws its top and
	    // bottom edges with topLinePaint and bottomLinePaint.
	    bottomLinePaint = new Paint();
	    bottomLinePaint.setStyle(Paint.Style.STROKE);
	    bottomLinePaint.setColor(0x19ffffff);
	    bottomLinePaint.setStrokeWidth(1);
	    
	    topLinePaint = new Paint();
	    topLinePaint.setStyle(Paint.Style.STROKE);
	    topLinePaint.setColor(0x3fffffff);
	    topLinePaint.setStrokeWidth(1);
	    
	    shadowPaint = new Paint();
	    shadowPaint.setStyle(Paint.Style.STROKE);
	    shadowPaint.setColor(0x7f000000);
	    shadowPaint.setStrokeWidth(1);
	    
	    // Only theme 1 picks the dark-theme resources; 0 and every other value fall to default.
	    // Both branches assign the same set of fields, so none of them stays null whichever theme
	    // is passed.
	    switch(theme) {
			case 1: {
		    	nameTextPaint = new TextPaint();
			    nameTextPaint.setColor(r.getColor(R.color.contact_list_contact_name_text_dark_theme));
			    nameTextPaint.setAntiAlias(true);
			    nameTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_name));
			    statusTextPaint = new TextPaint();
			    statusTextPaint.setColor(r.getColor(R.color.contact_list_contact_status_text_dark_theme));
			    statusTextPaint.setAntiAlias(true);
			    statusTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_status));
			    micropostTextPaint = new TextPaint();
			    micropostTextPaint.setColor(r.getColor(R.color.contact_list_contact_micropost_text_dark_theme));
			    micropostTextPaint.setAntiAlias(true);
			    micropostTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_micropost));
			    avatarFramePaint = new Paint();
			    avatarFramePaint.setColor(r.getColor(R.color.contact_list_contact_avatar_frame_dark_theme));
			    // Stroke style makes the avatar frame an outline rather than a filled box.
			    avatarFramePaint.setStyle(Paint.Style.STROKE);
			    
			    avatarSize = r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_avatarsize);
			    margin     = r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_marginvalue);
			    marginTop  = r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_margintopvalue);
			    
			    footerDividerPaint = new Paint();
			    footerDividerPaint.setStyle(Paint.Style.STROKE);
			    footerDividerPaint.setColor(r.getColor(R.color.contact_list_contact_item_divider_footer_dark_theme));
			    // Header and footer divider widths both come from the same dimension resource, in
			    // pixels.
			    footerDividerPaint.setStrokeWidth(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight)); 
			    
			    headerDividerPaint = new Paint();
			    headerDividerPaint.setStyle(Paint.Style.STROKE);
			    headerDividerPaint.setColor(r.getColor(R.color.contact_list_contact_item_divider_header_dark_theme));
			    headerDividerPaint.setStrokeWidth(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight)); 
			    
			    groupNameTextPaint = new TextPaint();
			    groupNameTextPaint.setColor(r.getColor(R.color.contact_list_group_item_name_dark_theme));
			    groupNameTextPaint.setAntiAlias(true);
			    groupNameTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_group_name));
			    
			    groupPaint = new Paint();
			    groupPaint.setColor(r.getColor(R.color.contact_list_group_item_dark_theme));
			    // Fill style makes the group paint cover shapes solidly.
			    groupPaint.setStyle(Paint.Style.FILL);
	    		
			    bitmapPaint = new Paint();
			    // Bitmap filtering smooths images that are drawn at a size other than their own.
			    bitmapPaint.setFilterBitmap(true);
			    
			    Bitmap noPhoto    = BitmapFactory.decodeResource(r, R.drawable.nophoto_dark_theme);
			    int bitmapWidth   = noPhoto.getWidth();
			    int bitmapHeight  = noPhoto.getHeight();
			    int maxDimension  = Math.max(bitmapWidth, bitmapHeight);
			    // The float cast avoids integer division, which would give 0 whenever the image is
			    // larger than avatarSize. With avatarSize 48 and a 96x64 image, scale is 0.5 and
			    // the result is 48x32; a 30x40 image gets scale 1.2 and is enlarged to 36x48.
			    float scale       = avatarSize / (float) maxDimension;
			    // The (int) casts truncate, so a fractional side rounds down.
			    scaledNoPhotoBitmap = Bitmap.createScaledBitmap(noPhoto, (int)(bitmapWidth * scale), (int)(bitmapHeight * scale), true);
	    		
			    Bitmap phoneBitmapSrc  = BitmapFactory.decodeResource(r, R.drawable.phone_contact);
			    bitmapWidth   = phoneBitmapSrc.getWidth();
			    bitmapHeight  = phoneBitmapSrc.getHeight();
			    maxDimension  = Math.max(bitmapWidth, bitmapHeight);
			    // Same longer-side-to-avatarSize scaling as above, applied to the phone image.
			    scale         = avatarSize / (float) maxDimension;
			    scaledPhoneBitmap = Bitmap.createScaledBitmap(phoneBitmapSrc, (int)(bitmapWidth * scale), (int)(bitmapHeight * scale), true);	    		
			    multichatBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_multichat);
			    multichatOfflineBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_multichat_offline);
			    // Dark-theme row gradient; the default branch loads the plain variant.
			    itemGradient = (GradientDrawable)context.getResources().getDrawable(R.drawable.contact_list_item_gradient_dark_theme);	    
			    itemGradient.setDither(true);		    
			    
			    // Opaque white with a half-transparent white dim color, for text and lines on dark
			    // backgrounds.
			    fillColor = 0xffffffff;
			    dimColor = 0x7fffffff;
			    break;
			}
			default: {
		    	nameTextPaint = new TextPaint();
			    nameTextPaint.setColor(r.getColor(R.color.contact_list_contact_name_text));
			    nameTextPaint.setAntiAlias(true);
			    nameTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_name));
			    statusTextPaint = new TextPaint();
			    statusTextPaint.setColor(r.getColor(R.color.contact_list_contact_status_text));
			    statusTextPaint.setAntiAlias(true);
			    statusTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_status));
			    micropostTextPaint = new TextPaint();
			    micropostTextPaint.setColor(r.getColor(R.color.contact_list_contact_micropost_text));
			    micropostTextPaint.setAntiAlias(true);
			    micropostTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_micropost));
			    avatarFramePaint = new Paint();
			    avatarFramePaint.setColor(r.getColor(R.color.contact_list_contact_avatar_frame));
			    avatarFramePaint.setStyle(Paint.Style.STROKE);
			    
			    avatarSize = r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_avatarsize);
			    margin     = r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_marginvalue);
			    marginTop  = r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_margintopvalue);
			    
			    footerDividerPaint = new Paint();
			    footerDividerPaint.setStyle(Paint.Style.STROKE);
			    footerDividerPaint.setColor(r.getColor(R.color.contact_list_contact_item_divider_footer));
			    footerDividerPaint.setStrokeWidth(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight)); 
			    
			    headerDividerPaint = new Paint();
			    headerDividerPaint.setStyle(Paint.Style.STROKE);
			    headerDividerPaint.setColor(r.getColor(R.color.contact_list_contact_item_divider_header));
			    headerDividerPaint.setStrokeWidth(r.getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight)); 
			    
			    groupNameTextPaint = new TextPaint();
			    groupNameTextPaint.setColor(r.getColor(R.color.contact_list_group_item_name));
			    groupNameTextPaint.setAntiAlias(true);
			    groupNameTextPaint.setTextSize(r.getDimensionPixelSize(R.dimen.contact_list_item_group_name));
			    
			    groupPaint = new Paint();
			    groupPaint.setColor(r.getColor(R.color.contact_list_group_item));
			    groupPaint.setStyle(Paint.Style.FILL);
	    		
			    bitmapPaint = new Paint();
			    bitmapPaint.setFilterBitmap(true);
			    
			    Bitmap noPhoto    = BitmapFactory.decodeResource(r, R.drawable.nophoto_dark_theme);
			    int bitmapWidth   = noPhoto.getWidth();
			    int bitmapHeight  = noPhoto.getHeight();
			    int maxDimension  = Math.max(bitmapWidth, bitmapHeight);
			    // Same aspect-preserving scale to avatarSize as the dark-theme branch.
			    float scale       = avatarSize / (float) maxDimension;
			    scaledNoPhotoBitmap = Bitmap.createScaledBitmap(noPhoto, (int)(bitmapWidth * scale), (int)(bitmapHeight * scale), true);
	    		
			    Bitmap phoneBitmapSrc  = BitmapFactory.decodeResource(r, R.drawable.phone_contact);
			    bitmapWidth   = phoneBitmapSrc.getWidth();
			    bitmapHeight  = phoneBitmapSrc.getHeight();
			    maxDimension  = Math.max(bitmapWidth, bitmapHeight);
			    scale         = avatarSize / (float) maxDimension;
			    scaledPhoneBitmap = Bitmap.createScaledBitmap(phoneBitmapSrc, (int)(bitmapWidth * scale), (int)(bitmapHeight * scale), true);	    		
			    multichatBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_multichat);
			    multichatOfflineBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_multichat_offline);
			    itemGradient = (GradientDrawable)context.getResources().getDrawable(R.drawable.contact_list_item_gradient);	    
			    itemGradient.setDither(true);	
			    
			    // Opaque black with a half-transparent black dim color, the default-theme
			    // counterpart of the white values.
			    fillColor = 0xff000000;
			    dimColor = 0x7f000000;
			    break;
			}
	    }
	    
	    // Set after the switch, so every theme ends with the same text, shadow and status colors.
	    textColor = 0xff000000;
	    shadowColor = 0x7f000000;
	    onlineColor = 0xff00a000;
	    awayColor = 0xffe06000;
	    offlineColor = 0xff808080;
	}
}
