/*
 * Handles the reply-all choice list: a choice of 1 opens compose in mode 4, any other choice in
 * mode 5, both for the current mail key; it always returns 0.
 */
package agent.mail.fragments.compose;

import agent.mail.util.TaskCallback;

class ReplyAllChoiceListener2 extends
		TaskCallback {

	final MailContentFragment fragment;

	ReplyAllChoiceListener2(MailContentFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final int onUpdate(Object choice, Object item) {
		if ((Integer) choice == 1) {
			fragment.switchTo(new MailboxCreateNewFragment(4, fragment.mailKey));
		} else {
			fragment.switchTo(new MailboxCreateNewFragment(5, fragment.mailKey));
		}
		return 0;
	}
}
