/*
 * Holds the state of one outgoing file transfer to a contact, together with the connections it
 * tries in turn. A direct listening connection comes first, then mirror addresses, then proxy
 * addresses; the protocol supplies each list as ';'-separated "host:port" entries. DirectHandler,
 * ConnectHandler and TimeoutTask run on the handlers created here and advance the shared numeric
 * state. This class counts progress and completed files reported through FileSenderCallback and
 * tells the protocol when the transfer ends.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.MrimProtocol;
import agent.mail.instantmessanger.transfer.FileUploadTask;
import agent.mail.networking.BinaryConnection;
import agent.mail.networking.FileBrowserReader;

import android.os.Handler;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.StringTokenizer;

public class FileSender implements FileSenderCallback{
	private boolean paused;

	MrimProtocol listener;

	private MrimContact2 peer;

	/**
	 * Maps each offered file name to its File in insertion order; entries are removed as files
	 * complete, so size() is the number still to send.
	 */
	LinkedHashMap files;

	String[] mirrorAddresses;
	/**
	 * Index into mirrorAddresses; setMirrors leaves it one past the address it connected to, and
	 * each failure or timeout advances it before use.
	 */
	int mirrorIndex;
	String[] proxyAddresses;
	int proxyIndex;
	/**
	 * Each pending flag is set when its list is non-empty and cleared when that list is exhausted.
	 */
	boolean mirrorsPending;
	boolean proxiesPending;

	FileBrowserReader directConnection;
	/**
	 * The mirror or proxy connection, which is replaced by a new one on each attempt.
	 */
	BinaryConnection connection;

	FileUploadTask currentTransfer;
	private int transferId;
	MrimAccount account;

	// current step of the transfer state machine
	int state;

	/**
	 * Progress counters filled by resetProgress; totalSize is measured while all files are still
	 * in the map.
	 */
	private int sentBytes;
	private int totalSize;
	private int progressPercent;
	private int filesTotal;
	private int filesDone;

	private Handler directHandler = new DirectHandler(this);
	Handler connectionHandler = new ConnectHandler(this);

	/**
	 * Timer shared by all three handlers; each step cancels timeoutTask before posting it again,
	 * so only one is queued.
	 */
	Handler timeoutHandler = new Handler();

	Runnable timeoutTask = new TimeoutTask(this);

	/**
	 * Stored by setProxies and sent in the stats report when a proxy connection opens.
	 */
	int[] proxyRoute;

	public FileSender(MrimAccount account, MrimProtocol listener,
			MrimContact2 peer, int transferId, LinkedHashMap files) {
		this.transferId = transferId;
		this.files = files;
		this.account = account;
		this.listener = listener;
		this.peer = peer;
		resetProgress();
		// 10 is the initial state, and start() moves it to 20.
		state = 10;
	}

	public final void start() {
		// The reader posts its events to directHandler; state 20 then waits for the direct
		// connection or the protocol's next step while a 10-second timeout is armed.
		directConnection = new FileBrowserReader(directHandler, this);
		directConnection.start();
		resetProgress();
		state = 20;
		this.listener.attachFileSender(this);
		this.timeoutHandler.removeCallbacks(this.timeoutTask);
		this.timeoutHandler.postDelayed(this.timeoutTask, 10000L);
	}

	@Override
	public final void onFileComplete() {
		// The finished file is found by the task's title, which is the same name used as its key
		// in files.
		files.remove(currentTransfer.getTitle());
		filesDone++;
		// With files left, the state returns to its waiting value so the next MRA_FT_GET_FILE is
		// served on the same connection: 60 goes to 50, 100 to 90, and 160 to 150.
		if (files.size() > 0) {
			if (state == 60) {
				state = 50;
			} else if (state == 100) {
				state = 90;
			} else if (state == 160) {
				state = 150;
			}
		} else {
			// Only the relay connection is closed here; 170 marks the transfer finished.
			if ((state == 160)
					|| (state == 100)) {
				if (connection != null) {
					connection.disconnect();
				}
			}
			state = 170;
			listener.unregisterFileSender(this);
		}
	}

	@Override
	public final void onProgress(int sent) {
		sentBytes += sent;
		if (sentBytes != 0) {
			// Percent of the total measured at reset; for example, 512 of 2048 bytes gives 25.
			progressPercent = ((sentBytes * 100) / totalSize);
		}
		listener.attachFileSenderWithId(this, progressPercent);
	}

	/**
	 * Names come in the map's order; getFileSizes uses the same order, so the two arrays pair by
	 * index.
	 */
	public final String[] getFileNames() {
		String[] result = null;
		if (files != null) {
			result = new String[files.size()];
			int i = 0;
			Iterator row = files.keySet().iterator();
			while (row.hasNext()) {
				result[i] = (String) row.next();
				i++;
			}
		}
		return result;
	}

	public final String[] getFileSizes() {
		String[] result = null;
		if (files != null) {
			result = new String[files.size()];
			int i = 0;
			Set keySet = files.keySet();
			for (Object element : keySet) {
				result[i] = String.valueOf(((File) files
						.get((String) element)).length());
				i++;
			}
		}
		return result;
	}

	public final int getTransferId() {
		return transferId;
	}

	public final int getTotalSize() {
		int totalSize = 0;
		if (files != null) {
			Set keySet = files.keySet();
			for (Object element : keySet) {
				// Each length is added as a long and the sum is cast to int.
				totalSize = (int) (totalSize + ((File) files
						.get((String) element)).length());
			}
		}
		return totalSize;
	}

	public final MrimContact2 getPeer() {
		return peer;
	}

	public final void setMirrors(String s) {
		// Switching to mirrors stops the direct reader.
		if (directConnection != null) {
			directConnection.stop();
		}
		if (s != null) {
			// A null list keeps any earlier list and pending flag.
			mirrorAddresses = splitList(s);
			mirrorIndex = 0;
			if (mirrorAddresses.length > 0) {
				mirrorsPending = true;
			}
		}
		if (mirrorsPending) {
			connection = new BinaryConnection(this.connectionHandler);
			String address = mirrorAddresses[mirrorIndex];
			connection.connect(address.substring(0, address.indexOf(":")), Integer
					.parseInt(address.substring(address.indexOf(":") + 1)));
			// Connects to the first address and leaves mirrorIndex at 1 for ConnectHandler and
			// TimeoutTask to advance.
			mirrorIndex++;
			state = 70;
		}
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public static final String[] splitList(String data) {
		// StringTokenizer drops empty tokens, so "a:1;;b:2" gives two entries and "" gives none.
		StringTokenizer st = new StringTokenizer(data, ";");
		String[] result = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i] = st.nextToken();
			i++;
		}
		return result;
	}

	public final void setProxies(String s, int[] paramToCheck) {
		// Any mirror connection is closed before proxies are tried.
		if (connection != null) {
			connection.disconnect();
		}
		if (s != null) {
			proxyAddresses = splitList(s);
			proxyIndex = 0;
			if (proxyAddresses.length > 0) {
				proxiesPending = true;
			}
		}
		if (proxiesPending) {
			connection = new BinaryConnection(this.connectionHandler);
			String address = proxyAddresses[proxyIndex];
			connection.connect(address.substring(0, address.indexOf(":")), Integer
					.parseInt(address.substring(address.indexOf(":") + 1)));
			proxyIndex++;
			// Kept for the stats report sent when this proxy connection opens.
			proxyRoute = paramToCheck;
			state = 120;
		}
	}

	private void resetProgress() {
		if (files != null) {
			totalSize = getTotalSize();
			sentBytes = 0;
			progressPercent = 0;
			filesDone = 0;
			filesTotal = files.size();
		}
	}

	public final int getProgressPercent() {
		return progressPercent;
	}

	public final String getCurrentFileName() {
		return (currentTransfer != null) ? currentTransfer.getTitle() : null;
	}

	public final int getFilesTotal() {
		return filesTotal;
	}

	public final int getFilesDone() {
		return filesDone;
	}

	public final String getPeerName() {
		return peer.getTitle();
	}

	public final MrimAccount getAccount() {
		return account;
	}

	public final String getAccountName() {
		return account.getLogin();
	}

	public final String getPeerId() {
		return peer.getId();
	}

	/**
	 * Stops the upload watchdog and both connections; 190 marks the transfer cancelled.
	 */
	public final void cancel() {
		if (currentTransfer != null) {
			currentTransfer.stopWatchdog();
		}
		if (directConnection != null) {
			directConnection.stop();
		}
		if (connection != null) {
			connection.disconnect();
		}
		state = 190;
	}

	public final int getState() {
		return state;
	}

	@Override
	public final String getName2() {
		return listener.getSessionKey();
	}
}
