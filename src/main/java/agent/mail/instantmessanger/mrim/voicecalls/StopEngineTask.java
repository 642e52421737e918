/*
 * Stops and deletes a voice call's engine on a background thread, then on the UI thread clears the
 * call's engine reference, sets its state to 1 and notifies its listener.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.AgentRuntime;

import android.os.AsyncTask;

class StopEngineTask extends AsyncTask {

    final VoiceCall call;
    private boolean wasStopped;

    StopEngineTask(VoiceCall call) {
        this.wasStopped = false;
        this.call = call;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return runStop();
    }

    @Override
    protected void onPostExecute(Object obj) {
        // reported only if the engine had actually been stopped
        if (wasStopped && call.listener != null && call.callInfo != null)
            AgentRuntime.imService.hangUpCall();
        call.engine = null;
        call.setState(1);
        call.listener.onCallMuted();
    }

    private Object runStop() {
        try {
            call.engine.SetSpeakerState(false);
            // Stop is called only when the state is above 2, and Delete runs either way.
            if (call.getState() > 2) {
                call.engine.Stop();
                wasStopped = true;
            }
            call.engine.Delete();
        } catch (Throwable tt) {
        }
        return null;
    }
}
