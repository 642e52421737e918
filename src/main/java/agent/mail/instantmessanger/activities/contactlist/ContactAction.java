package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.mrim.MrimAccount;

/**
 * Alert of type 2: an MRIM user asks for authorisation.
 */
public class ContactAction extends ContactListItem {

	private final MrimAccount account;
	private final String email;
	private final String nickname;

	public ContactAction(MrimAccount account, String email, String nickname, String group) {
		super(2, group);
		this.account = account;
		this.email = email;
		this.nickname = nickname;
	}

	public final MrimAccount getAccount() {
		return account;
	}

	public final String getContactId() {
		return email;
	}

	public final String getNickname() {
		return nickname;
	}

	public final String getRequester() {
		return nickname == null || nickname.length() == 0 ? email : email + " (" + nickname + ")";
	}
}
