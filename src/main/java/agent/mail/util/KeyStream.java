package agent.mail.util;

public class KeyStream {
  private long seed;
  private int w;
  private int r;

  public KeyStream(long seed) {
    this.seed = (seed ^ 0x5deece66dL) & ((1L << 48) - 1);
    this.r = 0;
  }

  public final void nextBytes(byte[] byteArray) {
    for (int i = 0, n = byteArray.length; i < n; i ++) {
      if (r == 0) {
        seed = (seed * 0x5deece66dL + 0xb) & ((1L << 48) - 1);
        w = (int) (seed >>> 16);
        r = 4;
      }
      byteArray[i] = (byte) w;
      w >>>= 8;
      r --;
    }
  }
}
