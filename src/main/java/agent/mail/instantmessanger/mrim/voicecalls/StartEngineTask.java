/*
 * Starts the created engine in the background and applies the mute and speaker settings. Back on
 * the UI thread, success feeds every JSON message queued in pendingJson to the engine in arrival
 * order, empties the queue and sets state 3. Failure reports onCallFailed and leaves the call in
 * state 2.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import android.os.AsyncTask;

class StartEngineTask extends AsyncTask {

    final VoiceCall call;

    StartEngineTask(VoiceCall call) {
        this.call = call;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return runStart();
    }

    @Override
    protected void onPostExecute(Object obj) {
        Exception exception = (Exception) obj;
        if (exception == null) {
            // Holding the pendingJson lock while draining keeps onReceive, which locks it too,
            // from adding a message between replay and clear.
            synchronized (call.pendingJson) {
                for (int i = 0; i < call.pendingJson.size(); ) {
                    byte buf[] = (byte[]) call.pendingJson.get(i++);
                    call.engine.JSonReceived(buf);
                }

                call.clearPending();
            }
            call.setState(3);
        } else {
            call.listener.onCallFailed();
            call.setState(2);
        }
    }

    private Exception runStart() {
        Exception exception;
        exception = null;
        if (call.engine != null) {
            try {
                if (call.engine.Start()) {
                    call.setMicMuted(call.listener.isCallActive());
                    call.setSpeakerOn(call.listener.isCallConnected());
                } else {
                    exception = new RuntimeException((new StringBuffer(VoiceCall.TAG)).append(": can not start VoIP engine").toString());
                }
            } catch (Throwable t) {
                // Any Throwable from Start is wrapped so that onPostExecute treats it as a
                // failure.
                exception = new RuntimeException(t);
            }
        } else {
            exception = new IllegalStateException((new StringBuffer(VoiceCall.TAG)).append(": mVoIP.Start() while it is not initialized").toString());
        }
        return exception;
    }
}
