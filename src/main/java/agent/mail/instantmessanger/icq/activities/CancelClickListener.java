/*
 * Click handler that ends ICQUserInfoForm with result code 0 (Activity.RESULT_CANCELED) and no
 * result Intent.
 */
package agent.mail.instantmessanger.icq.activities;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
   final ICQUserInfoForm activity;

   CancelClickListener(ICQUserInfoForm activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.setResult(0, null);
      this.activity.finish();
   }
}
