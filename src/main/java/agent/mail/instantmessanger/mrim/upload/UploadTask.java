package agent.mail.instantmessanger.mrim.upload;

import agent.mail.instantmessanger.mrim.MrimAccount;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class UploadTask extends AsyncTask {

   private String data;

   private MrimAccount account;


   public UploadTask(MrimAccount account, String data) {
      this.account = account;
      this.data = data;
   }

   private Integer requestStatus() {
      Integer result = new Integer(-1);
      String profileId = account.getLogin();
      String password = account.getStatusText();
      StringBuffer urlBuffer = new StringBuffer("https://posting.example/data/upload?a=");
      urlBuffer.append(URLEncoder.encode(profileId));
      urlBuffer.append("&b=");
      String encodedPassword = URLEncoder.encode(password);
      urlBuffer.append(encodedPassword).append("&z=");
      urlBuffer.append("android");
      urlBuffer.append("&c=");
      urlBuffer.append("2");
      urlBuffer.append("&e=");
      urlBuffer.append(URLEncoder.encode(data));
      String url = urlBuffer.toString();
      HttpClient client;
      HttpGet request;
      try {
         client = new DefaultHttpClient();
         request = new HttpGet(url);
         HttpResponse response = client.execute(request);
         int statusCode = response.getStatusLine().getStatusCode();
         response.getEntity().getContentLength();
         if (statusCode == 200) {
            InputStream content = response.getEntity().getContent();
            BufferedInputStream stream = new BufferedInputStream(content);
            ByteArrayBuffer buffer = new ByteArrayBuffer(50);
            do {
               int read = stream.read();
               if (read == -1) {
                  break;
               }
               buffer.append((byte) read);
            } while (true);
            String body = new String(buffer.toByteArray());
            content.close();
            int start = body.indexOf("<status>");
            if (start > 0)
               start += "<status>".length();
            int end = body.indexOf("</status>");
            String status = null;
            if (start > 0 && end > 0 && start < end)
               status = body.substring(start, end);
            if (status != null && status.length() > 0)
               result = Integer.valueOf(Integer.parseInt(status));
         }
      } catch (Exception exception) {

      }
      return result;
   }

   @Override
   protected Object doInBackground(Object params[]) {
      return requestStatus();
   }

   @Override
   protected void onPostExecute(Object obj) {
      Integer integer = (Integer) obj;
      int status = integer.intValue();
      account.notifyGroupChanged(status);
   }
}
