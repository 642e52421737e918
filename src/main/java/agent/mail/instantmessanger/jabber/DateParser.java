package agent.mail.instantmessanger.jabber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates of XMPP: vCard birthdays (CCYY-MM-DD) and delay stamps, both the legacy
 * CCYYMMDDThh:mm:ss and the ISO 8601 CCYY-MM-DDThh:mm:ss[.sss]Z forms, which are UTC.
 */
public class DateParser {

	/** The date, or null when the text is not one. */
	public final Date parseDate(String text) {
		return parse(text.trim(), "yyyy-MM-dd", TimeZone.getDefault());
	}

	/** Milliseconds since the epoch, or the current time when the stamp cannot be read. */
	public final long parseTimestamp(String stamp) {
		String text = stamp.trim();
		int fraction = text.indexOf('.');
		if (fraction > 0) {
			text = text.substring(0, fraction);
		}
		if (text.endsWith("Z")) {
			text = text.substring(0, text.length() - 1);
		}
		TimeZone utc = TimeZone.getTimeZone("UTC");
		Date date = parse(text, text.indexOf('-') > 0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyyMMdd'T'HH:mm:ss", utc);
		return date != null ? date.getTime() : System.currentTimeMillis();
	}

	private static Date parse(String text, String pattern, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(zone);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
