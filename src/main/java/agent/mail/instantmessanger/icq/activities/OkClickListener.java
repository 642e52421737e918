/*
 * Click handler that ends ICQUserInfoForm with result code -1 (Activity.RESULT_OK) and no result
 * Intent.
 */
package agent.mail.instantmessanger.icq.activities;

import android.view.View;

class OkClickListener implements View.OnClickListener {
   final ICQUserInfoForm activity;

   OkClickListener(ICQUserInfoForm activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.setResult(-1, null);
      this.activity.finish();
   }
}
