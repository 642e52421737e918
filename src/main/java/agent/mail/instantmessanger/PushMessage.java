/*
 * Serializable record of one push event, with fields filled in by the push handler; version starts
 * at 1.
 */
package agent.mail.instantmessanger;

import java.io.Serializable;

public class PushMessage implements Serializable
{
	public int version;
	public String account;
	public long timestamp;
	public int eventType;
	public String sender;
	public String text;
	public String messageId;
	public int counter;

	public PushMessage()
	{
		version = 1;
	}
}
