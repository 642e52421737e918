/*
 * Holds version and build date numbers that the static native Version call fills.
 */
package agent.mail.voip;

public class VersionInfo
{ // Version info
public int iMajor;
public int iMinor;
public int iBuild;
public int iDay;
public int iMonth;
public int iYear;
}
