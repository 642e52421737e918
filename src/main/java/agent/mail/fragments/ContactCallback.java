package agent.mail.fragments;

import agent.mail.instantmessanger.Contact2;

interface ContactCallback {
	void onContactReady(Contact2 contact);
}
