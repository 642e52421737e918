/*
 * Adds name, surname, birthday, birth month and zodiac fields to the saved search profile and
 * stores them in the same Properties object under their own keys. Each of load, save and reset
 * runs the parent's version first and then handles the extra fields.
 */
package agent.mail.instantmessanger.search;

import android.text.TextUtils;

import java.util.Properties;

public class SavedNameSearch extends SavedSearchProfile {
	public String name, surname, birthday, birthMonth, zodiac;

	protected final String keyName = "saved_search_name";
	protected final String keySurname = "saved_search_surname";
	protected final String keyBirthday = "saved_search_birthday";
	protected final String keyBirthMonth = "saved_search_birthmonth";
	protected final String keyZodiac = "saved_search_zodiac";

	@Override
	public final boolean load(Properties p) {
		// The parent's load resets and reads the shared fields. Its result is discarded here, so
		// this load returns true even when every field is empty.
		super.load(p);

		name = p.getProperty(keyName, "");
		surname = p.getProperty(keySurname, "");
		birthday = p.getProperty(keyBirthday, "");
		birthMonth = p.getProperty(keyBirthMonth, "");
		zodiac = p.getProperty(keyZodiac, "");

		return true;
	}

	@Override
	public final void save(Properties p) {
		super.save(p);

		// Empty fields are not written, so an empty value and a missing key both load back as an
		// empty string.
		if (!TextUtils.isEmpty(name)) p.setProperty(keyName, name);
		if (!TextUtils.isEmpty(surname)) p.setProperty(keySurname, surname);
		if (!TextUtils.isEmpty(birthday)) p.setProperty(keyBirthday, birthday);
		if (!TextUtils.isEmpty(birthMonth)) p.setProperty(keyBirthMonth, birthMonth);
		if (!TextUtils.isEmpty(zodiac)) p.setProperty(keyZodiac, zodiac);
	}

	@Override
	public final void reset() {
		super.reset();

		name = "";
		surname = "";
		birthday = "";
		birthMonth = "";
		zodiac = "";
	}
}
