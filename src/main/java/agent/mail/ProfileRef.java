/*
 * Pairs a server name with an MrimAccount and starts with an empty VarargList of entries.
 */
package agent.mail;

import agent.mail.instantmessanger.mrim.MrimAccount;

public class ProfileRef {
	public VarargList entries = new VarargList();
	public MrimAccount account;
	public String name;

	public ProfileRef(String serverName, MrimAccount acc) {
		name = serverName;
		account = acc;
	}
}
