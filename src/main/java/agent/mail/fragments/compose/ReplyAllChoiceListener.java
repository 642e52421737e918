/*
 * Applies the user's answer to the reply-all question asked in onMessage by setting the To field
 * and the CC row.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.MailMessage2;
import agent.mail.util.TaskCallback;

class ReplyAllChoiceListener extends TaskCallback {
    final MailboxCreateNewFragment fragment;
    final MailMessage2 message;

    ReplyAllChoiceListener(MailboxCreateNewFragment fragment, MailMessage2 message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public final int onUpdate(Object arg1, Object arg2) {
        // arg1 carries the chosen index as an Integer. A value of 1, the second item added ("to
        // all"), uses the reply-all To and CC, and any other value replies to the sender with CC
        // hidden. The method always returns 0.
        int choice = ((Integer) arg1).intValue();
        if (choice == 1) {
            String replyAddress = message.replyAllTo;
            fragment.toField.setText(replyAddress);
            fragment.setCcAddress(message.replyAllCc);
        } else {
            String replyAddress = message.getFrom();
            fragment.toField.setText(replyAddress);
            fragment.setCcAddress(null);
        }
        return 0;
    }
}
