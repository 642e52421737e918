/*
 * Opens AddressbookActivity for a result when either address book icon on the compose screen is
 * clicked. The request code tells MailboxCreateNewFragment.onActivityResult where to put the
 * chosen addresses: 1 means the To field and 4 means CC. Clicks from any other view id are
 * ignored.
 */
package agent.mail.fragments.compose;

import agent.mail.R;
import agent.mail.mailbox.addressbook.AddressbookActivity;

import android.content.Intent;
import android.view.View;

class AddressbookClickListener implements View.OnClickListener {
    final MailboxCreateNewFragment fragment;

    AddressbookClickListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mailbox_create_new_addressbook_view:
                Intent addressbookIntent = new Intent(fragment.getActivity(), AddressbookActivity.class);
                fragment.startActivityForResult(addressbookIntent, 1);
                break;
            case R.id.mailbox_create_new_cc_addressbook_view:
                Intent addressbookCcIntent = new Intent(fragment.getActivity(), AddressbookActivity.class);
                fragment.startActivityForResult(addressbookCcIntent, 4);
                break;
        }
    }
}
