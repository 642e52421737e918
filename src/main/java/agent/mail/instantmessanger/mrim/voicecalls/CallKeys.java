/*
 * Plain holder for the session id, keys, token, peer login and ticket that CallInfo.setKeys fills.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

public class CallKeys {
	public String sessionId;
	public byte[] keyA;
	public byte[] keyB;
	public byte[] keyC;
	public String token;
	public String peerLogin;
	public String ticket;

	public CallKeys() {
	}
}
