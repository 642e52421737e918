/*
 * Runnable that HandleError posts to the call's handler with the engine's error code, fatal flag
 * and description; its run calls VoiceCall.doNothing.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

class ErrorNotifier implements Runnable {

	final VoiceCall call;
	private int code;
	private boolean fatal;
	private String message;
	
	public ErrorNotifier(VoiceCall call, int errorCode, boolean fatalError, String description) {
		this.call = call;
		this.code = errorCode;
		this.fatal = fatalError;
		this.message = description;
	}

    @Override
    public void run() {
        VoiceCall.doNothing();
    }

}
