/*
 * Hands MailHttpClient's client a new LenientCookieSpec each time the client asks for the policy
 * registered under this factory.
 */
package agent.mail.mailbox.request;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

class LenientCookieSpecFactory implements CookieSpecFactory
{
	final MailHttpClient	owner;

	LenientCookieSpecFactory(MailHttpClient owner)
	{
		this.owner = owner;
	}

	@Override
	public CookieSpec newInstance(HttpParams params)
	{
		return new LenientCookieSpec(this);
	}
}
