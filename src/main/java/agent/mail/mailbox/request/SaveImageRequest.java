/*
 * Downloads an image from the get_save_image endpoint and passes it to the listener as a Bitmap,
 * or reports the failure to onError.
 */
package agent.mail.mailbox.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SaveImageRequest extends BaseRequest {

    public SaveImageRequest(MailRequestListener producer) {
	super(producer);
	StringBuffer sb = new StringBuffer();
	sb.append("https://").append("aj-token.service.example:2041");
	sb.append("/cgi-bin/get_save_image");
	setUrl(sb.toString());
    }

    @Override
    public final void onResult(Exception error, byte[] data) {
	if (error != null || data == null) {
	    callback.onError(getRequestId(), error);
	} else {
	    try {
		// BitmapFactory returns null instead of throwing for bytes it cannot decode, so onImage
		// can receive a null bitmap.
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		callback.onImage(getRequestId(), b);
	    } catch (Exception ex) {
		callback.onError(getRequestId(), ex);
	    }
	}
    }


}
