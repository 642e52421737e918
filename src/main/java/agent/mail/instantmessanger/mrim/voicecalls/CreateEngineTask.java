/*
 * Builds the VoIP engine off the UI thread by passing the VoiceCall, which implements
 * VoIPListener, to Create. On success it applies the mute and speaker settings taken from the
 * call's listener; on failure it clears engine.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.R;
import agent.mail.voip.VersionInfo;
import agent.mail.voip.VoIP;

import android.os.AsyncTask;
import android.util.Log;

class CreateEngineTask extends AsyncTask {

    final VoiceCall call;

    CreateEngineTask(VoiceCall voicecall) {
        call = voicecall;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return initEngine();
    }

    @Override
    protected void onPostExecute(Object obj) {
        Exception exception = (Exception) obj;
        // State 2 is set in both cases, which makes VoiceCall.onReceive queue incoming data until
        // StartEngineTask runs; a failure is also reported through onCallFailed.
        call.setState(2);
        if (exception != null) {
            call.listener.onCallFailed();
        }
    }

    private Exception initEngine() {
        Exception exception;
        exception = null;
        VersionInfo versioninfo = new VersionInfo();
        VoIP.Version(versioninfo);
        call.engine = new VoIP();
        if (call.engine.Create(call.context, call)) {
            call.setMicMuted(call.listener.isCallActive());
            call.setSpeakerOn(call.listener.isCallConnected());
        } else {
            Log.e(VoiceCall.TAG, "VoIP engine initialization failed :-(");
            exception = new RuntimeException(call.context.getString(R.string.voip_failed_create_engine));
            call.engine = null;
        }
        return exception;
    }

}
