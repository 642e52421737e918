/*
 * A Blowfish-style cipher on 8-byte blocks. expandKey mixes the key into a copy of the fixed
 * 1042-word table, and encryptBlocks and decryptBlocks then run 16 Feistel rounds in place over
 * each whole block of a byte array. encrypt is the string entry point: it zero-pads the text's
 * default-charset bytes and returns the ciphertext as hex. Each public call rebuilds the schedule
 * from the key, so nothing is kept between calls.
 */
package agent.mail.mailbox.crypto;

import agent.mail.util.BlowfishTables;
import agent.mail.util.MiscUtils;

public class Blowfish {
	/**
	 * Example: a 13-byte text gets 3 zero bytes and becomes two blocks, while an empty text
	 * encrypts nothing. An empty key makes expandKey compute pos % 0, which throws
	 * ArithmeticException.
	 */
	static public final String encrypt(String key, String text) {
		byte alkey[] = key.getBytes();

		byte adata[] = text.getBytes();
		int datalen = adata.length;

		// zero-pad the data to a whole number of 8-byte blocks
		if ((datalen % 8) != 0) {
			int appendLength = 8 - datalen % 8;
			byte new_adata[] = new byte[datalen + appendLength];
			System.arraycopy(adata, 0, new_adata, 0, datalen);
			adata = new_adata;
		}
		encryptBlocks(expandKey(alkey, alkey.length), adata, adata.length);

		return MiscUtils.toHex(adata);
	}

	// S-boxes occupy indexes 0..1023, the P-array follows at 1024..1041
	static private final int[] expandKey(byte[] K, int key_len) {
		int[] sbox_table = new int[1042];
		System.arraycopy(BlowfishTables.initialTable, 0, sbox_table, 0,
				1042);

		int k;
		int pos = 0, data = 0;
		// Key bytes are read cyclically and packed big-endian into the 18 P words. With a 5-byte
		// key, P[0] takes bytes 0..3 and P[1] takes bytes 4, 0, 1, 2.
		for (int i = 0; i < 18; ++i) {
			data = 0;
			byte ux;
			for (k = 0; k < 4; ++k) {
				ux = K[pos % key_len];
				data = ((data << 8) | (0x000000FF & ux));
				++pos;
			}
			sbox_table[i + 1024] ^= data;

		}
		byte[] _data = new byte[8];
		// One all-zero block is encrypted again and again with the table being built. Each result
		// replaces the next two P entries and then the S-box entries, so every step uses the
		// entries just replaced: 9 plus 512 encryptions.
		for (int i = 0; i < 18; i += 2) {
			encryptBlocks(sbox_table, _data, _data.length);
			sbox_table[i + 1024] = readWord(
					_data, 0);
			sbox_table[i + 1024 + 1] = 
					readWord(_data, 4);
		}
		for (int i = 0; i < 4; ++i)
			for (int j = 0; j < 256; j += 2) {
				encryptBlocks(sbox_table, _data, _data.length);
				sbox_table[(i << 8) + j] = readWord(_data, 0);
				sbox_table[(i << 8) + j + 1] = readWord(_data, 4);
			}
		return sbox_table;
	}

	static private final int feistel(int[] sbox_table, int data) {
		// Each input byte picks from one of four 256-entry S-boxes, and >>> keeps the top-byte
		// index non-negative. Since + binds tighter than ^, the result is ((h1 + h2) ^ h3) + h4.
		int h1 = sbox_table[(data >>> 24)];
		int h2 = sbox_table[((data >> 16) & 0x000000FF)
				+ 256];
		int h3 = sbox_table[((data >> 8) & 0x000000FF)
				+ (256 * 2)];
		int h4 = sbox_table[(data & 0x000000FF)
				+ (256 * 3)];

		return (h1 + h2 ^ h3) + h4;
	}

	// little-endian 32-bit word
	static private final int readWord(byte[] M, int startIndex) {
		// The top byte needs no mask because its sign-extended bits are shifted out.
		int res = M[startIndex + 3] << 24;
		res |= ((0x000000FF & M[startIndex + 2]) << 16);
		res |= ((0x000000FF & M[startIndex + 1]) << 8);
		res |= (0x000000FF & M[startIndex]);
		return res;
	}

	static private final void writeWord(int res, byte[] M, int startIndex) {
		M[startIndex] = (byte) res;
		M[startIndex + 1] = (byte) (res >> 8);
		M[startIndex + 2] = (byte) (res >> 16);
		M[startIndex + 3] = (byte) (res >> 24);
	}

	public static final void decryptBlocks(byte[] key, int key_len,
			byte[] data, int data_len) {
		int[] sbox_table = expandKey(key, key_len);
		int currIndex;
		int data_l;
		int data_r;
		int _result;
		int blocks_count = data_len >> 3;
		for (int i = 0; i < blocks_count; ++i) {
			currIndex = i << 3;
			data_l = readWord(data, currIndex);
			data_r = readWord(data, currIndex + 4);

			// P-array entries are applied in reverse order
			int x = 17;
			while (--x > 0) {

				_result = data_l ^ sbox_table[x + 1025];
				data_l = data_r ^ feistel(sbox_table, _result);
				data_r = _result;
			}
			_result = data_l ^ sbox_table[1025];
			data_l = data_r ^ sbox_table[1024];
			data_r = _result;

			writeWord(data_l, data, currIndex);
			writeWord(data_r, data, currIndex + 4);
		}
	}

	/**
	 * Only the first key_len bytes of key are used, read cyclically, so key_len must be positive.
	 */
	public static final void encryptBlocks(byte[] key, int key_len,
			byte[] data, int data_len) {
		encryptBlocks(expandKey(key, key_len), data, data_len);
	}

	private static final void encryptBlocks(int[] sbox_table,
			byte[] data, int data_len) {
		int data_l;
		int data_r;
		int _result;
		int block_offset;
		// Only whole blocks are processed: with data_len 20, the last 4 bytes stay as they were.
		int block_count = data_len >> 3;
		for (int block_num = 0; block_num < block_count; ++block_num) {
			block_offset = (block_num << 3);
			data_l = readWord(data, block_offset);
			data_r = readWord(data, block_offset + 4);
			int x = 0;
			while (x < 16) {

				_result = data_l ^ sbox_table[x + 1024];
				data_l = data_r ^ feistel(sbox_table, _result);
				data_r = _result;
				++x;
			}
			// After the rounds, P[16] and P[17] are folded in and the halves swapped back, undoing
			// the 16th round's swap.
			_result = data_l ^ sbox_table[1040];
			data_l = data_r ^ sbox_table[1041];
			data_r = _result;

			writeWord(data_l, data, block_offset);
			writeWord(data_r, data, block_offset + 4);
		}

	}
}
