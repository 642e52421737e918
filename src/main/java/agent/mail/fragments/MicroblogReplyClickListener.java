/*
 * Send handler for the microblog reply dialog. It reads the reply text and checkbox from the
 * dialog's view and passes them, with the post id of pendingMailruContact, to that contact's MRIM
 * account.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

class MicroblogReplyClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    final View view;
    MicroblogReplyClickListener(ContactListFragment f, View v) {
    	fragment = f;
    	view = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int that) {
        // A runtime exception, such as a null pending contact or a non-MRIM account, is swallowed,
        // and the sent toast is then skipped.
        try {
            ((MrimAccount)fragment.pendingMailruContact.getAccount()).setSessionState(((EditText)view.findViewById(R.id.blogostatus_reply_message_edit)).getText().toString(),
                    ((CheckBox)view.findViewById(R.id.blogostatus_reply_message_checkbox)).isChecked(),
                    fragment.pendingMailruContact.getDetails().getPostId());
    
            Toast.makeText(fragment.getActivity(), R.string.microblog_answer_sent, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException ex) {
        }
    }
}
