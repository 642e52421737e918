package agent.mail.instantmessanger.mrim.voicecalls;

/**
 * Hands an engine state value to updateFlags on the handler thread.
 */
class StateNotifier implements Runnable {

	final VoiceCall call;
	private int state;
	
	public StateNotifier(VoiceCall call, int flags) {
		this.call = call;
		this.state = flags;
	}
	
	@Override
	public void run() {
		call.updateFlags(state);
	}

}
