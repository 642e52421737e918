package agent.mail.util;

public final class KeyHash {
  static long hash(byte[] keyData) {
    long key = 1671237923811282339L;
    for (int i = 0, n = keyData.length; i < n; i ++) {
      key = (key << 1) ^ keyData[i];
    }
    return key;
  }
}
