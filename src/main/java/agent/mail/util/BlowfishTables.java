package agent.mail.util;

import java.math.BigInteger;

/**
 * The initial Blowfish tables: the fractional hex digits of pi, taken 32 bits at a time. The first 18 words
 * are the P-array and the next 1024 the four S-boxes; this table keeps the S-boxes at 0..1023 and the
 * P-array at 1024..1041.
 */
public final class BlowfishTables {

	public static final int[] initialTable = new int[1042];

	static {
		int words = initialTable.length;
		int bits = 32 * words + 64;
		BigInteger one = BigInteger.ONE.shiftLeft(bits);
		// Machin: pi = 16 atan(1/5) - 4 atan(1/239), in fixed point with 'bits' fraction bits
		BigInteger pi = arctan(5, one).shiftLeft(4).subtract(arctan(239, one).shiftLeft(2));
		BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
		for (int i = 0; i < words; i++) {
			int word = fraction.shiftRight(32 * (words - 1 - i)).intValue();
			initialTable[i < 18 ? 1024 + i : i - 18] = word;
		}
	}

	private BlowfishTables() {
	}

	private static BigInteger arctan(int inverse, BigInteger one) {
		BigInteger x = BigInteger.valueOf(inverse);
		BigInteger x2 = x.multiply(x);
		BigInteger term = one.divide(x);
		BigInteger sum = term;
		for (int n = 1; term.signum() != 0; n++) {
			term = term.divide(x2);
			BigInteger part = term.divide(BigInteger.valueOf(2 * n + 1));
			sum = (n & 1) != 0 ? sum.subtract(part) : sum.add(part);
		}
		return sum;
	}
}
