/*
 * Jabber account preset for VK: service type 3 makes JabberConnection send a digest response, the
 * login gets a "_vk" suffix, and a non-empty extraData (set as a phone) replaces login as login
 * name.
 */
package agent.mail.instantmessanger.jabber;

public class VkAccount extends JabberAccount {

	public VkAccount() {
		server = "vkmessenger.com";
		serviceType = 3;
	}

	@Override
	public final String getLogin() {
		return login + "_vk";
	}

	@Override
	final String getDomain() {
		return "vk.com";
	}

	@Override
	public final StatusInfo[] getStatuses() {
		return vkStatuses;
	}

	@Override
	final String getLoginName() {
		String fullName = extraData.length() > 0 ? extraData : login;
		return fullName;
	}

	final void setPhone(String phone) {
		extraData = phone;
	}

	@Override
	public final void connect() {
		String fullName = getLoginName();
		boolean phoneNoMatch = fullName.matches("\\+?[0-9\\- \\(\\)]{8,17}");
		// Logins with '@' (char 64) or matching the phone pattern, such as "+7 (900) 123-45-67",
		// go to VkTokenAuth, a phone first reduced to "79001234567".
		if (fullName.indexOf(64) >= 0 || phoneNoMatch) {
			connectionState = ConnectionResult.SUCCESS;
			if (phoneNoMatch) {
				fullName = fullName.replaceAll("[+\\- ()]", "");
			}
			new VkTokenAuth(fullName, getStatusText(), new LoginCallback(this)).start();
			return;
		}
		try {
			super.connect();
		} catch (Throwable ignore) {
		}
	}
}
