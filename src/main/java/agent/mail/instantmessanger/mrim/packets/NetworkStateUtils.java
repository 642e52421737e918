package agent.mail.instantmessanger.mrim.packets;

import agent.mail.AgentRuntime;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

/**
 * Common operations to classify network state.
 * 
 */
public abstract class NetworkStateUtils {

    public static String getNetworkSubtype() {
        String name = null;
        boolean wifi = false;
        boolean misdn = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) AgentRuntime.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo net = conn.getActiveNetworkInfo();
            if (net != null && net.isConnected()) {
                if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifi = true;
                } else {
                    if (net.getType() != ConnectivityManager.TYPE_WIFI) {
                        misdn = true;
                    }
                }
            }
            if (wifi)
                return "wi-fi";
            if (misdn) {
                name = "gprs";
                String subname = net.getSubtypeName();
                if (subname != null && subname.length() > 0) {
                    name = subname;

                }
                return name;
            } else
                return null;
        } catch (Throwable e) {
            String msg = e.getMessage() != null ? e.getMessage() : "getNetworkType() failed";
            Log.e("network state", msg);
        }
        return name;
    }

    public static String getNetworkOperator2() {
        String operator = null;
        try {
            TelephonyManager tel = (TelephonyManager) AgentRuntime.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tel.getNetworkOperator();
        } catch (Throwable t) {
            String msg = t.getMessage() != null ? t.getMessage() : "getNetworkMncMcc() failed";
            Log.e("network state", msg);
        }

        return operator;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AgentRuntime.appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getNetworkOperatorName() {
        try {
            return telephony().getNetworkOperatorName();
        } catch (Throwable t) {
            return null;
        }
    }

    public static int getNetworkType() {
        try {
            return telephony().getNetworkType();
        } catch (Throwable t) {
            return -1;
        }
    }

    public static int getPhoneType() {
        try {
            return telephony().getPhoneType();
        } catch (Throwable t) {
            return -1;
        }
    }

    public static int getSimState() {
        try {
            return telephony().getSimState();
        } catch (Throwable t) {
            return -1;
        }
    }

    public static int isRoaming() {
        boolean roaming = false;
        try {
            TelephonyManager tel = (TelephonyManager) AgentRuntime.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            roaming = tel.isNetworkRoaming();
        } catch (Throwable t) {
            String msg = t.getMessage() != null ? t.getMessage() : "isInRoaming() failed";
            Log.e("network state", msg);
            return -1;
        }
        return roaming ? 1 : 0;
    }

    public static int getCellId2() {
        int cellid = -1;
        try {
            TelephonyManager tel = (TelephonyManager) AgentRuntime.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            GsmCellLocation loc = (GsmCellLocation) tel.getCellLocation();
            cellid = loc.getCid();
        } catch (Throwable t) {
            String msg = t.getMessage() != null ? t.getMessage() : "getCellId() failed";
            Log.e("network state", msg);
        }
        return cellid;
    }

    public static int getLocationAreaCode() {
        int cellid = -1;
        try {
            TelephonyManager tel = (TelephonyManager) AgentRuntime.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            GsmCellLocation loc = (GsmCellLocation) tel.getCellLocation();
            cellid = loc.getLac();
        } catch (Throwable t) {
            String msg = t.getMessage() != null ? t.getMessage() : "getLac() failed";
            Log.e("network state", msg);
        }
        return cellid;
    }
}
