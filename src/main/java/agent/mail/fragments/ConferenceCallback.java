package agent.mail.fragments;

import agent.mail.instantmessanger.Contact2;

class ConferenceCallback implements ContactCallback {
    final ContactsSubmenuClickListener parent;
    ConferenceCallback(ContactsSubmenuClickListener p) {
        parent = p;
    }

    @Override
    public final void onContactReady(Contact2 c) {
        parent.fragment.createDialog(100);
    }
}
