/*
 * Reads and writes the address book as a flat binary record stream and finds the per-account file
 * that holds it. The format is an int count, then for each contact the address, name and label as
 * modified UTF-8 strings and the contact id as an int. readContacts must read fields in exactly
 * the order writeContacts writes them.
 */
package agent.mail.mailbox.addressbook;

import agent.mail.mailbox.MailBoxManager;
import agent.mail.util.Md5;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * note: don't instantiate me, I'm meant for static use only!.
 */
public class AddressbookFiles
{

   public static final void writeContacts(Vector items,
                                          DataOutputStream out)
          throws IOException
   {
      // A null Vector is stored as count 0, so it reads back as an empty Vector, not null.
      out.writeInt(items == null ? 0 : items.size());

      if (items == null)
         return;

      Enumeration elements = items.elements();

      while (elements.hasMoreElements())
      {
         ContactEntry entry = (ContactEntry) elements.nextElement();

         String str = entry.address;
         // Null fields are written as empty strings, so a round trip does not keep nulls.
         str = (str == null ? "" : str);

         out.writeUTF(str);

         str = entry.name;
         str = (str == null ? "" : str);

         out.writeUTF(str);

         str = entry.label;
         str = (str == null ? "" : str);

         out.writeUTF(str);

         out.writeInt(entry.getContactId());
      }
   }

   public static final Vector readContacts(DataInputStream in)
          throws IOException
   {
      Vector items = new Vector();

      int size = in.readInt();

      while (size-- > 0)
      {
         String address = in.readUTF();
         String name = in.readUTF();
         String label = in.readUTF();
         int contactId = in.readInt();

         // The constructor takes the name before the address, unlike the stream order.
         ContactEntry entry =
            new ContactEntry(name, address, label, contactId);

         items.addElement(entry);
      }

      return items;
   }

   public static final File getAddressbookFile(MailBoxManager manager)
          throws NoSuchAlgorithmException
   {
      File addrbookFile = null;

      if (manager != null && manager.getAccount() != null)
      {

         File mailBoxDir =
            manager.getDir("mailbox",
                           Context.MODE_PRIVATE);

         // The account directory is named by Md5.digestHex of the login, so each login gets its
         // own file. The method returns null when the manager or its account is missing.
         String accHash = Md5.digestHex(manager.getAccount().getLogin());

         File accountDir = new File(mailBoxDir, accHash);

         if (!accountDir.exists())
            accountDir.mkdir();

         addrbookFile = new File(accountDir, "addressbook");
      }

      return addrbookFile;
   }
}
