/*
 * Brings the IM service up in three phases. onPreExecute creates the history store on the UI
 * thread, and doInBackground builds the protocol handlers, settings manager, sound player and
 * receivers and applies the ringer mode and preferences. onPostExecute then announces the start,
 * goes foreground, initializes AgentRuntime and starts loading global settings. AsyncTask runs
 * these phases in order, so everything assigned in the background phase is set before
 * onPostExecute uses contactListController.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.instantmessanger.icq.IcqStatusProvider;
import agent.mail.instantmessanger.mrim.MrimStatusResources;
import agent.mail.instantmessanger.mrim.voicecalls.VocieCallsPhoneStateRceivers;
import agent.mail.networking.NetworkObserver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Vibrator;

import java.util.Vector;

class ServiceStartupTask extends AsyncTask<Void, Void, Void> {

    final IMService service;

    ServiceStartupTask(IMService s) {
        this.service = s;
    }

    protected void onPreExecute() {
        // Runs on the UI thread before the background phase starts.
        this.service.historyStore = new ChatHistoryStore(this.service);
    }

    protected Void doInBackground(Void... voids) {
        return initializeServices();
    }

    private Void initializeServices() {
        // wait up to 10 seconds while the service is still flagged as shutting down
        int i = 100;
        // An interrupt ends the wait early, and startup continues either way by clearing the flag
        // next.
        while (IMService.forceClose && i > 0) {
            try {
                Thread.sleep(100L);
                i--;
            } catch (InterruptedException ex) {
                break;
            }
        }
        IMService.clearForceClose();
        IMService.markStarted(this.service);
        NetworkObserver.register(this.service);
        this.service.notificationManager = (NotificationManager) this.service.getSystemService("notification");
        try {
            // Both foreground methods are looked up by reflection; if either lookup fails, both
            // fields are set to null.
            this.service.startForegroundMethod = this.service.getClass().getMethod("startForeground", IMService.foregroundArgTypes);
            this.service.setForegroundMethod = this.service.getClass().getMethod("stopForeground", IMService.setForegroundArgTypes);
        } catch (NoSuchMethodException ex) {
            this.service.startForegroundMethod = this.service.setForegroundMethod = null;
        }
        this.service.mrimService = new MrimStatusResources(this.service);
        this.service.icqService = new IcqStatusProvider(this.service);
        this.service.contactListController = new SettingsManager(this.service);
        this.service.soundPlayer = new SoundPlayer(this.service);
        this.service.soundPlayer.loadSounds();
        this.service.vibrator = (Vibrator)this.service.getSystemService("vibrator");

        AudioManager m = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode mutes sounds and forbids vibration, vibrate mode mutes sounds but allows
        // vibration, and any other mode enables both.
        switch (m.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            this.service.soundPlayer.setSilenced(true);
            this.service.vibroAllowed = false;
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            this.service.soundPlayer.setSilenced(true);
            this.service.vibroAllowed = true;
            break;
        default:
            this.service.soundPlayer.setSilenced(false);
            this.service.vibroAllowed = true;
            break;
        }
        IMService.registerPhoneStateReceiver(this.service);
        IMService.registerNetworkStateReceiver(this.service);
        IMService.loadPreferences(this.service);
        // pendingAlerts starts as an empty Vector on every startup.
        this.service.pendingAlerts = new Vector<>();
        this.service.callPhoneStateReceiver = new VocieCallsPhoneStateRceivers();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        this.service.registerReceiver(this.service.callPhoneStateReceiver, filter);

        SharedPreferences preferences = this.service.preferences;
        Resources resources = this.service.getResources();
        AppStats.checkVersionChange(preferences, resources);
        AppStats.incrementStartupCount(this.service);
        return null;
    }

    protected void onPostExecute(Void v) {
        Intent intent = new Intent("agent.mail.instantmessanger.IMServiceHasStarted");
        this.service.sendBroadcast(intent);
        IMService.loadVersionCode(this.service);
        this.service.setForegroundOn();
        AgentRuntime.init(this.service.getApplicationContext(), this.service);
        this.service.sessionManager = new AvatarLoader();
        // Seeds the two call flags from current Wi-Fi and non-Wi-Fi connectivity; these helpers
        // read AgentRuntime.appContext, which init set just above.
        this.service.callOutgoing = IMNetworkStateReceiver.isWifiConnected();
        this.service.callIncoming = IMNetworkStateReceiver.isMobileConnected();
        // loadGlobalSettings only launches an AsyncTask, so connecting is already false again by
        // the time the file is actually read.
        this.service.connecting = true;
        this.service.contactListController.loadGlobalSettings();
        this.service.updateNotificationBar();
        this.service.connecting = false;
        IMService.sendStartupIncrement(this.service);
    }
}
