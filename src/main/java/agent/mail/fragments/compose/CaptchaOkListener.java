/*
 * Resends the message with the word typed into the captcha dialog. It reads the EditText from the
 * dialog view it was built with and stores a new session id on the fragment. It then calls doSend
 * with the word and shows a cancelable sending dialog, which stays until onSecurityImage or
 * onImage answers the new request.
 */
package agent.mail.fragments.compose;

import agent.mail.R;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class CaptchaOkListener implements DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;
    final View view;

    CaptchaOkListener(MailboxCreateNewFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        EditText et = (EditText) view.findViewById(R.id.mailbox_captcha_request_edittext);
        String captchaResponse = et.getText().toString();
        fragment.sessionId = MailboxCreateNewFragment.generateMessageId();
        fragment.doSend(captchaResponse);
        fragment.progressDialog2 = ProgressDialog.show(fragment.getActivity(), null,
                fragment.getResources().getText(R.string.mailbox_sending_message), true,
                true);
        fragment.progressDialog2.setOnCancelListener(fragment.cancelListener);
    }
}
