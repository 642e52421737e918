/*
 * One console record: raw text plus a flag that LogAdapter uses to choose its color.
 */
package agent.mail.instantmessanger.activities;

public class LogEntry {
    String text;
    boolean incoming;
}
