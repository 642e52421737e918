/*
 * Owns one Apache DefaultHttpClient, built lazily and rebuilt on reset, and manages the session
 * cookie named Mpop in that client's cookie store. getClient creates the client on first use.
 * reset and close shut down the existing connection manager before dropping the client. The
 * rebuilt client uses a thread-safe connection manager, so several tasks can share it, and selects
 * a lenient cookie policy registered as "easy".
 */
package agent.mail.mailbox.request;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MailHttpClient {

  HttpContext httpContext;
  private CookieStore cookieStore;
  private DefaultHttpClient client;
  private Context context;

  public MailHttpClient(Context context) {
    this.context = context;
    this.cookieStore = new BasicCookieStore();
    this.httpContext = new BasicHttpContext();

    httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
  }

  public final void reset() {
    if (client != null) {
      client.getConnectionManager().shutdown();
      client = null;
    }

    // This first DefaultHttpClient only supplies default params and a scheme registry for the
    // thread-safe manager; the client that is kept is the one built next.
    client = new DefaultHttpClient();
    ClientConnectionManager ccm = client.getConnectionManager();
    HttpParams params = client.getParams();
    // Caps the pool at 10 connections overall and 5 per route (from PerRouteLimit); connecting
    // times out after 20 seconds.
    ConnManagerParams.setMaxTotalConnections(params, 10);
    ConnManagerParams.setMaxConnectionsPerRoute(params, new PerRouteLimit(this));
    HttpConnectionParams.setConnectionTimeout(params, 20000);
    ThreadSafeClientConnManager tccm = new ThreadSafeClientConnManager(params,
        ccm.getSchemeRegistry());
    client = new DefaultHttpClient(tccm, params);

    CookieSpecFactory csf = new LenientCookieSpecFactory(this);
      // Registering the lenient spec under "easy" and naming that as the cookie policy makes the
      // client accept cookies without validating them.
      client.getCookieSpecs().register("easy", csf);
      client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
  }

  /**
   * Never returns null: if no client exists, reset builds one first.
   */
  public final DefaultHttpClient getClient() {
    if (client == null)
      reset();
    return client;
  }

  public final void close() {
    if (client != null) {
        client.getConnectionManager().shutdown();
        client = null;
      }
  }

  /**
   * Returns null when no client exists yet or no cookie named Mpop is stored; it does not create a
   * client.
   */
  public final Cookie getMpopCookie() {
    if (client != null) {
        CookieStore cookies = client.getCookieStore();
        for (Cookie cookie : cookies.getCookies()) {
          if (cookie.getName().equals("Mpop")) {
            return cookie;
          }
        }
      }
    return null;
  }

  public final void setMpopCookie(String cookie) {
    // remove other cookies
    DefaultHttpClient client = getClient();
    CookieStore cookies = client.getCookieStore();
    // Clearing first leaves Mpop as the only cookie; a null or empty value leaves the store empty.
    cookies.clear();

    if (!TextUtils.isEmpty(cookie)) {
        BasicClientCookie bc = new BasicClientCookie("Mpop", cookie);
        bc.setDomain(".service.example");
        bc.setAttribute(ClientCookie.DOMAIN_ATTR, ".service.example"); // as Set-Cookie gives it: for every host of the domain
        cookies.addCookie(bc);
      }
  }
}
