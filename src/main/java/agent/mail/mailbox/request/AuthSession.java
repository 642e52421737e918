/*
 * Holds the login and token for one mail authorization flow. It starts a BfishLoginRequest, and
 * later an AuthRequest with a submitted password, both reporting to the same MailRequestListener.
 * On authorization it stores the received secret for the login, marks the matching MRIM contact as
 * mail-authorized, asks the callback to restart and finishes the controller. logout does the
 * reverse: it clears the secret and the flag.
 */
package agent.mail.mailbox.request;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.instantmessanger.mrim.MrimAccount;

public class AuthSession  {

	private AuthCallback callback;
	private MailRequestListener controller;
	private String login;
	private String token;
	
	public AuthSession(String login, String signature, AuthCallback callback, MailRequestListener controller){
		this.controller = controller;
		this.login = login;
		this.token = signature;
		this.callback = callback;
	}
	
	public final String getLogin(){
		return login;
	}
	
	public final String getToken(){
		return token;
	}

	
	public final void startAuth(){
		new BfishLoginRequest(this, controller).start();
	}
	
	public final void submitPassword(String password){
		new AuthRequest(this, password, controller).start();
	}
	
	public final void reportInternalError(){
		callback.onInternalError();
	}
	

	public final void disconnect() {
		logout();
		
	}

	public final void onError(Exception e) {
		this.callback.onError(e);
	}
	
	
	/**
	 * The stored secret is cleared and onSuccess called even when no contact is found. The
	 * contact's flag is reset and the views refreshed only if it was authorized.
	 */
	public final void logout() {
		SettingsManager.saveSecret(login, null);
		callback.onSuccess();
		
		MrimAccount mrimcontact = (MrimAccount)AgentRuntime.imService.findContact(1, login);
		if(mrimcontact!=null && mrimcontact.mailAuthorized){
			mrimcontact.mailAuthorized = false;
			
			SettingsManager.saveSecret(login, null);
			AgentRuntime.imService.refreshAll();
		}
	}

	public final void onAuthorized(String ck) {
		SettingsManager.saveSecret(login, ck);
		MrimAccount mrimcontact = (MrimAccount)AgentRuntime.imService.findContact(1, login);
		if(mrimcontact!=null){
			mrimcontact.mailAuthorized = true;
			AgentRuntime.imService.refreshAll();
		}
		callback.restart();
		controller.finish();
	}


	public final void updateSession(String secret) {
		controller.onStatus(secret);
	}

}
