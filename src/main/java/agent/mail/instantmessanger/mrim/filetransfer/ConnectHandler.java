/*
 * Drives the relayed part of a FileSender transfer, meaning its mirror and proxy connections, from
 * the messages its BinaryConnection posts to this handler. Each case reads and advances the shared
 * transfer.state. A connect event sends MRA_FT_HELLO or a stats report. A failure event moves on
 * to another mirror or proxy address. A text command answers hello or starts a FileUploadTask for
 * the named file. A binary packet with the expected flags sends the proxy hello. Mirror and proxy
 * steps rearm the 10-second timeoutTask, so TimeoutTask moves on if the peer stays silent.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.transfer.FileUploadTask;
import agent.mail.networking.BinaryConnection;
import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

class ConnectHandler extends Handler {
	/**
	 * Shared with DirectHandler and TimeoutTask, which all read and write its package-private
	 * fields directly.
	 */
	final FileSender transfer;

	ConnectHandler(FileSender fs) {
		this.transfer = fs;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// Connection established: what is sent depends on whether this connection was opened as a
		// mirror (state 70) or as a proxy (state 120).
		case 1:
			try {
				if ((transfer.connection != null)
						&& (transfer.state == 70)) {
					AgentRuntime.debugLog("RD.SendFiles: Mirror connection established");
					// The hello is the account login followed by a NUL byte; login "user" gives
					// the bytes of "MRA_FT_HELLO user\0".
					String s = "MRA_FT_HELLO " + this.transfer.account.getLogin()
							+ '\000';
					this.transfer.connection.write(s.getBytes());
					this.transfer.state = 80;
					// The pending timeout is cancelled before posting, so only one 10-second timer
					// is queued; it is cancelled again when the mirror answers hello in state 80.
					this.transfer.timeoutHandler
							.removeCallbacks(this.transfer.timeoutTask);
					this.transfer.timeoutHandler.postDelayed(
							this.transfer.timeoutTask, 10000L);
				}
				if ((this.transfer.connection != null)
						&& (this.transfer.state == 120)) {
					AgentRuntime.debugLog("RD.SendFiles: Proxy connection established");
					// The report is built from proxyRoute, stored by setProxies; state 130 then
					// waits for the binary packet handled in case 5.
					this.transfer.listener
							.sendStatsReport(this.transfer.proxyRoute).
							sendTo(this.transfer.connection);
					this.transfer.state = 130;
				}
			}catch (RuntimeException iio) {}
			break;
		case 2: {
			// arg1 values 1 to 4 are handled alike as a failed connection; other values are
			// ignored.
			switch (message.arg1) {
			case 1:
			case 2:
			case 3:
			case 4: {
				if(this.transfer.state == 70){
					if ((this.transfer.mirrorsPending)
							&& ((this.transfer.state == 70) ||
							(this.transfer.state == 80))){
						
						
						// The index is advanced before use; setMirrors already left it one past
						// the address it connected to.
						this.transfer.mirrorIndex += 1;
						// The list counts as exhausted past its end or at a null or empty entry;
						// the transfer then calls listener.sendFileStart() and moves to 110, while
						// an IOException from that call leaves state at 70.
						if ((this.transfer.mirrorAddresses == null)
								|| (this.transfer.mirrorIndex >= this.transfer.mirrorAddresses.length)
								|| (this.transfer.mirrorAddresses[this.transfer.mirrorIndex] == null)
								|| (this.transfer.mirrorAddresses[this.transfer.mirrorIndex]
										.length() <= 0)) {
							this.transfer.mirrorsPending = false;
							try {
								this.transfer.listener.sendFileStart();
								this.transfer.state = 110;
							}catch(IOException iio){
								
							}
						} else {
							if (this.transfer.connection != null) {
								this.transfer.connection.disconnect();
							}
							// Each attempt disconnects the old connection and creates a fresh
							// BinaryConnection that posts to the same connectionHandler.
							this.transfer.connection = new BinaryConnection(this.transfer.connectionHandler);
	
							String s=this.transfer.mirrorAddresses[this.transfer.mirrorIndex];						
							// Entries are "host:port", split at the first ':'; "relay:443"
							// connects to host "relay" on port 443.
							this.transfer.connection.connect(
									s.substring(0, s.indexOf(':')),
									Integer.parseInt(s.substring(s.indexOf(':') + 1)));
	
							this.transfer.state = 70;
						}
					}
				}
				if ((this.transfer.state == 120) &&
						(this.transfer.proxiesPending) &&
						((this.transfer.state == 120) || (this.transfer.state == 140))){
						this.transfer.proxyIndex += 1;
						if ((this.transfer.proxyAddresses == null)
								|| (this.transfer.proxyIndex >= this.transfer.proxyAddresses.length)
								|| (this.transfer.proxyAddresses[this.transfer.proxyIndex] == null)
								|| (this.transfer.proxyAddresses[this.transfer.proxyIndex]
										.length() <= 0)) {
							// When the proxies run out, only the flag is cleared and state stays
							// 120.
							this.transfer.proxiesPending = false;
						} else {
							if (this.transfer.connection != null) {
								this.transfer.connection.disconnect();
							}
							this.transfer.connection = new BinaryConnection(this.transfer.connectionHandler);
							
							String s=this.transfer.proxyAddresses[this.transfer.proxyIndex];						

							this.transfer.connection.connect(
									s.substring(0, s.indexOf(':')),
									Integer .parseInt(s.substring(s.indexOf(':') + 1)));


							this.transfer.state = 120;
						}
					}
				break;
			}
			default:
				break;
			}
		}
			break;
		case 4:
			// Text commands have the form "KEY argument\0", so "MRA_FT_GET_FILE a.txt\0" gives key
			// MRA_FT_GET_FILE and argument a.txt; a message with no space, or whose NUL is missing
			// or comes before the space, is dropped.
			String keyword = (String) message.obj;
			message.obj = null;
			int space = keyword.indexOf(' ');
			int end = keyword.indexOf('\000');
			if ((space < 0) || (end < space)) {
				break;
			}
			String key = keyword.substring(0, space);
			String argument = keyword
					.substring(space + 1, end);
			// Hello is answered on the direct connection at state 40, and acknowledged at 80 or
			// 140 by cancelling the timeout; the resulting 90 or 150 lets the next MRA_FT_GET_FILE
			// start the upload.
			if ("MRA_FT_HELLO".equals(key)) {
				if (transfer.state == 40) {
					String hello = new StringBuffer("MRA_FT_HELLO ")
							.append(transfer.account.getLogin()).append('\0')
							.toString();
					transfer.directConnection.write(hello.getBytes());
					transfer.state = 50;
				} else if (transfer.state == 80) {
					transfer.timeoutHandler.removeCallbacks(transfer.timeoutTask);
					transfer.state = 90;
				}
				if (transfer.state == 140) {
					transfer.timeoutHandler.removeCallbacks(transfer.timeoutTask);
					transfer.state = 150;
				}
			} else if ("MRA_FT_GET_FILE".equals(key)) {
				// The argument is looked up as a key in files, and an unknown name is ignored; the
				// current state picks the connection, so 50 uses the direct connection while 90
				// and 150 use the relay connection.
				if (transfer.state == 50) {
					File f = (File) transfer.files.get(argument);
					if (f != null) {
						transfer.currentTransfer = new FileUploadTask(f,
								transfer.directConnection, transfer, argument);
						transfer.currentTransfer.startFrom(0);
						transfer.state = 60;
					}
				} else if (transfer.state == 90) {
					File f = (File) transfer.files.get(argument);
					if (f != null) {
						transfer.currentTransfer = new FileUploadTask(f,
								transfer.connection, transfer, argument);
						transfer.currentTransfer.startFrom(0);
						transfer.state = 100;
					}
				} else if (transfer.state == 150) {
					File f = (File) transfer.files.get(argument);
					if (f != null) {
						transfer.currentTransfer = new FileUploadTask(f,
								transfer.connection, transfer, argument);
						transfer.currentTransfer.startFrom(0);
						transfer.state = 160;
					}
				}
			}
			break;
		case 5:
			// The int at offset 12 is read as link flags, and the following 44 bytes are consumed
			// from the buffer.
			DataBuffer buffer = (DataBuffer) message.obj;
			message.obj = null;
			try {
				buffer.intAt(8);
				int link_flags = buffer.intAt(12);
				buffer.intAt(16);

				buffer.readBytes(44);

				// Only flags 0x1067, arriving at state 130 on an open proxy connection, send the
				// hello, which here is UTF-8 encoded through a DataBuffer.
				if ((link_flags == 0x1067)
						&& (this.transfer.state == 130)
						&& (this.transfer.connection != null)) {
					String str = new StringBuffer("MRA_FT_HELLO ")
							.append(this.transfer.account.getLogin()).append('\000')
							.toString();
					DataBuffer b = new DataBuffer();
					b.writeUtf8(str);
					b.sendTo(this.transfer.connection);
					this.transfer.state = 140;
					this.transfer.timeoutHandler
							.removeCallbacks(this.transfer.timeoutTask);
					this.transfer.timeoutHandler.postDelayed(
							this.transfer.timeoutTask, 10000L);
				}
			}catch(IOException iio){
				break;
			}
			break;
		}

	}
}
