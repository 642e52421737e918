package agent.mail.mailbox.request;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class PerRouteLimit implements ConnPerRoute 
{
	final MailHttpClient	owner;

	PerRouteLimit(MailHttpClient owner)
	{
		this.owner = owner;
	}

	@Override
	public int getMaxForRoute(HttpRoute route)
	{
	  // Every route gets the same cap: 5 of the client's 10 total connections.
	  return 5;
	}
}
