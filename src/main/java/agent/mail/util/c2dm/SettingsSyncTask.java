/*
 * Sends one form-encoded POST on a background thread. The body is the action plus a params JSON
 * object holding the saved secret, account, registration token, settings and the optional extra
 * member. An empty token makes it send nothing. An empty secret sends it to
 * PushManager.syncSettings for authorization instead. The response code, and the body lines if a
 * list was supplied, are stored back into the request.
 */
package agent.mail.util.c2dm;

import agent.mail.instantmessanger.SettingsManager;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Background task that posts push settings to the settings server.
 */

final class SettingsSyncTask extends AsyncTask {

	final PushRequest request;
	final boolean forceRefresh;

	SettingsSyncTask(PushRequest request, boolean token) {
		this.request = request;
		this.forceRefresh = token;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		if (TextUtils.isEmpty(request.token)) {
			return null;
		}
		String mpop = SettingsManager.loadSecret(request.account);
		// With no saved secret, syncSettings authorizes first. SettingsCallback.restart then runs
		// this request again with forceRefresh false.
		if (TextUtils.isEmpty(mpop)) {
			PushManager.syncSettings(request);
			return null;
		}
		// Drops lines from an earlier run of the same request, so the list holds only this
		// response.
		if (request.lines != null) {
			request.lines.clear();
		}
		StringBuilder builder = new StringBuilder();
		try {			
			// Only the secret, account and token are URL-encoded, while settings and extra go in
			// as raw JSON. For example, null settings with extra "status":"0" end the body with
			// "settings":{},"status":"0"}.
			builder.append("action=").append(request.action).append("&")
					.append("params=").append("{")
					.append("\"mpop\": \"").append(URLEncoder.encode(mpop))
					.append("\",")
					.append("\"application\":\"agent\",")
					.append("\"platform\":\"android\",")
					.append("\"account\":\"")
					.append(URLEncoder.encode(request.account)).append("\",")
					.append("\"token\":\"")
					.append(URLEncoder.encode(request.token)).append("\",")
					.append("\"settings\":")
					.append((request.settings == null) ? "{}" : request.settings);
			
			if (!TextUtils.isEmpty(request.extra)) {
				builder.append(",").append(request.extra);
			}
			builder.append("}");
			// Content-Length is the UTF-8 byte count, which is larger than the character count for
			// non-ASCII text.
			byte body[] = builder.toString().getBytes("UTF-8");			
			URL url = new URL("https://push-settings.example/settings/");
			HttpURLConnection connection = (HttpURLConnection)url
					.openConnection();
			connection.setConnectTimeout(4000);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",
					Integer.toString(body.length));
			OutputStream output = connection.getOutputStream();
			output.write(body);
			output.close();
			// Getting HTTP response code
			request.responseCode = connection.getResponseCode();
			// The body is read only when the caller supplied a list and the code is not 401.
			if (request.lines != null && request.responseCode != 401) {
				BufferedReader responseReader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				String responseLine;
				while ((responseLine = responseReader.readLine()) != null) {
					request.lines.add(responseLine);
				}
			}
			connection.disconnect();
			// A 401 triggers re-authorization only when forceRefresh is set. The rerun from
			// SettingsCallback passes false, so a second 401 does not start another round.
			if (request.responseCode == 401 && forceRefresh) {
				PushManager.syncSettings(request);
				return null;
			}
		} catch (UnsupportedEncodingException exception) {
			// UTF-8 shouldn't be unsupported
		} catch (MalformedURLException exception) {
			// Hardcoded URL shouldn't be malformed
		} catch (IOException exception) {
		}
		if (request.listener != null) {
			PushCallback listener = request.listener;
		}
		return null;
	}
}
