/*
 * Shows the available smiley animations in a grid once the service is ready, keeps them animating
 * with a repeating 100 ms task on a shared handler, and returns the chosen smiley's text to the
 * caller as the activity result.
 */
package agent.mail.instantmessanger.mrim.activities.smileys;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.IMServiceConnectedActivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

public class IMSmilesSelectActivity extends IMServiceConnectedActivity {

	SmileyAdapter adapter;
	
	GridView gridView;
	Handler handler2 = new Handler();
	
    Runnable refreshTask = new SmileyRefreshTask(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smileyes_select);
		// Theme mode 0 selects the light chat background, and any other value selects the dark
		// one.
		int backgroundResource = AgentRuntime.themeMode == 0 ? R.color.chat_activity_background : R.color.chat_activity_background_dark_theme;
        this.getWindow().setBackgroundDrawableResource(backgroundResource);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}	
	
	@Override
	protected final void onServiceReady() {
		// The grid is built here rather than in onCreate because the adapter reads its animation
		// list through the service.
		gridView = (GridView) findViewById(R.id.smileys_select);
		
		adapter = new SmileyAdapter(this, service);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new SmileyClickListener(this));
        
        // The first refresh tick runs after 100 ms, and each tick reschedules itself.
        handler2.postDelayed(refreshTask, 100);		
	}

	@Override
	protected final void onServiceMessage(Message msg) {
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending tick ends the self-rescheduling loop.
		handler2.removeCallbacks(refreshTask);
		super.onDestroy();
	}
	
}
