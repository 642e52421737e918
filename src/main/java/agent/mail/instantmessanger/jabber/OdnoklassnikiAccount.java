/*
 * Jabber account preset for Odnoklassniki: service type 2 makes JabberConnection answer login
 * challenges with its Blowfish-based response, and the login gets an "_ok" suffix.
 */
package agent.mail.instantmessanger.jabber;

public class OdnoklassnikiAccount extends JabberAccount {

    public OdnoklassnikiAccount() {
        serviceType = 2;
        server = "xmpp.odnoklassniki.ru";
    }

    @Override
    public final String getLogin() {
        return login + "_ok";
    }

    @Override
    final String getDomain() {
        return "odnoklassniki.ru";
    }

    @Override
    public final StatusInfo[] getStatuses() {
        return okStatuses;
    }
}
