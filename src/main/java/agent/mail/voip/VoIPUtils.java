/*
 * Static helpers: one finds a non-loopback local address, the other decides by brand whether the
 * device's audio handling counts as compatible.
 */
package agent.mail.voip;

import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class VoIPUtils 
{
public static InetAddress GetLocalIpAddress() 
{ 
    InetAddress lInetAddress = null;
try
{
    for (Enumeration<NetworkInterface> lNI = NetworkInterface.getNetworkInterfaces(); lNI.hasMoreElements();) 
    {
        NetworkInterface lIntf = lNI.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = lIntf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
        {
            InetAddress inetAddress = enumIpAddr.nextElement();
            // Returns the first non-loopback address in interface enumeration order, IPv4 or IPv6
            // alike.
            if (!inetAddress.isLoopbackAddress()) 
                return inetAddress;
        }
    }
    Log.e("VoIP","Failed to get local IP address");
    // Fallback when every address is loopback. If this or the enumeration throws, the catch logs
    // it and null is returned.
    lInetAddress =  InetAddress.getLocalHost();
}         
catch(Throwable ex) 
{
	Log.e("VoIP",ex.toString());
}
    return lInetAddress;
}


public static boolean HasCompatibleAudioHW()
{    
	Log.i("VoIP","*** BRAND = "+Build.BRAND);
	Log.i("VoIP","*** MODEL = "+Build.MODEL);
	
	// Force to false for some brands
	boolean value;
	// Any of the five listed brands, compared case-insensitively, yields false; all others yield
	// true.
	value = !Build.BRAND.equalsIgnoreCase("htc_wwe");
	value = value && !Build.BRAND.equalsIgnoreCase("htc");
	value = value && !Build.BRAND.equalsIgnoreCase("htc_europe");
	value = value && !Build.BRAND.equalsIgnoreCase("samsung");
	value = value && !Build.BRAND.equalsIgnoreCase("HUAWEI");
	return value;
}
}
