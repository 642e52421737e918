/*
 * Lists the mail accounts known to the mailbox manager, lets a tap switch to one, and shows an
 * empty-state message with an add-account button when there are none. onCreateView builds the list
 * and adapter, attachManager loads the accounts and attaches the adapter, and onResume reloads
 * them; attachManager and onResume both refresh the empty state.
 */
package agent.mail.fragments.compose;

import agent.mail.R;
import agent.mail.mailbox.ProfileListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class ProfileListFragment extends BaseMailFragment {

    private ListView profileList;
    Vector folders;
    ProfileListAdapter profileAdapter;

    private AdapterView.OnItemClickListener itemClickListener = new ProfileItemClickListener(this);
    private View.OnClickListener addAccountListener = new AddAccountClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (themeId == 1)
            v = inflater.inflate(R.layout.mailbox_profiles_list_dark_theme, container, false);
        else
            v = inflater.inflate(R.layout.mailbox_profiles_list, container, false);

        profileList = (ListView) v.findViewById(R.id.mailbox_profiles_list);
        // The adapter is attached to the list only in attachManager, once it has a manager and
        // items.
        profileAdapter = new ProfileListAdapter(mailbox);
        profileList.setOnItemClickListener(itemClickListener);

        return v;
    }

    @Override
    protected final void attachManager() {
        super.attachManager();
        if ((!bound) || (boxManager == null)) return;
        folders = boxManager.getAccounts();

        profileAdapter.setManager(boxManager);
        profileAdapter.setItems(folders);
        profileList.setAdapter(profileAdapter);
        updateEmptyState(getView());
    }

    @Override
    protected final void onDisconnected() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        updateEmptyState(getView());
        // Reloads the accounts on every resume, not only when the manager is attached.
        if ((boxManager != null) && (profileAdapter != null)) {
            folders = boxManager.getAccounts();
            profileAdapter.setItems(folders);
        }
        super.onResume();
    }

    private void updateEmptyState(View view) {
        if (view == null)
            return;

        LinearLayout emptyStateLayout = (LinearLayout) view.findViewById(R.id.contact_list_is_empty_layout);
        Button emptyBtn = (Button) view.findViewById(R.id.contact_list_is_empty_button);
        // The button is wired on every call, even before a manager is bound.
        emptyBtn.setOnClickListener(addAccountListener);

        TextView emptyMessage = (TextView) view.findViewById(R.id.contact_list_empty_message);
        // Without a bound manager the visibility of the empty-state views is left unchanged.
        if ((!bound) || (boxManager == null)) return;

        // No accounts shows the layout, the button and the mail-only message; any account hides
        // all three.
        if (boxManager.getAccounts().size() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.VISIBLE);
            emptyBtn.setVisibility(View.VISIBLE);
            emptyMessage.setText(getText(R.string.contact_list_empty_message_mailru_only));
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
            emptyBtn.setVisibility(View.GONE);
        }

    }
}
