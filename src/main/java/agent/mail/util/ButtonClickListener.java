/*
 * Forwards a dialog button click to a TaskCallback as the boxed button id plus the callback's own
 * secondArg; a null callback ignores clicks.
 */
package agent.mail.util;

import android.content.DialogInterface;

class ButtonClickListener implements DialogInterface.OnClickListener {

	TaskCallback myCallback;
	
	public ButtonClickListener(TaskCallback callback) {
		this.myCallback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialoginterface, int value) {
		if(myCallback != null) {
			Integer integer = new Integer(value);
			myCallback.onUpdate(integer, myCallback.secondArg);
		}
	}
}
