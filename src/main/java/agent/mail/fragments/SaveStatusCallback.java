/*
 * Input result handler that, when the input is confirmed with non-empty text, sends the text via
 * setSessionState(text, false, 0) and keeps it in pendingMessage.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.util.InputResultListener;

class SaveStatusCallback implements InputResultListener {
    final ContactListFragment fragment;
    final MrimAccount profile;
    SaveStatusCallback(ContactListFragment f, MrimAccount p) {
      fragment = f;
      profile = p;
    }

    @Override
    public final void onResult(boolean ok, String p) {
        // Cancelled or empty input changes nothing.
        if (ok && (p.length() > 0)) {
            profile.setSessionState(p, false, 0);
            fragment.pendingMessage = p;
        }
    }
}
