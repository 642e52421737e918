/*
 * Reads the saved IM accounts from the improfiles file on a background thread and hands the list
 * to the service's setAccounts on the UI thread. Reading happens under the SettingsManager class
 * lock with the shared cipher key, built on first use. Each record is parsed by
 * Account.readContact, and in newer versions it is followed by a property block.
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
import java.util.Properties;

class ProfileLoadTask extends AsyncTask<Void, Void, ArrayList> {

    final SettingsManager settings;

    ProfileLoadTask(SettingsManager s) {
        this.settings = s;
    }

    protected ArrayList doInBackground(Void... voids) {
        return readProfiles();
    }

    protected void onProgressUpdate(Void... voids) {
    }

    protected void onPostExecute(ArrayList contacts) {
        this.settings.service.setAccounts(contacts);
    }

    private ArrayList readProfiles() {
        synchronized (SettingsManager.class) {
            ArrayList contacts = new ArrayList();

            try {
                File settingsDir = this.settings.context.getDir("settings", 0);
                File file = new File(settingsDir, "improfiles");
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    if (SettingsManager.cipherKey == null) {
                        SettingsManager.cipherKey = AppStats.getStatGuid(PreferenceManager.getDefaultSharedPreferences(this.settings.context)).getBytes();
                    }
                    DecryptingInputStream dis = new DecryptingInputStream(fis, SettingsManager.cipherKey);
                    DataInputStream input = new DataInputStream(dis);
                    int hdr = input.readInt();
                    int ver = 0;
                    // files without a header start directly with the profile count
                    int profiles = hdr;
                    boolean hasHeader = true;
                    // Example: a headerless file starting with 3 reads three accounts at version
                    // 0. With either header the version and then the count follow, and only one
                    // header value sets dis.enabled.
                    switch (hdr) {
                    case -267534609:
                        dis.enabled = true;
                    case 21724:
                        ver = input.readInt();
                        profiles = input.readInt();
                        break;
                    default:
                        hasHeader = false;
                    }

                    for (int i = 0; i < profiles; ++i) {
                        Account contact = Account.readContact(hasHeader, ver, input);
                        if (contact != null) {
                            // Version 9 and later append a count-prefixed list of UTF key/value
                            // pairs after each account, which readProperties decodes and the
                            // account applies.
                            if (ver >= 9) {
                                Properties settings = new Properties();
                                SettingsManager.readProperties(settings, input);
                                contact.loadProperties(settings);
                            }
                            contacts.add(contact);
                        }
                    }

                    input.close();
                    dis.close();
                    fis.close();
                }
            } catch (Exception ex) {
            }

            // An exception ends reading quietly and the accounts read up to that point are still
            // returned; the list is empty when the file is missing.
            return contacts;
        }
    }

}
