package agent.mail.util;

import agent.mail.instantmessanger.Contact;

import android.graphics.Bitmap;
import android.os.Message;

public class BitmapMessage {
  private Contact source;
  private Bitmap bitmap;
  public boolean flag;
  public byte[] data;

  public BitmapMessage(Contact source, Bitmap bitmap) {
    this.source = source;
    this.bitmap = bitmap;
  }

  public BitmapMessage(Contact source, Bitmap bitmap, boolean flag) {
    this.source = source;
    this.bitmap = bitmap;
    this.flag = flag;
  }

  public final Message toMessage(int what) {
    Message handlerMessage = new Message();
    handlerMessage.what = what;
    handlerMessage.obj = this;
    return handlerMessage;
  }

  public final Contact getSource() {
    return this.source;
  }

  public final Bitmap getBitmap() {
    return this.bitmap;
  }
}
