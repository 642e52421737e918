/*
 * Keeps install statistics in shared preferences: build id, a persistent random guid, startup
 * count, screen size and a new-version flag. checkVersionChange compares the stored app version
 * with the current one and raises the flag, which callers read with hasNewVersionFlag and reset
 * with clearNewVersionFlag. Each write goes through its own editor and commit call. Only the stat
 * timestamp is kept in memory and is not persisted.
 */
package agent.mail;

import agent.mail.util.MiscUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.net.URLEncoder;

public abstract class AppStats {

	private static long statTimestamp = 0;

	public static final String getBuildId(Resources resources) {
		return resources.getString(R.string.special_build_id);
	}

	public static final String getMmpQuery() {
		String statBid = AgentRuntime.appContext.getResources().getString(R.string.special_build_id);
		// An empty build id yields no query part at all; otherwise the result is "&mmp=agent-"
		// followed by the URL-encoded id.
		if (TextUtils.isEmpty(statBid)) {
			return "";
		}
		return "&mmp=agent" + '-' + URLEncoder.encode(statBid);
	}

	private static void saveCurrentVersion(SharedPreferences prefs, Resources resources) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("version_of_prev_start", resources.getString(R.string.app_version));
		editor.commit();
	}

	public static final boolean hasNewVersionFlag(SharedPreferences prefs) {
		return prefs.getBoolean("new_version_flag", false);
	}

	private static void setNewVersionFlag(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("new_version_flag", true);
		editor.commit();
	}

	public static final void clearNewVersionFlag(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("new_version_flag", false);
		editor.commit();
	}

	public static final void checkVersionChange(SharedPreferences prefs, Resources resources) {
		// statstartup defaults to 1 here, so when no count has been stored yet the first-run
		// branch below still sets the flag.
		int currentVersion = prefs.getInt("statstartup", 1);
		String savedVersionStr = prefs.getString("version_of_prev_start", null);
		String actualVersionStr = resources.getString(R.string.app_version);
		// A stored version that differs from the current one sets the flag and records the new
		// version. With no stored version, the current one is saved and the flag is set only when
		// statstartup is above 0.
		if (savedVersionStr != null) {
			if (!savedVersionStr.equals(actualVersionStr)) {
				setNewVersionFlag(prefs);
				saveCurrentVersion(prefs, resources);
			}
		} else {
			saveCurrentVersion(prefs, resources);
			if (currentVersion > 0) {
				setNewVersionFlag(prefs);
			}
		}
	}

	public static final String getSavedBuildId(SharedPreferences prefs, Resources resources) {
		String bid = prefs.getString("specialbuildidsaved", null);
		// A missing or empty stored value is replaced by the resource id and saved. After that,
		// the first saved id is returned even if the resource later changes.
		if (bid == null || bid.length() == 0) {
			bid = resources.getString(R.string.special_build_id);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("specialbuildidsaved", bid);
			editor.commit();
		}
		return bid;
	}

	public static final String getStatGuid(SharedPreferences prefs) {
		String guid = prefs.getString("statguid", null);
		// The guid is generated once and cached. statid is also created once, by redrawing random
		// ints until one exceeds 106, so a newly drawn id is always above 106.
		if (guid == null) {
			String statId = prefs.getString("statid", null);
			if (statId == null) {
				int i;
				do {
					i = MiscUtils.nextRandomInt();
				} while (i <= 106);
				statId = Integer.toString(i);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("statid", statId);
				prefsEditor.commit();
			}
			guid = generateGuid(statId);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("statguid", guid);
			editor.commit();
		}
		return guid;
	}

	// Builds a 32-digit lowercase hex id: current time, then a random high word joined with the stat id.
	public static final String generateGuid(String statId) {
		StringBuilder guidBuilder = new StringBuilder();
		for (int j = 0; j < 2; ++j) {
			long id;
			if (j == 0) {
				id = System.currentTimeMillis();
			} else {
				long i = (long) MiscUtils.nextRandomInt() << 32;
				// Integer.parseInt throws NumberFormatException if statId is not a decimal int.
				int statIdInt = Integer.parseInt(statId);
				// The random value fills the high 32 bits and the stat id is OR-ed into the low
				// bits.
				id = i | statIdInt;
			}
			for (int k = 0; k < 64; k += 4) {
				// This parses as (id >>> (60 - k)) & 0xf, taking nibbles from the most significant
				// one down. Nibbles 0–9 map to '0'–'9', and 10–15 map to 'W'+10='a' through 'f'.
				int p = (int) (id >>> 60 - k & 0xf);
				char c = (char) (p < 10 ? p + '0' : p + 'W');
				guidBuilder.append(c);
			}
		}
		return guidBuilder.toString();
	}

	public static final void incrementStartupCount(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		// A missing count reads as 1, so the first call stores 2.
		int statstartup = prefs.getInt("statstartup", 1);
		editor.putInt("statstartup", statstartup + 1);
		editor.commit();
	}

	public static final void saveScreenSize(Context ctx, int xres, int yres) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as width, "x", height, for example "480x800".
		editor.putString("statscr", String.valueOf(xres) + 'x' + String.valueOf(yres));
		editor.commit();
	}

	public static final String getScreenSize(SharedPreferences prefs) {
		return prefs.getString("statscr", null);
	}

	public static final void setStatTimestamp(long timestamp) {
		statTimestamp = timestamp;
	}

	public static final long getStatTimestamp() {
		return statTimestamp;
	}
}
