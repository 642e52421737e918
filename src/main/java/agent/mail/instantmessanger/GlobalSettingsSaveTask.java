/*
 * Background task that saves the sync state (its enabled flag, timestamp and offset) into
 * settings/globalsettings, then runs IMService.prepareTestMode on the main thread. It uses the
 * same temp-file-and-rename scheme and the same SettingsManager class lock as the other save
 * tasks.
 */
package agent.mail.instantmessanger;

import agent.mail.util.EncryptingOutputStream;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class GlobalSettingsSaveTask extends AsyncTask<Object, Object, Object>
{
	final SettingsManager owner;

	private GlobalSettingsSaveTask(SettingsManager settingsmanager)
	{
		super();
		owner = settingsmanager;
	}

	// The byte argument is ignored.
	GlobalSettingsSaveTask(SettingsManager settingsmanager, byte b)
	{
		this(settingsmanager);
	}

	protected Object doInBackground(Object aobj[])
	{
		return writeGlobalSettings();
	}

	protected void onPostExecute(Object obj)
	{
		IMService.prepareTestMode();
	}

	private Void writeGlobalSettings()
	{
		synchronized(SettingsManager.class)
		{
			try
			{
				File f = owner.context.getDir("settings", 0);
				File file = new File(f, "globalsettings");
				File tmpFile = new File(f, "globalsettings.tmp");

				if (tmpFile.exists())
				{
					tmpFile.delete();
				}

				tmpFile.createNewFile();

				FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
				EncryptingOutputStream enst = new EncryptingOutputStream(fileOutputStream, SettingsManager.getCipherKey(owner.context));
				DataOutputStream dst = new DataOutputStream(enst);
				// Same layout as the other save files: the first int before enabled is set, then
				// 10, then one boolean and two longs read from syncState.
				dst.writeInt(-267534609);

				enst.enabled = true;
				dst.writeInt(10);

				dst.writeBoolean(owner.syncState.isEnabled());
				dst.writeLong(owner.syncState.getTimestamp());
				dst.writeLong(owner.syncState.getOffset());

				dst.close();
				enst.close();
				fileOutputStream.close();

				if (!tmpFile.renameTo(file))
				{
					throw new IOException("Cannot replace globalsettings");
				}
			}
			catch (Exception ex)
			{
			}

			// Any failure is dropped above, so the result is null either way and prepareTestMode
			// still runs.
			return null;
		}
	}
}
