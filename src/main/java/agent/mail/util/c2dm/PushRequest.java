/*
 * Holds the inputs SettingsSyncTask turns into one settings POST. The task writes the response
 * code, and the body lines when a list is supplied, back into the same object.
 */
package agent.mail.util.c2dm;

import agent.mail.instantmessanger.mrim.MrimAccount;

import java.util.ArrayList;

/**
 * Plain data class for PushRequest-related tasks. 
 */

public class PushRequest {
	
	public String account;
	public String email;
	public String token;
	public String action;
	public String settings;
	public String extra;
	public ArrayList lines;
	public int responseCode;
	public PushCallback listener;

	public PushRequest(MrimAccount mrimaccount, String params) {
		// The login is lowercased here but not in the other constructor. The registration id is
		// captured once, at construction.
		account = mrimaccount.getLogin().toLowerCase();
		email = mrimaccount.getStatusText();
		token = PushManager.getRegistrationId();
		action = "set_settings";
		settings = params;
		// A bare JSON member with no braces. It is appended after settings inside the params
		// object.
		extra = "\"status\":\"0\"";
		lines = null;
		responseCode = 0;
		listener = null;
	}

	public PushRequest(String login, String password) {
		account = login;
		email = password;
		token = PushManager.getRegistrationId();
		action = "set_settings";
		settings = null;
		extra = "\"status\":\"0\"";
		lines = null;
		responseCode = 0;
		listener = null;
	}
}
