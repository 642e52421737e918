/*
 * Background task that writes each account's history to its own file in the app's contactlist
 * directory, then asks the IM service to finish logging out. Each file is built in a .tmp sibling
 * and renamed over the target, so a write that fails midway leaves the previous file in place.
 * Writes hold the SettingsManager class lock, which the other settings save tasks also take, so
 * these tasks do not write at the same time.
 */
package agent.mail.instantmessanger;

import agent.mail.util.EncryptingOutputStream;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

class ContactListSaveTask extends AsyncTask<ArrayList<Account>, Object, Object>
{
	final SettingsManager owner;

	private ContactListSaveTask(SettingsManager settingsmanager)
	{
		super();
		owner = settingsmanager;
	}

	// The byte argument is ignored.
	ContactListSaveTask(SettingsManager settingsmanager, byte b)
	{
		this(settingsmanager);
	}

	protected Object doInBackground(ArrayList aarraylist[])
	{
		// Only the first list passed to execute is used.
		return writeContactFiles((ArrayList[])aarraylist);
	}

	protected void onPostExecute(Object obj)
	{
		// Logout proceeds whether or not saving succeeded; the returned exception is not examined
		// here.
		owner.service.onLogoutRequested();
	}

	protected void onProgressUpdate(Object aobj[])
	{
	}

	private Exception writeContactFiles(ArrayList<Account> list[])
	{
		synchronized(SettingsManager.class)
		{
			Exception exception;
			try
			{
				File f = owner.context.getDir("contactlist", 0);
				Iterator iterator = list[0].iterator();

				while (iterator.hasNext())
				{
					Account contact = (Account)iterator.next();
					File dataFile = new File(f, SettingsManager.buildContactKey(contact));
					File tmpFile = new File(f, dataFile.getName() + ".tmp");

					if (tmpFile.exists())
					{
						tmpFile.delete();
					}

					tmpFile.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
					EncryptingOutputStream encryptingOutputStream = new EncryptingOutputStream(fileOutputStream, SettingsManager.getCipherKey(owner.context));
					DataOutputStream dataOutputStream = new DataOutputStream(encryptingOutputStream);
					// The first int goes through the stream before its enabled flag is set; the
					// int 10 and the history are written after.
					dataOutputStream.writeInt(-267534609);
					encryptingOutputStream.enabled = true;
					dataOutputStream.writeInt(10);
					contact.writeHistory(dataOutputStream);
					dataOutputStream.close();
					encryptingOutputStream.close();
					fileOutputStream.close();

					// The first account whose file cannot be written or renamed stops the loop,
					// and files already replaced for earlier accounts stay as written.
					if (!tmpFile.renameTo(dataFile))
					{
						throw new IOException("Cannot replace " + dataFile.getName());
					}
				}

				exception = null;
			}
			catch (Exception e)
			{
				exception = e;
			}

			return exception;
		}
	}
}
