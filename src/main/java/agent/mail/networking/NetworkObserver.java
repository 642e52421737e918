/*
 * Keeps one process-wide receiver for connectivity broadcasts and a list of client connections to
 * notify. When the active network disappears or its type differs from the last one seen, every
 * registered connection is failed with NETWORK_ERROR. Connections add themselves in connect and
 * remove themselves in disconnect. The list is copy-on-write, so fail, which removes a listener
 * from inside the loop, does not disturb the iteration.
 */
package agent.mail.networking;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.IMService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkObserver extends BroadcastReceiver {
	public static NetworkObserver instance;

	IMService service;
	ConnectivityManager connectivityManager;
	CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

	public NetworkInfo networkInfo = null;
	public int networkType;

	private NetworkObserver(IMService service) {
		this.service = service;
		this.connectivityManager = (ConnectivityManager)service.getSystemService(Context.CONNECTIVITY_SERVICE);
		checkNetwork();
		service.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void register(IMService service) {
		// Only the first call creates and registers the receiver; later calls keep the existing
		// instance.
		if (instance == null) {
			instance = new NetworkObserver(service);
		}
	}

	public static void addListener(ClientConnection sockc) {
		// Ignored before register, so connections opened before then get no network-change
		// failures.
		if (instance != null) {
			instance.listeners.add(sockc);
		}
	}

	public final void unregister() {
		this.service.unregisterReceiver(instance);
		instance = null;
	}

	public static void removeListener(ClientConnection sockc) {
		if (instance != null) {
			instance.listeners.remove(sockc);
		}
	}

	private void setNetworkInfo(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
		if (networkInfo != null) {
			networkType = networkInfo.getType();
		}
	}

	private void checkNetwork() {
		NetworkInfo current = this.connectivityManager.getActiveNetworkInfo();
		// The first reading only records the network, because a change can be detected only once a
		// previous network is stored. If that reading is null, the next broadcast again only
		// records.
		if (this.networkInfo == null) {
			setNetworkInfo(current);
		} else {
			// Losing the network (null) or switching to a different network type fails every
			// listener; a broadcast with the same type leaves them alone.
			if (current == null || current.getType() != networkType) {
				for (ClientConnection sock : (CopyOnWriteArrayList<ClientConnection>)listeners) {
					sock.fail(ClientConnection.NETWORK_ERROR, "Network changed");
				}
			}
			setNetworkInfo(current);
		}
	}

	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the runtime is initialized are ignored, and the stored
		// network stays as it was.
		if (AgentRuntime.isInitialized()) {
			checkNetwork();
		}
	}
}
