/*
 * Pairs a downloaded bitmap with the Last-Modified header from the same response.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import android.graphics.Bitmap;

class AvatarResult {

    public Bitmap bitmap;
    public String lastModified;

    AvatarResult() {
    }

}
