/*
 * Holds search criteria as strings plus an online flag, and persists them to a Properties object
 * through the Storable load and save pair. A key is written only when its value differs from the
 * default. Load fills each absent key with that same default, so a save followed by a load
 * restores the values.
 */
package agent.mail.instantmessanger.search;

import agent.mail.util.Storable;

import android.text.TextUtils;

import java.util.Properties;

public class SavedSearchProfile implements Storable {
	public String nick, gender, region, ageFrom, ageTo;
	public boolean online;

	protected final String keyNick = "saved_search_nick";
	protected final String keyGender = "saved_search_gender";
	protected final String keyRegion = "saved_search_region";
	protected final String keyAgeFrom = "saved_search_age1";
	protected final String keyAgeTo = "saved_search_age2";
	protected final String keyOnline = "saved_search_online";

	/**
	 * Starting from defaults means no string field is null before load runs.
	 */
	public SavedSearchProfile() {
		reset();
	}

	@Override
	public boolean load(Properties p) {
		// Clears earlier values first, so a load never keeps values from a previous profile.
		reset();

		nick = p.getProperty(keyNick, "");
		gender = p.getProperty(keyGender, "");
		region = p.getProperty(keyRegion, "");
		ageFrom = p.getProperty(keyAgeFrom, "");
		ageTo = p.getProperty(keyAgeTo, "");
		// A missing key counts as online. Only the exact text "1" gives true, so "0" or any other
		// stored text gives false.
		online = p.getProperty(keyOnline, "1").equals("1");

		// Returns true only when at least one criterion differs from its default.
		return !isDefault();
	}

	@Override
	public void save(Properties p) {
		if (!TextUtils.isEmpty(nick)) p.setProperty(keyNick, nick);
		if (!TextUtils.isEmpty(gender)) p.setProperty(keyGender, gender);
		if (!TextUtils.isEmpty(region)) p.setProperty(keyRegion, region);
		if (!TextUtils.isEmpty(ageFrom)) p.setProperty(keyAgeFrom, ageFrom);
		if (!TextUtils.isEmpty(ageTo)) p.setProperty(keyAgeTo, ageTo);
		// Online defaults to true, so only the false case is written, as "0".
		if (!online) p.setProperty(keyOnline, "0");
	}

	public final boolean isDefault() {
			return TextUtils.isEmpty(nick)
				&& TextUtils.isEmpty(gender)
				&& TextUtils.isEmpty(region)
				&& TextUtils.isEmpty(ageFrom)
				&& TextUtils.isEmpty(ageTo)
				&& online == true;
	}

	public void reset() {
		nick = "";
		gender = "";
		region = "";
		ageFrom = "";
		ageTo = "";
		online = true;
	}
}
