/*
 * Turns a grid tap into the activity's result: it sends back the tapped position's smiley text
 * under the "smileyPattern" extra with RESULT_OK, then closes the activity.
 */
package agent.mail.instantmessanger.mrim.activities.smileys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SmileyClickListener implements AdapterView.OnItemClickListener{
	
	final IMSmilesSelectActivity activity;
	
	SmileyClickListener(IMSmilesSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent result = new Intent().putExtra("smileyPattern", activity.adapter.getSmileyText(position));
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
	

}
