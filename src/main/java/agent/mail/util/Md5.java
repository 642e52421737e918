package agent.mail.util;

public abstract class Md5 {
  public final static byte[] digest(byte[] input, int inputLength) {
    int[] m = new int[16];
    int[] state = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
    int[] counts = new int[2];
    byte[] buffer = new byte[64];
    update(input, inputLength, m, state, counts, buffer);
    byte[] bits = new byte[2 * 4];
    wordsToBytes(bits, counts, bits.length);
    byte[] padding = new byte[64];
    padding[0] = (byte) 0x80;
    int index = counts[0] >>> 3 & 0x3f;
    int padLen = (index < 56) ? (56 - index) : (120 - index);
    update(padding, padLen, m, state, counts, buffer);
    update(bits, bits.length, m, state, counts, buffer);
    byte[] digest = new byte[4 * 4];
    wordsToBytes(digest, state, digest.length);
    return digest;
  }

  // Each round step takes (b, c, d, shift, a + m[k] + constant) and returns the new a.
  private final static int roundF(int b, int c, int d, int s, int x) {
    int t = ((~b & d) | (b & c)) + x;
    return ((t >>> (32 - s)) | (t << s)) + b;
  }

  private final static int roundG(int b, int c, int d, int s, int x) {
    int t = ((~d & c) | (b & d)) + x;
    return ((t >>> (32 - s)) | (t << s)) + b;
  }

  private final static int roundH(int b, int c, int d, int s, int x) {
    int t = (b ^ c ^ d) + x;
    return ((t >>> (32 - s)) | (t << s)) + b;
  }

  private final static int roundI(int b, int c, int d, int s, int x) {
    int t = ((~d | b) ^ c) + x;
    return ((t >>> (32 - s)) | (t << s)) + b;
  }

  private final static void update(byte[] input, int inputLength,
      int[] m, int[] state, int[] counts, byte[] buffer) {
    byte[] block = new byte[64];
    int index = counts[0] >>> 3 & 0x3f;
    counts[0] += inputLength << 3;
    if (counts[0] < (inputLength << 3)) {
      counts[1] ++;
    }
    counts[1] += inputLength >>> 29;
    int len = 64 - index;
    int i = 0;
    if (inputLength >= len) {
      System.arraycopy(input, i, buffer, index, len);
      processBlock(buffer, m, state);
      for (i = len; (i + 63) < inputLength; i += 64) {
        System.arraycopy(input, i, block, 0, 64);
        processBlock(block, m, state);
      }
      index = 0;
    }
    System.arraycopy(input, i, buffer, index, inputLength - i);
  }

