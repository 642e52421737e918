package agent.mail.instantmessanger.mrim.activities.conference;

/**
 * Told the subject that SubjectDialog's user entered; level is 1 when the dialog names a new conference.
 */
public interface SubjectCallback {

	void onSubjectSet(String subject, int level);
}
