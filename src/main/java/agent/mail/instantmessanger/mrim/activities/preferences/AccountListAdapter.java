/*
 * Adapter that shows a list of Account objects, one AccountListItemView per row, rebinding each
 * row to the account at its position. The caller's list is held by reference, not copied, so later
 * changes to it appear once the adapter is notified.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.instantmessanger.Account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;

    public AccountListAdapter(ArrayList arraylist, Context context1) {
        context = context1;
        items = arraylist;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A recycled row is reused so the layout is not inflated again; bind below overwrites
        // whichever account it showed before.
        AccountListItemView accountlistitemview = view != null ? (AccountListItemView)view : null;
        Account account = (Account)items.get(i);
        if (accountlistitemview == null)
            accountlistitemview = new AccountListItemView(context);
        accountlistitemview.bind(account);
        return accountlistitemview;
    }
}
