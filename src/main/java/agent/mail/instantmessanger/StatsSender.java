/*
 * Sends a usage report as an HTTP GET from an AsyncTask and acts on the reply. fetchStats runs off
 * the UI thread and builds a query from the app version, device model, partner id, timestamp,
 * language and country, plus a hash. It returns the response body as a string, or null.
 * onPostExecute then reads the fifth '|'-separated field of that body and, when it exists, calls
 * IMService.prepareAlertMode.
 */
package agent.mail.instantmessanger;

import agent.mail.util.Md5;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StatsSender extends AsyncTask {
    private String appVersion;
    private String partnerId;
    private String country;
    private String language;

    @Override
    protected Object doInBackground(Object[] objArray) {
        return fetchStats();
    }

    @Override
    protected void onPostExecute(Object objResult) {
        String result = (String) objResult;
        String status = null;
        if (result != null && result.length() > 0) {
            StringTokenizer fields = new StringTokenizer(result, "|");
            int i = 0;

            while (fields.hasMoreTokens()) {
                String entry = fields.nextToken();
                // status ends as the token at index 4, or stays null when the body has fewer than
                // five fields; for example, a|b|c|d|e|f gives e.
                String token = i++ == 4 ? entry : status;

                status = token;
            }

            if (status != null) {
                IMService.prepareAlertMode();
            }
        }

    }

    /**
     * Arguments arrive as language then country, the reverse of the field order.
     */
    public StatsSender(String appVersion, String partnerId, String language, String country) {
        this.appVersion = appVersion;
        this.partnerId = partnerId;
        this.country = country;
        this.language = language;
    }

    private String fetchStats() {
        String timeText = null;
        HttpClient client = new DefaultHttpClient();
        long timestamp = System.currentTimeMillis();
        String nexp2 = String.valueOf(timestamp);
        String nexp3 = "Android" + " " + this.appVersion;
        StringBuilder url = new StringBuilder("http://stats.example/agent_stat");
        url.append("?" + "a" + "=" + URLEncoder.encode("Android"));
        url.append("&" + "b" + "=" + URLEncoder.encode(nexp3));
        // Reads a Java system property and falls back to unknown when it is not set.
        url.append("&" + "c" + "=" + URLEncoder.encode(System.getProperty("ro.product.model", "unknown")));
        url.append("&" + "d" + "=" + URLEncoder.encode(this.partnerId));
        url.append("&" + "e" + "=" + URLEncoder.encode(nexp2));
        url.append("&" + "f" + "=" + URLEncoder.encode(this.language));
        url.append("&" + "g" + "=" + URLEncoder.encode(this.country));

        try {
            if (false) {
                throw (NoSuchAlgorithmException) null;
            }
            long l2 = Long.parseLong(nexp2);
            // q is the MD5 hex of the timestamp minus 106 written in decimal, followed by the b
            // value and the word Android; it is built from the same nexp2 sent as e.
            url.append("&" + "q" + "=" + URLEncoder.encode(Md5.digestHex(String.valueOf(l2 - 106L) + nexp3 + "Android")));
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
        }

        String request = url.toString();
        HttpGet httpGet = new HttpGet(request);

        int readCount;
        byte[] response = null;

        HttpResponse httpResponse;
        try {
            httpResponse = client.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            int length = (int) httpResponse.getEntity().getContentLength();
            // With status 200 and a known positive length, exactly that many bytes are read,
            // stopping early at end of stream; any unread tail stays zero bytes.
            if (statusCode == 200 && length > 0) {
                InputStream is = httpResponse.getEntity().getContent();
                int chunk = 0;

                for (response = new byte[length]; chunk < length; chunk += readCount) {
                    readCount = is.read(response, chunk, length - chunk);
                    if (readCount == -1) {
                        break;
                    }
                }

                is.close();
            } else if (statusCode == 200) {
                InputStream is = httpResponse.getEntity().getContent();
                StringBuilder buffer = new StringBuilder();

                while (true) {
                    readCount = is.read();
                    if (readCount == -1) {
                        break;
                    }

                    buffer.append((char) readCount);
                }

                is.close();
                response = buffer.toString().getBytes();
            }

            // Any other status, or a protocol or I/O failure, leaves the result null.
            if (response != null) {
                timeText = new String(response);
            }
        } catch (ClientProtocolException clientProtocolException) {

        } catch (IOException iOException) {

        }

        return timeText;
    }
}
