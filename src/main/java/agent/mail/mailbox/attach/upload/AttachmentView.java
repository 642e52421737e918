package agent.mail.mailbox.attach.upload;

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

import java.io.File;

public class AttachmentView extends View {
    private MailboxItemStyles theme;
    private Rect bounds;
    private Bitmap icon;
    private int measuredHeight;
    private int measuredWidth;
    private final float density;
    private String fileName;
    private String sizeText;
    private String ellipsizedName;
    private int nameX, nameY, sizeX, sizeY;
    private String path;
    
    public AttachmentView(Context context, MailboxItemStyles t, File file) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        theme = t;
        bounds = new Rect();
        icon = null;
        path = file.getAbsolutePath();
        fileName = file.getName();
        sizeText = new StringBuffer(String.valueOf(file.length()/1024)).append(" кБ").toString();
        
        if(measuredWidth != 0){
            layout(measuredWidth);
        }
        setIcon(file);
    }
    
        @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layout(widthMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), itemHeight());
        measuredWidth = widthMeasureSpec;
        measuredHeight = heightMeasureSpec;
    }
        
    private void layout(int widthMeasureSpec){
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = itemHeight();
        bounds.top = (int)(8 * density + 0.5f);
        bounds.bottom = bounds.top + (int)(40 * density + 0.5f);
        bounds.left = 0;
        bounds.right = (int)(40 * density + 0.5f);
        
        int textWidth = width - (int)(40 * density + 0.5f) - (int)(5*density+0.5f);
        ellipsizedName = (String) TextUtils.ellipsize(fileName != null ? fileName : "" , theme.subjectReadPaint, textWidth, TextUtils.TruncateAt.MIDDLE);
        nameX = (int)(40 * density + 0.5f);
        nameY = (int)(25 * density + 0.5f);
        sizeX = (int)(40 * density + 0.5f);
        sizeY = height - (int)(13 * density + 0.5f);
    }
    
        private int itemHeight() {
        return (int)(56 * density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        int width = this.getWidth();
        int height = this.getHeight();
        
        if(icon != null){
            canvas.drawBitmap(icon, null, bounds, theme.bitmapPaint);
        }
        
        if(ellipsizedName != null){
            canvas.drawText(ellipsizedName, nameX, nameY, theme.subjectReadPaint);
        }
        
        if(sizeText != null){
            canvas.drawText(sizeText, sizeX, sizeY, theme.timeReadDetailPaint);
        }
        
        canvas.drawLine(0, height -2, width, height -2, theme.separatorPaint);
        
    }
    
    private void setIcon(File file){
        int resource = R.drawable.mailbox_attach_file_type_ordinary;
        Resources res = getResources();
        
String name = file.getName();

if (name != null) {
        if (name.endsWith(".doc") ||
                name.endsWith(".docx")){
            resource = R.drawable.mailbox_attach_file_type_word;
        }else if(    
                name.endsWith(".xls") ||
                name.endsWith(".xlc") ||
                name.endsWith(".xlw") ||
                name.endsWith(".xlsx")){
            resource = R.drawable.mailbox_attach_file_type_exel;
        }else if(    
                name.endsWith(".mp3") ||
                name.endsWith(".wav") ||
                name.endsWith(".ogg") ||
                name.endsWith(".mid") ||
                name.endsWith(".midi") ||
                name.endsWith(".amr") ||
                name.endsWith(".aac")){
            resource = R.drawable.mailbox_attach_file_type_music;
        }else if(    
                name.endsWith(".png")||
                name.endsWith(".gif")||
                name.endsWith(".jpg") ||
                name.endsWith(".jpeg")||
                name.endsWith(".bmp")){
            resource = R.drawable.mailbox_attach_file_type_pic;
        }else if(    
                name.endsWith(".pdf")){
            resource = R.drawable.mailbox_attach_file_type_pdf;
        }else if(    
                name.endsWith(".txt") ||
                name.endsWith(".xml")){
            resource = R.drawable.mailbox_attach_file_type_txt;
        }else if(    
                name.endsWith(".ppt")){
            resource = R.drawable.mailbox_attach_file_type_ppt;
        }else if(    
                name.endsWith(".zip") ||
                name.endsWith(".rar") ||
                name.endsWith(".gz") ||
                name.endsWith(".jar")){
            resource = R.drawable.mailbox_attach_file_type_zip;
        }
}
        icon = BitmapFactory.decodeResource(res, resource);
   
    }
    
    public final String getPath() {
        return path;
    }
    
}
