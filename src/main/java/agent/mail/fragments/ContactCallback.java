/*
 * Single-method callback that is handed an Account through onContactReady.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;

interface ContactCallback {
	void onContactReady(Account contact);
}
