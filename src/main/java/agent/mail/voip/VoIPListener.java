/*
 * Callbacks handed to native code in NativeCreate for JSON sending, state and errors.
 */
package agent.mail.voip;

// VoIP callback interface
public interface VoIPListener 
{
public boolean SendJSON(byte[] iTextBuffer);
public void HandleState(int iState);
public void HandleError(int iError,boolean iFatal,String iDesc);
}
