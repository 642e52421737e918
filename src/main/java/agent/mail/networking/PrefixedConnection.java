/*
 * Feeds all received bytes to a StanzaParser created when the socket connects; parser updates
 * reach the handler through CallbackAdapter. Outgoing text is written as raw bytes. disconnect
 * lets the parser emit what it holds before dropping it and closing the socket.
 */
package agent.mail.networking;

import agent.mail.instantmessanger.jabber.StanzaParser;
import agent.mail.util.ByteSlice;
import agent.mail.util.DataBuffer;
import agent.mail.util.Dialogs;

import android.os.Handler;

import java.io.IOException;

public class PrefixedConnection extends ClientConnection {
	StanzaParser parser;
	String prefix;

	public PrefixedConnection(Handler handler, String prefix) {
		super(handler);
		this.prefix = "(" + prefix + ") ";
	}

	/**
	 * Copies and consumes everything buffered on each call, so only the parser keeps partial
	 * stanzas between reads.
	 */
	public final void onData(DataBuffer rb) throws IOException {
		if (parser != null) {
			byte seq[] = new byte[rb.available()];
			System.arraycopy(rb.getData(), rb.getOffset(), seq, 0, rb.available());
			rb.skip(rb.available());
			parser.parse(new ByteSlice(seq));
		}
	}

	public final synchronized void disconnect() {
		if (this.parser != null) {
			final StanzaParser parser = this.parser;
			parser.emit();
			this.parser = null;
		}
		super.disconnect();
	}

	public final void onDisconnected() {
		sendMessage(4);
	}

	/**
	 * The given type is not passed on; arg1 is always 1.
	 */
	public final void onError(int errorType, String error) {
		sendMessage(3, 1, 0, error);
	}

	public final void onConnected() {
		sendMessage(1);
		this.parser = new StanzaParser(new CallbackAdapter(this));
		parser.text = prefix;
	}

	public final void sendText(String xml) {
		String msg = prefix + xml;
		Dialogs.reset();
		// getBytes() encodes with the platform default charset.
		write(xml.getBytes());
	}

	public final void onWriteDrained() {
	}
}
