/*
 * Drives the back-to-call bar. show makes it visible and schedules two self-reposting runnables on
 * its handler: one alternates the background transition and one refreshes the call timer text.
 * hide and release cancel both. release also drops the view and call references, so the panel
 * cannot be shown again afterwards.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.voicecalls.CallInfo;

import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BackCallPanel {

	LinearLayout container;
	TransitionDrawable background;
	TextView contactNameView;
	CallInfo call;
	Handler handler = new Handler();
	private Runnable flipper = new TransitionRunnable(this);
	Runnable timerRunnable = new CallTimerRunnable(this);
	boolean flipped;

	public BackCallPanel(LinearLayout container) {
		this.container = container;

		// The container's background must be a TransitionDrawable, or this cast throws.
		background = (TransitionDrawable) this.container.getBackground();
		contactNameView = (TextView) this.container.findViewById(R.id.backcall_contact_name);

		this.container.setOnClickListener(new BackCallClickListener(this));
	}

	private void stopTransitions() {
		handler.removeCallbacks(flipper);
		handler.removeCallbacks(timerRunnable);
	}

	public final void setCall(CallInfo call) {
		this.call = call;
	}

	public final void show() {
		container.setVisibility(View.VISIBLE);

		// Removing before posting keeps repeated show calls from starting a second copy of each
		// loop.
		handler.removeCallbacks(flipper);
		handler.postDelayed(flipper, 1000);

		handler.removeCallbacks(timerRunnable);

		handler.postDelayed(timerRunnable, 1000);
	}

	public final void hide() {
		stopTransitions();
		container.setVisibility(View.GONE);
	}

	public final void release() {
		stopTransitions();

		container = null;
		background = null;
		contactNameView = null;
		call = null;
	}
}
