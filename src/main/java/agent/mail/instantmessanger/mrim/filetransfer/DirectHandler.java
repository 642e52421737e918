/*
 * Handles events from the FileBrowserReader that serves a FileSender's direct connection, sharing
 * transfer.state with ConnectHandler and TimeoutTask. A connect event sets state 40, and text
 * commands answer MRA_FT_HELLO or start a FileUploadTask for each MRA_FT_GET_FILE. Message 8
 * carries a string that is passed to the protocol's sendStatusText.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.transfer.FileUploadTask;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

class DirectHandler extends Handler {
	final FileSender transfer;

	DirectHandler(FileSender file) {
		this.transfer = file;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			AgentRuntime.debugLog(("RD.SendFiles: Direct connection established"));
			// State 40 means connected but not yet greeted; the peer's hello is answered in case
			// 7.
			this.transfer.state = 40;
			break;
		case 7:
			String s = (String) msg.obj;
			msg.obj = null;
			// The command is split as "KEY argument\0", with the argument ending at the first NUL.
			String keyword = s.substring(0, s.indexOf(' '));
			String argument = s.substring(s.indexOf(' ') + 1, s.indexOf('\000'));
			if ("MRA_FT_HELLO".equals(keyword)) {
				if (this.transfer.state == 40) {
					s = "MRA_FT_HELLO " + this.transfer.account.getLogin() + '\000';
					this.transfer.directConnection.write(s.getBytes());
					this.transfer.state = 50;
				} else if (this.transfer.state == 80) {
					this.transfer.timeoutHandler.removeCallbacks(this.transfer.timeoutTask);
					this.transfer.state = 90;
				}
				if (this.transfer.state == 140) {
					this.transfer.timeoutHandler.removeCallbacks(this.transfer.timeoutTask);
					this.transfer.state = 150;
				}
			} else if ("MRA_FT_GET_FILE".equals(keyword)) {
				if (this.transfer.state == 50) {
					File f = (File) this.transfer.files.get(argument);
					if (f != null) {
						this.transfer.currentTransfer = new FileUploadTask(f,
								this.transfer.directConnection, this.transfer,
								argument);
						this.transfer.currentTransfer.startFrom(0);
						this.transfer.state = 60;
					}
				} else if (this.transfer.state == 90) {
					File f = (File) this.transfer.files.get(argument);
					if (f != null) {
						this.transfer.currentTransfer = new FileUploadTask(f,
								this.transfer.connection, this.transfer,
								argument);
						this.transfer.currentTransfer.startFrom(0);
						this.transfer.state = 100;
					}
				} else if (this.transfer.state == 150) {
					File f = (File) this.transfer.files.get(argument);
					if (f != null) {
						this.transfer.currentTransfer = new FileUploadTask(f,
								this.transfer.connection, this.transfer,
								argument);
						this.transfer.currentTransfer.startFrom(0);
						this.transfer.state = 160;
					}
				} else if (this.transfer.state == 60 || this.transfer.state == 100 || this.transfer.state == 160) {
					// the previous file is still being sent: the next one is served once it is
					sendMessageDelayed(obtainMessage(7, s), 200);
				}
			}
			break;
		case 8:
			String tokenString = (String) msg.obj;
			msg.obj = null;
			// State 30 is the one state TimeoutTask ends outright: if it is still 30 when the
			// timer fires, the transfer goes to 200 and is detached.
			this.transfer.state = 30;
			try {
				// An IOException from sending is dropped, and state stays 30.
				this.transfer.listener.sendStatusText(tokenString);
			}catch (IOException e){
				
			}
			break;
		}
	}
}
