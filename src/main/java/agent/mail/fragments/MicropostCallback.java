/*
 * Callback from the micropost menu item that ignores the chosen account and asks the fragment for
 * dialog 5.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;

class MicropostCallback implements ContactCallback {
    final MainMenuClickListener parent;
    MicropostCallback(MainMenuClickListener p) {
        parent = p;
    }

    @Override
    public final void onContactReady(Account c) {
        parent.fragment.createDialog(5);
    }
}
