/*
 * Base class for fragments hosted by the contact-list activity. On attach it caches the host, maps
 * the theme preference to themeId, and builds item styles and the screen density. On detach it
 * drops the host. Subclasses use it to reach the IM service, pass navigation to the activity,
 * toggle their own visibility, and show loading either as a progress dialog or as a cross-fade
 * overlay on the content view.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.IMService;
import agent.mail.mailbox.MailboxItemStyles;
import agent.mail.util.MiscUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

	private View overlayView;

	public ContactsListFragmentActivity activity;
	protected MailboxItemStyles mailbox;
	public float density;
	ProgressDialog progressDialog;
	protected int themeId;
	protected SharedPreferences preferences;
	protected int containerId;

	// Fragment
	@Override
	public void onAttach(Activity activity) {
		// Any other host leaves activity, preferences and styles null, so methods that dereference
		// activity would throw.
		if (activity instanceof ContactsListFragmentActivity) {

			this.activity = (ContactsListFragmentActivity) activity;

			preferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
			String themeName = preferences.getString("theme_preference", "light");

			// A theme name other than "light" or "dark" keeps the previous themeId, which is 0 on
			// first attach.
			if ("light".equals(themeName)) {
				themeId = 0;
			} else if ("dark".equals(themeName)) {
				themeId = 1;
			}

			mailbox = new MailboxItemStyles(themeId);

			density = getResources().getDisplayMetrics().density;
		}

		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// Requires a non-null container whose id is recorded.
		containerId = container.getId();
		return super.onCreateView(inflater, container, bundle);
	}

	// Empty methods
	public void onContactChanged(Account contact) {
	}

	public void onRefresh() {
	}

	public boolean isHostReady() {
		return activity.goBack();
	}

	public final void refreshActivity() {
		activity.closeFragment();
	}

	public final Intent buildIntent() {
		return activity.getFragmentIntent(this);
	}

	public final ContactsListFragmentActivity getActivity2() {
		return activity;
	}

	public static void reset() {
	}

	public final IMService getIMService() {
		// Returns null instead of throwing once the fragment is detached.
		return (activity != null) ? activity.getImService() : null;
	}

	public final boolean isServiceConnected() {
		return (activity != null) ? activity.isImServiceReady() : false;
	}

	public final void switchTo(Fragment fragment) {
		ContactsListFragmentActivity activity = this.activity;
		// The current fragment is read before notifying the activity, so onFragmentSwitched
		// receives both the outgoing and incoming fragments. A BaseFragment target is then made
		// visible.
		Fragment from = activity.getCurrentFragment();
		int containerId = this.containerId;

		activity.onFragmentSwitched(from, fragment);

		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).show2();
		}
	}

	public void hide() {
		View view = getView();

		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void show2() {
		View view = getView();

		// Only a GONE view is made visible; an INVISIBLE view is left as it is.
		if ((view != null) && (view.getVisibility() == View.GONE)) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public boolean consumeKey(int keyCode, boolean up) {
		return false;
	}

	public void handleSwitchRequest(FragmentSwitchRequest request) {
	}

	public final void showLoading(View viewGroup, boolean indeterminate) {
		// The indeterminate case shows a cancelable progress dialog. Otherwise content_view inside
		// viewGroup is cross-faded to a progress overlay, which is kept for hideLoading.
		if (indeterminate) {
			progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading_progress), true, true);
		} else {
			if (viewGroup != null) {
				View viewToHide = viewGroup.findViewById(R.id.content_view);

				if ((activity != null) && (viewToHide != null)) {
					overlayView = MiscUtils.crossFadeWithProgress(activity, null, viewToHide, false, false, themeId);
				}
			}
		}
	}

	public final void hideLoading(View view) {
		if (view != null) {
			// The overlay is cleared only after it has been faded back. If the view or activity is
			// missing, it is kept for a later call. The progress dialog is dismissed in every
			// case.
			if (overlayView != null) {
				View viewToShow = view.findViewById(R.id.content_view);

				if ((activity != null) && (viewToShow != null)) {
					MiscUtils.crossFadeWithProgress(activity, overlayView, viewToShow, true, true, themeId);
					overlayView = null;
				}
			}
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
