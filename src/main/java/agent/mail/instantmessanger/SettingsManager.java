/*
 * Central store for the IM service's persisted state. It launches AsyncTasks that load or save
 * account profiles, per-account history files and the global sync settings, keeps the SyncState
 * they fill and owns the static cipher key those tasks share. It also keeps secrets in
 * SharedPreferences as XOR-and-hex strings and offers Properties serialization and string-list
 * helpers. Both sync setters schedule a save right away.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.instantmessanger.jabber.JabberAccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SettingsManager {

    IMService service;
    SyncState syncState;
    Context context;
    /**
     * Built on first use from the bytes of AppStats' stat GUID and shared by the load tasks.
     */
    static byte[] cipherKey = null;

    public SettingsManager(IMService s) {
        this.service = s;
        this.context = this.service.getApplicationContext();
        this.syncState = new SyncState();
    }

    public final void loadProfiles() {
        new ProfileLoadTask(this).execute();
    }

    public final void saveProfiles(ArrayList profiles, boolean forceSync) {
        new ImProfilesSaveTask(this, forceSync).execute(profiles);
    }

    public final void saveContactFiles(ArrayList contacts) {
        new ContactListSaveTask(this, (byte) 0).execute(contacts);
    }

    public final void loadContactFiles(ArrayList contacts) {
        new ContactFileLoadTask(this).execute(contacts);
    }

    public final long getSyncOffset() {
        return this.syncState.getOffset();
    }

    public final void setSyncOffset(long offset) {
        this.syncState.setOffset(offset);
        saveSyncState();
    }

    public final long getSyncTime() {
        return this.syncState.getTimestamp();
    }

    public final boolean isSyncEnabled() {
        return this.syncState.isEnabled();
    }

    public final void setSyncEnabled(boolean enabled) {
        this.syncState.setEnabled(enabled);
        // Enabling or disabling also restamps the sync time, which restarts the one-day window
        // checked by refreshIfStale.
        this.syncState.setTimestamp(System.currentTimeMillis());
        saveSyncState();
    }

    private void saveSyncState() {
        new GlobalSettingsSaveTask(this, (byte) 0).execute();
    }

    public final void loadGlobalSettings() {
        new GlobalSettingsLoadTask(this).execute();
    }

    static byte[] getCipherKey(Context context) {
        if (cipherKey == null) {
            cipherKey = AppStats.getStatGuid(PreferenceManager.getDefaultSharedPreferences(context)).getBytes();
        }
        return cipherKey;
    }

    /**
     * Example: protocol type 1 and login "bob" give "1_bob"; type 3 accounts also insert their
     * service type, joining type, service type and login with underscores. This string names the
     * account's history file.
     */
    static String buildContactKey(Account contact) {
        StringBuilder sb = new StringBuilder();
        sb.append(contact.getProtocolType()).append("_");
        if (contact.getProtocolType() == 3) {
            sb.append(((JabberAccount) contact).getServiceType()).append("_");
        }
        sb.append(contact.getLogin());
        return sb.toString();
    }

    public final void refreshIfStale() {
        boolean enabled = this.syncState.isEnabled();
        long now = System.currentTimeMillis();
        // Fetches only when sync is enabled and more than 86,400,000 ms (24 hours) have passed
        // since the stored timestamp; a timestamp exactly one day old still returns.
        if (!enabled || now - this.syncState.getTimestamp() <= 86400000L) {
            return;
        }
        new SettingsFetchTask(this, (byte) 0).execute();
    }

    /**
     * XORs each character with the key, cycling through the key, then writes the low eight bits as
     * two uppercase hex digits. Example: key "ab", plain "A": 65 XOR 97 = 32 = 0x20, giving "20".
     * Empty or null input yields an empty string.
     */
    private static String encryptValue(String key, String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        char[] keyChars = new char[key.length()];
        key.getChars(0, keyChars.length, keyChars, 0);
        char[] plainChars = new char[plain.length()];
        plain.getChars(0, plainChars.length, plainChars, 0);
        int keyIdx = 0;
        char[] encoded = new char[plainChars.length << 1];
        int outIdx = 0;

        for (char c : plainChars) {
            c ^= keyChars[keyIdx++];
            if (keyIdx >= keyChars.length) {
                keyIdx = 0;
            }

            int nibble = (c & 240) >> 4;
            encoded[outIdx++] = (char) (nibble > 9 ? nibble + 65 - 10 : nibble + 48);
            nibble = c & 15;
            encoded[outIdx++] = (char) (nibble > 9 ? nibble + 65 - 10 : nibble + 48);
        }

        return String.valueOf(encoded);
    }

    /**
     * Reverses encryptValue: each pair of hex digits rebuilds a value that is XORed with the
     * cycling key. Null, empty or odd-length input yields an empty string, and any character
     * outside '0'-'9' and 'A'-'F', lowercase hex included, counts as 0.
     */
    private static String decryptValue(String key, String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        } else if ((encrypted.length() & 1) == 1) {
            return "";
        } else {
            char[] keyChars = new char[key.length()];
            key.getChars(0, keyChars.length, keyChars, 0);
            char[] encChars = new char[encrypted.length()];
            encrypted.getChars(0, encChars.length, encChars, 0);
            int keyIdx = 0;
            char[] decoded = new char[encChars.length >> 1];
            int outIdx = 0;

            int i = 0;
            while (i < encChars.length) {
                int j = encChars[i++];
                decoded[outIdx] = (char) ((j >= 48 && j <= 57 ? j - 48 : (j >= 65 && j <= 70 ? j - 65 + 10 : 0)) << 4);
                j = encChars[i++];
                char next = (char) (j >= 48 && j <= 57 ? j - 48 : (j >= 65 && j <= 70 ? j - 65 + 10 : 0));
                decoded[outIdx] = (char) (decoded[outIdx] | next);
                char keyChar = keyChars[keyIdx++];
                if (keyIdx >= keyChars.length) {
                    keyIdx = 0;
                }
                decoded[outIdx] = (char) (keyChar ^ decoded[outIdx]);
                ++outIdx;
            }

            return String.valueOf(decoded);
        }
    }

    /**
     * The lowercased key is both the preference suffix and the XOR key, so "Mail" and "mail" read
     * the same entry "mpop_mail"; a missing entry comes back as an empty string.
     */
    public static String loadSecret(String key) {
        String normalizedKey = key.toLowerCase();
        String pref = "mpop_" + normalizedKey;
        SharedPreferences prefs = AgentRuntime.prefs;
        String value = prefs.getString(pref, null);
        return decryptValue(normalizedKey, value);
    }

    public static void saveSecret(String key, String secret) {
        String normalizedKey = key.toLowerCase();
        String pref = "mpop_" + normalizedKey;
        SharedPreferences.Editor editor = AgentRuntime.prefs.edit();
        // An empty or null secret removes the entry instead of storing an empty value.
        if (TextUtils.isEmpty(secret)) {
            editor.remove(pref);
        } else {
            String encrypted = encryptValue(normalizedKey, secret);
            editor.putString(pref, encrypted);
        }
        editor.commit();
    }

    /**
     * Expects an int count followed by that many readUTF key/value pairs, the layout
     * writeProperties produces; existing entries are cleared first.
     */
    public static void readProperties(Properties properties, DataInputStream input) throws IOException {
        int count = input.readInt();
        properties.clear();

        for (int i = 0; i < count; i++) {
            properties.setProperty(input.readUTF(), input.readUTF());
        }
    }

    /**
     * Writes the entry count, then each key and value with writeUTF; keys and values must be
     * Strings or the cast fails.
     */
    public static void writeProperties(Properties properties, DataOutputStream output) throws IOException {
        output.writeInt(properties.size());
        Iterator i = properties.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            output.writeUTF((String) entry.getKey());
            output.writeUTF((String) entry.getValue());
        }
    }

    public static void readStringList(Properties properties, String prefix, ArrayList list) {
        list.clear();
        String key = "@arr:" + prefix;
        int i = 0;

        while (true) {
            String value = properties.getProperty(key + "#" + i);
            if (value == null) {
                return;
            }

            ++i;
            list.add(value);
        }
    }

    /**
     * Stores each element under the index keys readStringList reads, numbered from 0 in list
     * order.
     */
    public static void writeStringList(Properties properties, String prefix, ArrayList list) {
        String key = "@arr:" + prefix;
        Iterator i = list.iterator();

        int index = 0;
        while (i.hasNext()) {
            String property = (String) i.next();
            properties.put(key + "#" + index, property);
            ++index;
        }

    }

}
