package agent.mail.instantmessanger.mrim.activities.conference;

import agent.mail.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for the subject of a conference, new or renamed.
 */
public class SubjectDialog implements DialogInterface.OnClickListener {

	private final AlertDialog dialog;
	private final EditText subjectEdit;
	private final boolean newConference;
	private final SubjectCallback callback;

	public SubjectDialog(Context context, String subject, boolean newConference, SubjectCallback callback) {
		this.newConference = newConference;
		this.callback = callback;
		subjectEdit = new EditText(context);
		subjectEdit.setText(subject);
		dialog = new AlertDialog.Builder(context).setTitle(R.string.conference_menu_subject).setView(subjectEdit)
				.setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, null).create();
	}

	public final void show() {
		dialog.show();
	}

	public void onClick(DialogInterface d, int which) {
		String subject = subjectEdit.getText().toString().trim();
		if (subject.length() > 0) {
			callback.onSubjectSet(subject, newConference ? 1 : 0);
		}
	}
}
