/*
 * Base of the packet types; both constructor values pass unchanged to Dimension.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.util.Dimension;

public class MrimPacket extends Dimension
{
	public MrimPacket(int act, int sequence)
	{
		super(act, sequence);
	}

}
