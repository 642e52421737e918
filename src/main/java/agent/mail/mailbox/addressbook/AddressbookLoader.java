/*
 * Reads the saved address book for the manager's account on a background thread and hands it to
 * the manager on the UI thread. doInBackground only fills the contacts field, and onPostExecute
 * then passes that field to setAddressBook.
 */
package agent.mail.mailbox.addressbook;

import agent.mail.mailbox.MailBoxManager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class AddressbookLoader extends AsyncTask
{

   private MailBoxManager manager;

   private Vector contacts;

   public AddressbookLoader(MailBoxManager manager)
   {
      super();
      this.manager = manager;
   }

   private Void loadContacts()
   {

      try
      {
         File file = AddressbookFiles.getAddressbookFile(manager);
         // When there is no file, or a read error is logged, contacts stays null and
         // setAddressBook receives null.
         if (file != null && file.exists())
         {
            DataInputStream inputStream =
               new DataInputStream(new FileInputStream(file));
            contacts = AddressbookFiles.readContacts(inputStream);
            inputStream.close();
         }
      }
      catch (NoSuchAlgorithmException e)
      {
         Log.e("AddressbookLoader", e.toString() + ": " + e.getMessage());
      }
      catch (IOException e)
      {
         Log.e("AddressbookLoader", e.toString() + ": " + e.getMessage());
      }

      return null;

   }

   /**
    * Parameters are ignored, and the result is always null.
    */
   protected Object doInBackground(Object[] params)
   {
      return loadContacts();
   }

   protected void onPostExecute(Object result)
   {
      manager.setAddressBook(contacts);
      super.onPostExecute((Void) result);
   }

}
