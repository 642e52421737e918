/*
 * Runs when the 10-second timer posted by FileSender or ConnectHandler fires without being
 * cancelled. While a mirror is pending (state 70 or 80), it steps to the next mirror address; when
 * none remain, it calls sendFileStart and sets 110. While a proxy is pending (state 120 or 140),
 * it steps to the next proxy. At state 30, it ends the transfer. It steps addresses the same way
 * as ConnectHandler's failure case, so both paths advance the same indexes.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.networking.BinaryConnection;

import java.io.IOException;

class TimeoutTask implements java.lang.Runnable {
	final FileSender transfer;

	TimeoutTask(FileSender transfer) {
		this.transfer = transfer;
	}

	@Override
	public void run() {
		// Unlike the connect-failure path, state 80, where hello was sent with no answer yet, also
		// counts here.
		if ((this.transfer.state == 70) || (this.transfer.state == 80)) {
			if ((this.transfer.mirrorsPending)
					&& ((this.transfer.state == 70) ||
					(this.transfer.state == 80))){
				
					this.transfer.mirrorIndex += 1;
					if ((this.transfer.mirrorAddresses == null)
							|| (this.transfer.mirrorIndex >= transfer.mirrorAddresses.length)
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
						this.transfer.connection = new BinaryConnection(
								this.transfer.connectionHandler);					

						String inPutString=this.transfer.mirrorAddresses[this.transfer.mirrorIndex];
						this.transfer.connection.connect(
								inPutString.substring(0,inPutString.indexOf(':')),
								Integer.parseInt(inPutString.substring(inPutString.indexOf(':') + 1)));
						// No new timeout is posted here; ConnectHandler posts one when this
						// connection opens as a mirror.
						this.transfer.state = 70;
					}
			}
		}
		if (((this.transfer.state == 120) || (this.transfer.state == 140)) &&
				(this.transfer.proxiesPending) &&
				((this.transfer.state == 120) || (this.transfer.state == 140))){
			
				this.transfer.proxyIndex += 1;
				if ((this.transfer.proxyAddresses == null)
						|| (this.transfer.proxyIndex >= this.transfer.proxyAddresses.length)
						|| (this.transfer.proxyAddresses[this.transfer.proxyIndex] == null)
						|| (this.transfer.proxyAddresses[this.transfer.proxyIndex]
								.length() <= 0)) {
					this.transfer.proxiesPending = false;
				} else {
					if (this.transfer.connection != null) {
						this.transfer.connection.disconnect();
					}
					this.transfer.connection = new BinaryConnection(
							this.transfer.connectionHandler);
					String str = this.transfer.proxyAddresses[this.transfer.proxyIndex];
					this.transfer.connection.connect(
							str.substring(0, str.indexOf(':')),
							Integer.parseInt(str.substring(str.indexOf(':') + 1)));
					this.transfer.state = 120;
				}
			
		} else if (this.transfer.state == 30) {
			this.transfer.state = 200;
			this.transfer.listener.detachFileSender(this.transfer);
		}
	}
}
