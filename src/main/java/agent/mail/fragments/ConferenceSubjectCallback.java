/*
 * Receives the subject entered in the conference subject dialog and sets it as the name of the
 * captured group through its account; the int argument is ignored.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.conference.SubjectCallback;

class ConferenceSubjectCallback implements SubjectCallback {
    final ContactActionClickListener parent;
    ConferenceSubjectCallback(ContactActionClickListener p) {
        parent = p;
    }

    @Override
    public final void onSubjectSet(String subject, int icqConference) {
        parent.profile.setGroupName(parent.contact, subject);
    }
}
