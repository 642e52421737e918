/*
 * Callback contract for a voice call: notifications for data, requests, failure, end, mute, volume
 * and quality, plus two state queries.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

public interface VoiceCallListener {
    void onDataReceived(byte[] data, CallInfo callInfo);

    boolean onCallRequested(CallInfo callInfo);

    void onCallFailed();

    void onCallEnded();

    void onCallMuted();

    boolean isCallActive();

    boolean isCallConnected();

    void onVolumeChanged(int volume);

    void onQualityChanged(int quality);
}
