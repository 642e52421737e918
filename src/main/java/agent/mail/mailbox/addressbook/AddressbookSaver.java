/*
 * Writes the manager's current address book to the per-account file, replacing any old one, then
 * asks the manager to refresh its callbacks on the UI thread. Errors are logged and swallowed, so
 * the refresh runs even when nothing was written.
 */
package agent.mail.mailbox.addressbook;

import agent.mail.mailbox.MailBoxManager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class AddressbookSaver extends AsyncTask
{

   private MailBoxManager manager;

   public AddressbookSaver(MailBoxManager manager)
   {
      super();
      this.manager = manager;
   }

   private Void saveContacts()
   {

      try
      {
         File file = AddressbookFiles.getAddressbookFile(manager);
         if (file != null)
         {
            // The old file is deleted and created again, so the stream starts from an empty file.
            if (file.exists())
               file.delete();
            file.createNewFile();

            DataOutputStream outputStream =
               new DataOutputStream(new FileOutputStream(file));
            // A null address book is written as count 0.
            AddressbookFiles.writeContacts(manager.getAddressBook(),
                                             outputStream);
            outputStream.close();
         }
      }
      catch (NoSuchAlgorithmException e)
      {
         Log.e("AddressbookSaver", e.toString() + ": " + e.getMessage());
      }
      catch (IOException e)
      {
         Log.e("AddressbookSaver", e.toString() + ": " + e.getMessage());
      }
      return null;
   }

   protected Object doInBackground(Object[] params)
   {
      return saveContacts();
   }

   protected void onPostExecute(Object result)
   {
      manager.notifyCallbacksRefresh();
   }

}
