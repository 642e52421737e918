package agent.mail.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends FilterInputStream {
  public boolean enabled;

  private KeyStream keyStream;

  public DecryptingInputStream(InputStream in, byte[] keyData) {
    super(in);
    enabled = false;
    keyStream = new KeyStream(KeyHash.hash(keyData));
  }

  @Override
  public final int read(byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  @Override
  public final int read(byte[] buffer, int off, int len) throws IOException {
    int nb = in.read(buffer, off, len);
    if (nb != -1) {
      if (enabled) {
        byte[] keyBytes = new byte[nb];
        keyStream.nextBytes(keyBytes);
        for (int i = 0; i < nb; i ++) {
          buffer[off + i] ^= keyBytes[i];
        }
      }
      return nb;
    }
    return -1;
  }

  @Override
  public final int read() throws IOException {
    byte[] buffer = new byte[1];
    if (read(buffer, 0, 1) != -1) {
      return buffer[0] & 0xff;
    }
    else {
      return -1;
    }
  }
}
