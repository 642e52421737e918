/*
 * Shows one visibility list as a list fragment and turns a tap on a contact into a dialog for
 * changing that contact's settings. The adapter exists from construction, so setContacts works
 * before any view does. listReady tracks whether the ListView exists, and avatar updates and
 * refreshes are ignored while it is false. A tap leads to one of four paths: a reconnect prompt
 * when the account is offline, an unblock prompt when the contact canInvite, an un-ignore prompt
 * when it supportsVoice, and otherwise a dialog with radio buttons and a checkbox whose result
 * goes to VisibilityChoiceListener.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.activities.contactlist.IMContactViewImplementation;
import agent.mail.util.BitmapMessage;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class VisContactListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private VisListContactAdapter contactAdapter;
    private boolean listReady;

    /**
     * Starts with an empty contact list.
     */
    public VisContactListFragment() {
        this(new ArrayList());
    }

    public VisContactListFragment(ArrayList paramArrayList) {
        // The adapter must exist before setContacts, which forwards straight to it.
        this.contactAdapter = new VisListContactAdapter();

        setContacts(paramArrayList);
        return;
    }

    public final void setContacts(ArrayList contacts) {
        contactAdapter.setContacts(contacts);
        return;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView localListView = getListView();
        // A divider height of 0 removes the lines between rows.
        localListView.setDividerHeight(0);

        int resId;
        // Theme mode 0 picks the light background and any other value the dark one. The same color
        // is used as the cache color hint so that scrolling matches the background.
        if (AgentRuntime.themeMode == 0)
            resId = R.color.contact_list_background;
        else
            resId = R.color.contact_list_background_dark_theme;

        localListView.setBackgroundResource(resId);
        localListView.setCacheColorHint(getResources().getColor(resId));
        localListView.setOnItemClickListener(this);
        setListAdapter(this.contactAdapter);
        // Set only after the adapter is attached, so photo loading and later updates work on a
        // complete list.
        this.listReady = true;
        contactAdapter.loadContactPhotos();

        return;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Avatar updates and refreshes that arrive after this are ignored until the view is
        // created again.
        this.listReady = false;
        return;
    }

    public final void onContactUpdated(BitmapMessage bitmapMessage) {
        if (this.listReady == true) {
            Contact sourceContact = bitmapMessage.getSource();

            // Only messages that carry both a source contact and a bitmap are applied. The avatar
            // is stored on the contact even when its row is not on screen.
            if ((sourceContact != null) && (bitmapMessage.getBitmap() != null)) {
                sourceContact.setAvatar(bitmapMessage.getBitmap());
                int i = 0;
                // Only the child views currently attached to the list are scanned.
                int j = getListView().getChildCount();

                while(true) {
                    if (i >= j)
                        return;

                    IMContactViewImplementation view = (IMContactViewImplementation)getListView().getChildAt(i);

                    // A row matches when its contact type is 1 and its id equals the source id,
                    // ignoring case. The scan stops at the first match.
                    if ((view != null) && (view.getContactType() == 1) && (sourceContact.getId().equalsIgnoreCase(view.getContactId()))) {
                        view.setAvatar(bitmapMessage.getBitmap());
                        break;
                    }

                    i++;
                }
            }
        }

        return;
    }

    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        Contact contact = (Contact)paramAdapterView.getItemAtPosition(paramInt);

        // A position with no item gives null, and the tap is then ignored.
        if (contact != null) {
            if (!contact.getAccount().isOnline())
                new AlertDialog.Builder(getActivity())
                        .setTitle(contact.getAccountName())
                        .setMessage(R.string.contact_list_not_connected_question)
                        .setPositiveButton(R.string.yes, new ContactReconnectListener(this, contact))
                        .setNegativeButton(R.string.no, null)
                        .show();

            else
            if (contact.canInvite())
                new AlertDialog.Builder(getActivity())
                        .setTitle(contact.getTitle())
                        .setMessage(R.string.vislist_dont_ignore_conference)
                        .setPositiveButton(R.string.yes, new ContactUnblockListener(this, contact))
                        .setNegativeButton(R.string.no, null)
                        .show();

            else
            if (contact.supportsVoice())
            {
                // For contacts that supportsVoice, a prompt appears only when typing is set.
                // Otherwise the tap does nothing.
                if (contact.typing == true)
                    new AlertDialog.Builder(getActivity())
                            .setTitle(contact.getTitle())
                            .setMessage(R.string.vislist_dont_ignore)
                            .setPositiveButton(R.string.yes, new VisibilityUpdateListener(this, contact))
                            .setNegativeButton(R.string.no, null)
                            .show();

            }
            else
            {
                View layout = getLayoutInflater(null).inflate(R.layout.vis_items, null);
                RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.items);
                RadioButton vis = (RadioButton)radioGroup.findViewById(R.id.vis_always);
                // The radio buttons mirror the current state. highlighted checks always, muted
                // checks never, and neither checks normal.
                if (contact.highlighted)
                    vis.setChecked(true);

                RadioButton invis = (RadioButton)radioGroup.findViewById(R.id.vis_never);
                if (contact.muted)
                    invis.setChecked(true);

                RadioButton basic = (RadioButton)radioGroup.findViewById(R.id.vis_normal);
                if ((!contact.highlighted) && (!contact.muted))
                    basic.setChecked(true);

                CheckBox typing = (CheckBox)layout.findViewById(R.id.vis_ignored);
                // The checkbox starts checked when typing is set, the same flag that puts a
                // contact in the ignored list.
                if (contact.typing)
                    typing.setChecked(true);

                // The listener receives the views themselves and reads their checked state only
                // when OK is pressed.
                new AlertDialog.Builder(getActivity())
                        .setTitle(contact.getTitle())
                        .setView(layout)
                        .setPositiveButton(R.string.ok, new VisibilityChoiceListener(this, vis, invis, typing, contact))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }

        }

        return;
    }

    public final void refreshList() {
        // Reloads photos only while the list view exists.
        if (this.listReady == true) {
            this.contactAdapter.loadContactPhotos();
        }
    }
}
