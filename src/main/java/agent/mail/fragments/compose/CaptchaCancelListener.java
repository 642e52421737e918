/*
 * Cancel button of the captcha dialog; the click does nothing, so no new send is started.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class CaptchaCancelListener implements DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    CaptchaCancelListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
