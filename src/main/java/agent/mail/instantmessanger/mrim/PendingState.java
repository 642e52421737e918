/*
 * Holds pending text, a count and an enabled flag; reset disables the flag and zeroes the count
 * but leaves the text.
 */
package agent.mail.instantmessanger.mrim;

public final class PendingState
{
	public String pendingText;
	public int pendingCount;
	public boolean pendingEnabled;

	public PendingState()
	{
		pendingText = "";
		pendingCount = 0;
		pendingEnabled = true;
	}

	public final void reset()
	{
		pendingEnabled = false;
		pendingCount = 0;
	}
}
