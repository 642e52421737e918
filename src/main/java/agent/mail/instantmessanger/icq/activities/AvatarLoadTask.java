/*
 * Downloads a contact's avatar off the UI thread and shows it in ICQUserInfoForm. doInBackground
 * ignores its parameters and calls fetchAvatar, which makes one HTTP GET to the URL given at
 * construction. onPostExecute then runs on the UI thread. With a bitmap, it fills the avatar view
 * and hides the loading text. Otherwise it hides the avatar view and sets the loading text to the
 * no-photo message.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class AvatarLoadTask extends AsyncTask {
   final ICQUserInfoForm activity;
   private String avatarUrl;

   @Override
   protected Object doInBackground(Object[] params) {
      return this.fetchAvatar();
   }

   @Override
   protected void onPostExecute(Object bmp) {
      Bitmap bitmap = (Bitmap)bmp;
      ImageView iv = (ImageView)this.activity.findViewById(R.id.icq_contact_info_avatar);
      if (bitmap != null) {
         iv.setImageBitmap(bitmap);
         this.activity.photoLoadingView.setVisibility(8);
      } else {
         iv.setVisibility(8);
         this.activity.photoLoadingView.setText(R.string.no_photo);
      }

   }

   public AvatarLoadTask(ICQUserInfoForm activity, String avatarUrl) {
      super();
      this.activity = activity;
      this.avatarUrl = avatarUrl;
   }

   private Bitmap fetchAvatar() {
      Bitmap bmp = null;

      try {
         HttpClient client = new DefaultHttpClient();
         HttpGet request = new HttpGet(this.avatarUrl);
         HttpResponse response = client.execute(request);
         // Only a 200 response is decoded. Any other status, and any exception from the request or
         // decoding, leaves bmp null, which onPostExecute shows as no photo.
         if (response.getStatusLine().getStatusCode() == 200) {
            InputStream in = response.getEntity().getContent();
            bmp = BitmapFactory.decodeStream(in);
            in.close();
         }
      } catch (Exception e) {
      }

      return bmp;
   }
}
