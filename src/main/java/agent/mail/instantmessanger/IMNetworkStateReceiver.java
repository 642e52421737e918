/*
 * Translates connectivity broadcasts into a two-flag call state on the running IM service and
 * offers static checks of the active network. The receiver does nothing until AgentRuntime holds
 * both an app context and a service that reports it is running. The static helpers assume the app
 * context is already set.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IMNetworkStateReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        if (AgentRuntime.appContext != null && AgentRuntime.imService != null && AgentRuntime.imService.isServiceRunning()) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager conMgr = (ConnectivityManager) AgentRuntime.appContext.getSystemService("connectivity");
                NetworkInfo info = conMgr.getActiveNetworkInfo();
                // No active network and a disconnected one both map to (false, false); a connected
                // Wi-Fi network gives (true, false) and any other connected type gives (false,
                // true).
                if (info == null) {
                    AgentRuntime.imService.setCallState(false, false);
                } else {
                    if (info.isConnected()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            AgentRuntime.imService.setCallState(true, false);
                        } else {
                            AgentRuntime.imService.setCallState(false, true);
                        }
                    } else {
                        AgentRuntime.imService.setCallState(false, false);
                    }
                }
            }
        }
    }

    /**
     * True for any connected active network, whatever its type.
     */
    public static final boolean isNetworkConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) AgentRuntime.appContext.getSystemService("connectivity");
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final boolean isWifiConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) AgentRuntime.appContext.getSystemService("connectivity");
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static final boolean isMobileConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) AgentRuntime.appContext.getSystemService("connectivity");
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // Counts every connected non-Wi-Fi type as mobile, so a connected network is reported by
        // exactly one of the Wi-Fi and mobile helpers.
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

}
