/*
 * Reads the globalsettings file on a background thread into the manager's SyncState, then calls
 * the service's flushMrim on the UI thread. It holds the SettingsManager class lock like the other
 * loaders and builds the shared cipher key on first use.
 */
package agent.mail.instantmessanger;

import agent.mail.AppStats;
import agent.mail.util.DecryptingInputStream;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

class GlobalSettingsLoadTask extends AsyncTask<Void, Object, Object> {

    final SettingsManager settings;

    GlobalSettingsLoadTask(SettingsManager settings) {
        this.settings = settings;
    }

    protected Object doInBackground(Void... v) {
        return readGlobalSettings();
    }

    protected void onPostExecute(Object o) {
        this.settings.service.flushMrim();
    }

    private Void readGlobalSettings() {
        synchronized (SettingsManager.class) {
            try {
                File settingsDir = this.settings.context.getDir("settings", 0);
                File file = new File(settingsDir, "globalsettings");
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    if (SettingsManager.cipherKey == null) {
                        SettingsManager.cipherKey = AppStats.getStatGuid(PreferenceManager.getDefaultSharedPreferences(this.settings.context)).getBytes();
                    }
                    DecryptingInputStream dis = new DecryptingInputStream(fis, SettingsManager.cipherKey);
                    DataInputStream input = new DataInputStream(dis);
                    int hdr = input.readInt();
                    // Unlike the contact and profile files, a leading marker here is followed by
                    // the version; without the marker the first int is itself the version.
                    if (hdr == -267534609) {
                        dis.enabled = true;
                        hdr = input.readInt();
                    }
                    // Versions 2 and up carry the sync flag, timestamp and offset in that order;
                    // older files leave SyncState untouched.
                    if (hdr >= 2) {
                        this.settings.syncState.setEnabled(input.readBoolean());
                        this.settings.syncState.setTimestamp(input.readLong());
                        this.settings.syncState.setOffset(input.readLong());
                    }
                    input.close();
                    dis.close();
                    fis.close();
                }
            } catch (Exception ex) {
            }
        }
        // Failures are swallowed, so a missing or unreadable file keeps whatever SyncState values
        // were set before the failure, and flushMrim still runs.
        return null;
    }

}
