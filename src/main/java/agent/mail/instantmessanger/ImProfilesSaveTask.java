/*
 * Background task that writes all accounts into settings/improfiles, then reports the connection
 * flag given at construction to the IM service through onConnectionChanged. The file holds a
 * header, then the account count, then for each account its writeTo data followed by its saved
 * properties. It is built in a temp file that is renamed over the old one while holding the
 * SettingsManager class lock.
 */
package agent.mail.instantmessanger;

import agent.mail.util.EncryptingOutputStream;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

class ImProfilesSaveTask extends AsyncTask<ArrayList<Account>, Object, Object>
{
	final SettingsManager owner;
	/**
	 * Passed unchanged to onConnectionChanged after the save, whether or not the save succeeded.
	 */
	private boolean active;

	protected Object doInBackground(ArrayList aarraylist[])
	{
		return writeImProfiles((ArrayList[])aarraylist);
	}

	protected void onPostExecute(Object obj)
	{
		owner.service.onConnectionChanged(this.active);
	}

	protected void onProgressUpdate(Object aobj[])
	{
	}

	public ImProfilesSaveTask(SettingsManager settingsmanager, boolean flag)
	{
		super();
		owner = settingsmanager;
		active = flag;
	}

	private Exception writeImProfiles(ArrayList<Account> list[])
	{
		synchronized(SettingsManager.class)
		{
			Exception exception;
			try
			{
				File f = owner.context.getDir("settings", 0);
				File dataFile = new File(f, "improfiles");
				File tmpFile = new File(f, "improfiles.tmp");

				if (tmpFile.exists())
				{
					tmpFile.delete();
				}

				tmpFile.createNewFile();

				FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
				EncryptingOutputStream encryptingOutputStream = new EncryptingOutputStream(fileOutputStream, SettingsManager.getCipherKey(owner.context));
				DataOutputStream dataOutputStream = new DataOutputStream(encryptingOutputStream);

				ArrayList<Account> profiles = list[0];

				int size = profiles.size();

				dataOutputStream.writeInt(-267534609);

				encryptingOutputStream.enabled = true;
				dataOutputStream.writeInt(10);
				// The count is written before the records, so a reader knows how many
				// writeTo-plus-properties pairs follow. Each profile gets a fresh Properties
				// object, so no keys carry over between accounts.
				dataOutputStream.writeInt(size);

				for (Account profile : profiles)
				{
					profile.writeTo(dataOutputStream);
					Properties properties = new Properties();
					profile.saveProperties(properties);
					SettingsManager.writeProperties(properties, dataOutputStream);
				}

				dataOutputStream.close();
				encryptingOutputStream.close();
				fileOutputStream.close();

				if (!tmpFile.renameTo(dataFile))
				{
					throw new IOException("Cannot replace improfiles");
				}

				exception = null;
			}
			catch (Exception e)
			{
				// Returned, but onPostExecute does not read it.
				exception = e;
			}

			return exception;
		}
	}
}
