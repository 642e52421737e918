/*
 * Runnable posted by VoiceCall.SendJSON that calls forwardData on the handler's thread, ignoring
 * any exception.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

class DataSender implements Runnable {

	final VoiceCall call;
	private byte[] data;
	
	public DataSender(VoiceCall call, byte[] json) {
		this.call = call;
		this.data = json;
	}
	
	@Override
	public void run() {
		try {
			 call.forwardData(data);
		} catch (Exception e) { }
	}

}
