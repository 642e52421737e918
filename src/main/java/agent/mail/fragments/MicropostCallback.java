package agent.mail.fragments;

import agent.mail.instantmessanger.Contact2;

class MicropostCallback implements ContactCallback {
    final MainMenuClickListener parent;
    MicropostCallback(MainMenuClickListener p) {
        parent = p;
    }

    @Override
    public final void onContactReady(Contact2 c) {
        parent.fragment.createDialog(5);
    }
}
