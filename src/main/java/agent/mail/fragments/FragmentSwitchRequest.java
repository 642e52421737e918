/*
 * Value object describing a navigation step between two BaseFragments along with an Intent. The
 * constructor sets type to 1, and keepState starts false.
 */
package agent.mail.fragments;

import android.content.Intent;

public class FragmentSwitchRequest {

	public int type;
	public BaseFragment from;
	public BaseFragment to;
	public Intent intent;
	public boolean keepState = false;

	public FragmentSwitchRequest(Intent intent, agent.mail.fragments.BaseFragment from,
			agent.mail.fragments.BaseFragment to) {
		this.intent = intent;
		this.type = 1;
		this.from = from;
		this.to = to;
	}
}
