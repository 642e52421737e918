package agent.mail.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class EncryptingOutputStream extends FilterOutputStream {
  public boolean enabled;

  private KeyStream keyStream;

  public EncryptingOutputStream(OutputStream out, byte[] keyData) {
    super(out);
    enabled = false;
    keyStream = new KeyStream(KeyHash.hash(keyData));
  }

  @Override
  public final void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  @Override
  public final void write(byte buffer[], int off, int len) throws IOException {
    byte[] bytes = new byte[len];
    if (enabled) {
      keyStream.nextBytes(bytes);
      for (int i = 0; i < len; i ++) {
        bytes[i] ^= buffer[off + i];
      }
    }
    else {
      System.arraycopy(buffer, off, bytes, 0, len);
    }
    out.write(bytes) ;
  }

  @Override
  public final void write(int b) throws IOException {
    write(new byte[] { (byte) b }, 0, 1);
  }
}
