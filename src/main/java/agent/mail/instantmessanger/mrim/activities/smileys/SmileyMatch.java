/*
 * Holds a found smiley's inclusive text bounds and icon index.
 */
package agent.mail.instantmessanger.mrim.activities.smileys;

public class SmileyMatch {
    public int start;
    public int end;
    public int index;
}
