/*
 * Handles the main menu. Each row's string resource id picks a dialog for the fragment to create,
 * a screen to start, or an account selection for a micropost. Some branches depend on the service,
 * such as its account count and whether it is connected.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.activities.JabberLogActivity;
import agent.mail.instantmessanger.mrim.activities.preferences.MainPreferencesActivity;
import agent.mail.util.list.ContextMenuAdapter;
import agent.mail.util.Dialogs;

import android.content.DialogInterface;
import android.content.Intent;

class MainMenuClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    final ContextMenuAdapter item;

    MainMenuClickListener(ContactListFragment f, ContextMenuAdapter i) {
      fragment = f;
      item = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative positions are dialog buttons and are ignored.
        if (which < 0) return;
        int id = (int) item.getItemId(which);

        switch (id) {
            case R.string.contactlistmenu_status_all:
                // With no accounts, dialog 15 is created first, and dialog 20 is still created
                // afterwards because the next call is not in an else.
                if (fragment.getIMService().getAccountCount() == 0)
                    fragment.createDialog(15);
    
                fragment.createDialog(20);
                break;
    
                case R.string.contactlistmenu_contacts_submenu:
                if (fragment.isServiceConnected2()) {
                    fragment.createDialog(14);
                } else {
                    fragment.createDialog(15);
                }
    
                break;
            case R.string.contactlistmenu_micropost:
                // The micropost callback creates dialog 5 once an account is chosen; a false
                // return shows dialog 150 instead.
                if (!ContactListFragment.selectMrimAccount(fragment, false, new MicropostCallback(this))) {
                    fragment.createDialog(150);
                }
    
                break;
            case R.string.contactlistmenu_settings:
                Intent prefs = new Intent();
                prefs.setClass(fragment.getActivity(), MainPreferencesActivity.class);
                fragment.startActivity(prefs);
                break;
            case R.string.contactlistmenu_about:
                fragment.createDialog(31);
                break;
            case R.string.contactlistmenu_quit:
                fragment.createDialog(13);
                break;
            case R.string.jabber_debug_console:
                // Any Throwable from starting the debug console is caught and answered with
                // Dialogs.release(), so a failed launch does not escape this handler.
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the console start in a task of its own.
                    fragment.startActivity(new Intent(fragment.getActivity(), JabberLogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable e) {
                    Dialogs.release();
                }
                break;
            default:
                break;
        }
    }
}
