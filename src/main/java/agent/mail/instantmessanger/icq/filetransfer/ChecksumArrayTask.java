/*
 * Computes checksums for a list of files in the background, then hands the array, in file order,
 * to FileTransfer.connectWithOffsets on the UI thread.
 */
package agent.mail.instantmessanger.icq.filetransfer;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

public class ChecksumArrayTask
  extends AsyncTask
{
  private FileTransfer transfer;
  
  public ChecksumArrayTask(FileTransfer t)
  {
    this.transfer = t;
  }
  
  private static long[] computeChecksums(File[]... fileLists)
  {
    // Only the first array passed to execute is used.
    File[] files = fileLists[0];
    int len = files.length;
    long[] checksums = new long[len];
    for (int i = 0; i < len; i++)
    {
      File file = files[i];
      try
      {
        // Preset so that a missing or unreadable file leaves the starting value in its slot
        // instead of zero.
        checksums[i] = 4294901760L;
        checksums[i] = Checksum.checksum(file);
      }
      catch (IOException e) {}
    }
    return checksums;
  }
  
  protected Object doInBackground(Object... params)
  {
    return computeChecksums((File[][])params);
  }
  
  protected void onPostExecute(Object result)
  {
    long[] checksums = (long[])result;
    this.transfer.connectWithOffsets(checksums);
  }
}
