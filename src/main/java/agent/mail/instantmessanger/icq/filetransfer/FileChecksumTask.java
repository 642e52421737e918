/*
 * Computes the checksum of the first part of a file in the background, then passes it to
 * FileTransfer.sendResumeOffer on the UI thread.
 */
package agent.mail.instantmessanger.icq.filetransfer;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

public class FileChecksumTask
  extends AsyncTask
{
  private FileTransfer transfer;
  
  public FileChecksumTask(FileTransfer t)
  {
    this.transfer = t;
  }
  
  private static Long computeChecksum(Object[]... params)
  {
    // execute receives one Object[] holding the File and a Long byte count, and the count is
    // narrowed to int.
    File file = (File)params[0][0];
    int offset = (int)((Long)params[0][1]).longValue();
    
    // This starting value is kept if the file is missing or unreadable.
    long checksum = 4294901760L;
    try
    {
      checksum = Checksum.checksum(file, offset);
    }
    catch (IOException e) {}
    return new Long(checksum);
  }
  
  protected Object doInBackground(Object... params)
  {
    return computeChecksum((Object[][])params);
  }
  
  protected void onPostExecute(Object result)
  {
    Long checksum = (Long)result;
    this.transfer.sendResumeOffer(checksum.longValue());
  }
}
