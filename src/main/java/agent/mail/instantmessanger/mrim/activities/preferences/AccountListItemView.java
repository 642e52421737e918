/*
 * Row view for one account. The constructor inflates the row layout into this view once, and bind
 * then sets the row text and a leading status icon from the account's protocol type, so a recycled
 * row can be rebound many times.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.jabber.JabberAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AccountListItemView extends LinearLayout {

    private TextView nameView;

    public AccountListItemView(Context context) {
        super(context);
        ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.account_management_activity_list_item_account, this, true);
        nameView = (TextView)findViewById(R.id.account_management_activity_list_item_account_name);
    }

    public final void bind(Account c) {
        int protocol = c.getProtocolType();
        // Protocol type 3 shows the display name; every other type shows the login.
        nameView.setText(protocol == 3 ? c.getDisplayName() : c.getLogin());

	    // Types other than 1, 2 and 3 set no icon, so a recycled row keeps the icon it had before.
	    switch(protocol) {
	        case 1: // '\001'
	            nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mrim_contact_status_online, 0, 0, 0);
	            break;

	        case 2: // '\002'
	            nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icq_status_online, 0, 0, 0);
	            break;

	        case 3: // '\003'
	        	// Type 3 is cast to JabberAccount, and the row shows the icon of the status it
	        	// finds for code 2.
	        	int status = ((JabberAccount)c).findStatusByCode(2).iconRes;
	        	nameView.setCompoundDrawablesWithIntrinsicBounds(status, 0, 0, 0);
	            break;
	    }
    }
}
