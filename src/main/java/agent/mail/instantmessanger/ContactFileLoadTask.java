/*
 * Loads each account's saved history from its own file in the private contactlist directory on a
 * background thread, then starts the service session on the UI thread. Files are read under the
 * SettingsManager class lock, which the other settings loaders also take, and are decrypted with
 * the shared cipher key, which is built on first use. The first int of a file picks the layout,
 * and the account then parses the rest itself.
 */
package agent.mail.instantmessanger;

import agent.mail.AppStats;
import agent.mail.util.DecryptingInputStream;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

class ContactFileLoadTask extends AsyncTask<ArrayList, Object, Object> {

    final SettingsManager settings;

    ContactFileLoadTask(SettingsManager settings) {
        this.settings = settings;
    }

    protected Object doInBackground(ArrayList... contacts) {
        return readContactFiles(contacts);
    }

    protected void onProgressUpdate(Object... updates) {
    }

    protected void onPostExecute(Object result) {
        this.settings.service.startSession();
    }

    /**
     * Returns the first exception thrown, which also stops the remaining accounts, or null once
     * every existing file has been read; onPostExecute ignores this result, so startSession runs
     * either way.
     */
    private Exception readContactFiles(ArrayList... contactsList) {
        synchronized (SettingsManager.class) {
            ArrayList contacts = contactsList[0];
            Exception e = null;
            try {
                File dir = this.settings.context.getDir("contactlist", 0);
                Iterator i = contacts.iterator();
                while (i.hasNext()) {
                    Account contact = (Account) i.next();
                    File file = new File(dir, SettingsManager.buildContactKey(contact));
                    if (file.exists()) {
                        FileInputStream fis = new FileInputStream(file);
                        if (SettingsManager.cipherKey == null) {
                            SettingsManager.cipherKey = AppStats.getStatGuid(PreferenceManager.getDefaultSharedPreferences(this.settings.context)).getBytes();
                        }
                        DecryptingInputStream dis = new DecryptingInputStream(fis, SettingsManager.cipherKey);
                        DataInputStream input = new DataInputStream(dis);
                        int hdr = input.readInt();
                        int ver = 0;
                        // One header value sets dis.enabled and falls through to read a version
                        // int, and the other reads the version without setting it. Any other value
                        // leaves version 0 and passes the int already consumed on as hdr.
                        switch (hdr) {
                        case -267534609:
                            dis.enabled = true;
                        case 21724:
                            ver = input.readInt();
                            break;
                        }
                        contact.readHistory(input, ver, hdr);
                        input.close();
                        dis.close();
                        fis.close();
                    }
                }
            } catch (Exception ex) {
                e = ex;
            }
            return e;
        }
    }

}
