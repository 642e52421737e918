/*
 * Computes a 32-bit file checksum whose state is a 16-bit value held in the upper half of a long.
 * update subtracts each byte from that value with end-around borrow, weighting the byte by 256
 * when it sits at an even file position, then folds the result back into 16 bits. Both checksum
 * methods read the file in chunks of up to 4096 bytes. They thread the running value through
 * update and pass the parity of the chunk's file position, so byte pairing stays aligned across
 * chunks.
 */
package agent.mail.instantmessanger.icq.filetransfer;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Checksum
{
  /**
   * Only the upper 16 bits of sum carry state, and the low 16 bits of the result are always zero.
   * Trace from the callers' starting value with bytes 0x01 0x02 at an even offset: the state
   * starts at 65535, minus 256 then minus 2 gives 65277, folding leaves 65277, and the return
   * value is 65277 shifted left by 16, which is 4277993472.
   */
  private static long update(byte[] data, int count, long sum, int offset)
  {
    long sum16 = sum >> 16 & 0xFFFF;
    // An odd offset shifts the loop index by one, so the chunk's first byte counts as the low byte
    // of a word begun in the previous chunk. count grows by one so the same number of bytes is
    // still read.
    if (offset > 0)
    {
      count++;
      offset = 1;
    }
    else
    {
      offset = 0;
    }
    for (int i = offset; i < count; i++)
    {
      long val1 = (data[(i - offset)] & 0xFF) << 8;
      if ((i & 0x1) > 0) {
        val1 = data[(i - offset)] & 0xFF;
      }
      long prev = sum16;
      // When val1 exceeds the state, the difference wraps within 32 bits and the decrement below
      // takes the borrow.
      if (prev < val1)
      {
        sum16 = 4294967295L - (val1 - prev + 1L);
      }
      else
      {
        sum16 = prev - val1;
      }
      if (sum16 > prev) {
        if (sum16 == 0L) {
          sum16 = 4294967295L;
        } else {
          sum16 -= 1L;
        }
      }
      if (val1 < 0L) {
        Log.e("checksum", "val < 0");
      }
      if (sum16 < 0L) {
        Log.e("checksum", "checksum < 0");
      }
    }
    // Two folds add the high half into the low half, so a carry produced by a wrap is absorbed
    // back into 16 bits.
    long low = 0xFFFF & sum16;
    long high = sum16 >> 16;
    long folded;
    if (4294967295L - low >= high) {
      folded = low + high;
    } else {
      folded = high - (4294967295L - low);
    }
    low = 0xFFFF & folded;
    high = folded >> 16;
    if (4294967295L - low >= high) {
      folded = high + low;
    } else {
      folded = high - (4294967295L - low);
    }
    return folded << 16 & 0xFFFFFFFFL;
  }
  
  public static long checksum(File file)
    throws IOException
  {
    if (!file.exists()) {
      throw new IOException();
    }
    FileInputStream fStream = new FileInputStream(file);
    long checksum;
    try
    {
      byte[] data = new byte[4096];
      int offset = 0;
      int count = (int)file.length();
      int read = 0;
      // Starting value; a zero-length file returns it unchanged.
      checksum = 4294901760L;
      while ((offset < count) && (read != -1))
      {
        int needToRead = count - offset;
        if (needToRead >= 4096) {
          needToRead = 4096;
        }
        // At end of file read returns -1. update then runs no iterations and returns the same sum,
        // and the loop stops.
        read = fStream.read(data, 0, needToRead);
        checksum = update(data, read, checksum, offset & 0x1);
        offset += read;
      }
    }
    finally
    {
      fStream.close();
    }
    
    return checksum;
  }
  
  /**
   * Same as checksum(File) but covers only the first length bytes, which FileChecksumTask uses for
   * a resume offer. A length beyond the file's end stops at end of file.
   */
  public static long checksum(File file, int length)
    throws IOException
  {
    if (!file.exists()) {
      throw new IOException();
    }
    FileInputStream fStream = new FileInputStream(file);
    long checksum;
    try
    {
      byte[] data = new byte[4096];
      int offset = 0;
      int read = 0;
      checksum = 4294901760L;
      while ((offset < length) && (read != -1))
      {
        int needToRead = length - offset;
        if (needToRead >= 4096) {
          needToRead = 4096;
        }
        read = fStream.read(data, 0, needToRead);
        checksum = update(data, read, checksum, offset & 0x1);
        offset += read;
      }
    }
    finally
    {
      fStream.close();
    }
    
    return checksum;
  }
}
