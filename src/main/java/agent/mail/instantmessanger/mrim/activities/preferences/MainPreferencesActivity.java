/*
 * Shows the main preference screen and ties its two push check boxes to the push registrar's
 * state. onCreate looks up both boxes and attaches change listeners only when push is available;
 * otherwise it disables the push box and shows an error summary. The private-push box is disabled
 * and unchecked whenever the push box is unchecked. As a PushStateListener, a change to state 1 or
 * 4 resyncs registrations and refreshes the boxes. A reset refreshes the boxes and also shows the
 * error dialog.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.util.c2dm.PushStateListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class MainPreferencesActivity extends PreferenceActivity implements PushStateListener
{
	/**
	 * Static and reassigned on every onCreate, so they refer to the most recently created screen's
	 * preferences.
	 */
	static CheckBoxPreference pushPreference;
	static CheckBoxPreference privatePushPreference;
	boolean pushRegistered;
	boolean pushRegistering;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.mainpreferences);
		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this
		// screen.
		setVolumeControlStream(3);
		pushPreference = (CheckBoxPreference) findPreference("preference_push");
		privatePushPreference = (CheckBoxPreference) findPreference("preference_push_private_pref");
		if(AgentRuntime.pushEnabled)
		{
			pushPreference.setOnPreferenceChangeListener(new NetworkPreferenceChangeListener(this));
			privatePushPreference.setOnPreferenceChangeListener(new PushPrivateChangeListener(this));
		} else
		{
			pushPreference.setEnabled(false);
			pushPreference.setSelectable(false);
			pushPreference.setChecked(false);
			pushPreference.setSummary(AgentRuntime.pushErrorRes);
		}
		// Checked after the push branch, so a push box disabled there also disables and unchecks
		// the private one.
		if(!pushPreference.isChecked())
		{
			privatePushPreference.setEnabled(false);
			privatePushPreference.setSelectable(false);
			privatePushPreference.setChecked(false);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		// Dialog 1 is a cancellable, indeterminate progress dialog. ConnectionDismissListener runs
		// when it closes.
		case 1:
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setIndeterminate(true);
			dlg.setMessage(getString(R.string.add_account_dialog_please_wait));
			dlg.setCancelable(true);
			dlg.setOnDismissListener(new ConnectionDismissListener(this));
			return dlg;

		case 2:
			return (new AlertDialog.Builder(this)).setTitle(R.string.failure_title)
					.setMessage(R.string.push_server_error).create();
		}
		return null;
	}

	@Override
	public final void onStateChanged(int prevState, int newState)
	{
		// Only states 1 and 4 trigger a resync. The preference refresh is posted with
		// runOnUiThread because views must be changed on the UI thread.
		if(newState == 4 || newState == 1)
		{
			AgentRuntime.imService.syncPushRegistrations();
			runOnUiThread(new PreferenceStateUpdater(this));
		}
	}

	@Override
	public final void onIntent(Intent mainIntent)
	{
	}

	@Override
	public final void onReset()
	{
		runOnUiThread(new PreferenceStateUpdater(this));
		runOnUiThread(new ShowErrorDialogRunnable(this));
	}
}
