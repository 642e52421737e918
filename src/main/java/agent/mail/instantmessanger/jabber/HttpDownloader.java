/*
 * Streams an HTTP response into the HTML parser and collects text between boundary events.
 * download reads the URL in 2048-byte blocks and feeds each block to the parser. onEvent gathers
 * type-2 text and passes it to processChunk when a type-0 or type-1 event arrives.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.Dialogs;
import agent.mail.util.HtmlParser;
import agent.mail.util.ParseEvent;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpDownloader extends HtmlParser {

    /**
     * download resets this to false and returns whatever it holds once the stream ends or fails.
     */
    boolean finished;

    /**
     * Returns null when download reports false; otherwise it returns the text the listener
     * collected.
     */
    public static String extractField(String url, String field) {
        SenderMatchListener visitor = new SenderMatchListener(field);
        String result = !visitor.download(url) ? null : visitor.text;
        return result;
    }

    /**
     * Holds type-2 text between flushes; it is a different object from the local read array in
     * download.
     */
    ByteSlice buffer = new ByteSlice();

    final boolean download(String url) {
        finished = false;
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.connect();
            InputStream stream = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[2048];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                feed(new ByteSlice(buffer, 0, read));
            }
        } catch (Throwable ex) {
            Dialogs.release();
        }

        // This runs after success and after a caught failure alike, so the connection is released
        // either way.
        if (connection != null) connection.disconnect();

        return finished;
    }

    @Override
    public final void onEvent(ParseEvent event) {
        if (event.type == 2) {
            buffer.append(event.text);
        } else if (event.type == 0 || event.type == 1) {
            processChunk(event, buffer);
            buffer.clear();
        }
    }

    public abstract void processChunk(ParseEvent event, ByteSlice buffer);

}
