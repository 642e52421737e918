/*
 * View click handler whose only action is hiding the fragment's search panel.
 */
package agent.mail.fragments;

import android.view.View;

class RefreshClickListener implements View.OnClickListener{
    final ContactListFragment fragment;
    RefreshClickListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(View view) {
        fragment.hideSearchPanel();
    }
}
