/*
 * Click handler for a profile list that starts the account management activity with the
 * showadddialog and donotshowicq extras both set to true, launched from the owning fragment's
 * activity.
 */
package agent.mail.fragments.compose;

import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.content.Intent;
import android.view.View;

class AddAccountClickListener implements View.OnClickListener {
    final ProfileListFragment fragment;

    AddAccountClickListener(ProfileListFragment profileListFragment) {
        fragment = profileListFragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(fragment.activity, AccountManagementActivity.class);
        intent.putExtra("showadddialog", true);
        intent.putExtra("donotshowicq", true);

        fragment.activity.startActivity(intent);
    }
}