  private final static void processBlock(byte[] block, int[] m, int[] state) {
    int idx = -1;
    int i = 0;
    do {
      m[i] = 0;
      m[i] |= (block[++idx] & 0xff);
      m[i] |= (block[++idx] & 0xff) << 8;
      m[i] |= (block[++idx] & 0xff) << 16;
      m[i] |= (block[++idx] & 0xff) << 24;
    }
    while (++i < 16);
    int A = state[0];
    int B = state[1];
    int C = state[2];
    int D = state[3];
    int s11 =  7;
    int s12 = 12;
    int s13 = 17;
    int s14 = 22;
    int s21 =  5;
    int s22 =  9;
    int s23 = 14;
    int s24 = 20;
    int s31 =  4;
    int s32 = 11;
    int s33 = 16;
    int s34 = 23;
    int s41 =  6;
    int s42 = 10;
    int s43 = 15;
    int s44 = 21;
    A = roundF(B, C, D, s11, A + m[ 0] - 680876936);
    D = roundF(A, B, C, s12, D + m[ 1] - 389564586);
    C = roundF(D, A, B, s13, C + m[ 2] + 606105819);
    B = roundF(C, D, A, s14, B + m[ 3] - 1044525330);
    A = roundF(B, C, D, s11, A + m[ 4] - 176418897);
    D = roundF(A, B, C, s12, D + m[ 5] + 1200080426);
    C = roundF(D, A, B, s13, C + m[ 6] - 1473231341);
    B = roundF(C, D, A, s14, B + m[ 7] - 45705983);
    A = roundF(B, C, D, s11, A + m[ 8] + 1770035416);
    D = roundF(A, B, C, s12, D + m[ 9] - 1958414417);
    C = roundF(D, A, B, s13, C + m[10] - 42063);
    B = roundF(C, D, A, s14, B + m[11] - 1990404162);
    A = roundF(B, C, D, s11, A + m[12] + 1804603682);
    D = roundF(A, B, C, s12, D + m[13] - 40341101);
    C = roundF(D, A, B, s13, C + m[14] - 1502002290);
    B = roundF(C, D, A, s14, B + m[15] + 1236535329);
    A = roundG(B, C, D, s21, A + m[ 1] - 165796510);
    D = roundG(A, B, C, s22, D + m[ 6] - 1069501632);
    C = roundG(D, A, B, s23, C + m[11] + 643717713);
    B = roundG(C, D, A, s24, B + m[ 0] - 373897302);
    A = roundG(B, C, D, s21, A + m[ 5] - 701558691);
    D = roundG(A, B, C, s22, D + m[10] + 38016083);
    C = roundG(D, A, B, s23, C + m[15] - 660478335);
    B = roundG(C, D, A, s24, B + m[ 4] - 405537848);
    A = roundG(B, C, D, s21, A + m[ 9] + 568446438);
    D = roundG(A, B, C, s22, D + m[14] - 1019803690);
    C = roundG(D, A, B, s23, C + m[ 3] - 187363961);
    B = roundG(C, D, A, s24, B + m[ 8] + 1163531501);
    A = roundG(B, C, D, s21, A + m[13] - 1444681467);
    D = roundG(A, B, C, s22, D + m[ 2] - 51403784);
    C = roundG(D, A, B, s23, C + m[ 7] + 1735328473);
    B = roundG(C, D, A, s24, B + m[12] - 1926607734);
    A = roundH(B, C, D, s31, A + m[ 5] - 378558);
    D = roundH(A, B, C, s32, D + m[ 8] - 2022574463);
    C = roundH(D, A, B, s33, C + m[11] + 1839030562);
    B = roundH(C, D, A, s34, B + m[14] - 35309556);
    A = roundH(B, C, D, s31, A + m[ 1] - 1530992060);
    D = roundH(A, B, C, s32, D + m[ 4] + 1272893353);
    C = roundH(D, A, B, s33, C + m[ 7] - 155497632);
    B = roundH(C, D, A, s34, B + m[10] - 1094730640);
    A = roundH(B, C, D, s31, A + m[13] + 681279174);
    D = roundH(A, B, C, s32, D + m[ 0] - 358537222);
    C = roundH(D, A, B, s33, C + m[ 3] - 722521979);
    B = roundH(C, D, A, s34, B + m[ 6] + 76029189);
    A = roundH(B, C, D, s31, A + m[ 9] - 640364487);
    D = roundH(A, B, C, s32, D + m[12] - 421815835);
    C = roundH(D, A, B, s33, C + m[15] + 530742520);
    B = roundH(C, D, A, s34, B + m[ 2] - 995338651);
    A = roundI(B, C, D, s41, A + m[ 0] - 198630844);
    D = roundI(A, B, C, s42, D + m[ 7] + 1126891415);
    C = roundI(D, A, B, s43, C + m[14] - 1416354905);
    B = roundI(C, D, A, s44, B + m[ 5] - 57434055);
    A = roundI(B, C, D, s41, A + m[12] + 1700485571);
    D = roundI(A, B, C, s42, D + m[ 3] - 1894986606);
    C = roundI(D, A, B, s43, C + m[10] - 1051523);
    B = roundI(C, D, A, s44, B + m[ 1] - 2054922799);
    A = roundI(B, C, D, s41, A + m[ 8] + 1873313359);
    D = roundI(A, B, C, s42, D + m[15] - 30611744);
    C = roundI(D, A, B, s43, C + m[ 6] - 1560198380);
    B = roundI(C, D, A, s44, B + m[13] + 1309151649);
    A = roundI(B, C, D, s41, A + m[ 4] - 145523070);
    D = roundI(A, B, C, s42, D + m[11] - 1120210379);
    C = roundI(D, A, B, s43, C + m[ 2] + 718787259);
    B = roundI(C, D, A, s44, B + m[ 9] - 343485551);
    state[0] += A;
    state[1] += B;
    state[2] += C;
    state[3] += D;
  }

  private static byte[] wordsToBytes(byte[] output, int[] input, int length) {
    int i = 0;
    int i1 = 0;
    while (i < length) {
      output[i] = (byte) (input[i1] & 0xff);
      i ++;
      output[i] = (byte) ((input[i1] >>> 8) & 0xff);
      i ++;
      output[i] = (byte) ((input[i1] >>> 16) & 0xff);
      i ++;
      output[i] = (byte) ((input[i1] >>> 24) & 0xff);
      i ++;
      i1 ++;
    }
    return output;
  }

  public final static byte[] digest(String s) {
    byte[] bytes = s.getBytes();
    return digest(bytes, bytes.length);
  }

  public final static String digestHex(String s) {
    return MiscUtils.toHex(digest(s));
  }
}
