/*
 * A cookie policy that keeps the browser-compatible parsing and matching of its parent class but
 * drops its acceptance checks.
 */
package agent.mail.mailbox.request;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.cookie.BrowserCompatSpec;

class LenientCookieSpec extends BrowserCompatSpec 
{
	final LenientCookieSpecFactory	owner;

	LenientCookieSpec(LenientCookieSpecFactory owner)
	{
		super();
		this.owner = owner;
	}

	// accepts every cookie without validation
	@Override
	public void validate(Cookie cookie, CookieOrigin origin) 
	{
	}
}
