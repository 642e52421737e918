package agent.mail.mailbox.request;

/**
 * A mail account: the login and the password it signs in with.
 */
public class Credentials {

	private final String login;
	private final String password;

	public Credentials(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public final String getLogin() {
		return login;
	}

	public final String getPassword() {
		return password;
	}
}
