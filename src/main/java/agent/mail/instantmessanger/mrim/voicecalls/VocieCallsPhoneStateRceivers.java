package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.IMService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

/**
 * Tracks headset plug and phone call state changes and reports them to the service.
 * 
 */
public class VocieCallsPhoneStateRceivers extends BroadcastReceiver {

    private boolean headsetPlugged;
    private int phoneState;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AgentRuntime.isInitialized() || AgentRuntime.imService == null || intent == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            headsetPlugged = intent.getIntExtra("state", 0) == 1 ? true : false;
            IMService.prepareVoiceMode();
            return;
        }
        if (action.equals("android.intent.action.PHONE_STATE")) {
            String state = intent.getStringExtra("state");
            if (state == null)
                return;
            phoneState = -1;
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                phoneState = 1;
            else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                phoneState = 0;
            else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                phoneState = 2;
            AgentRuntime.imService.onGsmStateChanged(phoneState);
            return;
        }
    }

    public final int getPhoneState() {
        return phoneState;
    }

    public static int getRingerMode() {
        AudioManager am = (AudioManager) AgentRuntime.appContext.getSystemService(Context.AUDIO_SERVICE);
        return am != null ? am.getRingerMode() : -1;
    }
}
