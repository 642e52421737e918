/*
 * Advances every visible smiley preview to the current time, then reschedules itself 100 ms later
 * on the activity's handler, which keeps the grid animated.
 */
package agent.mail.instantmessanger.mrim.activities.smileys;

import agent.mail.instantmessanger.mrassmiles.SmilePreviewView;

class SmileyRefreshTask implements Runnable {
	
	final IMSmilesSelectActivity activity;
	
	SmileyRefreshTask(IMSmilesSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
        long time = java.lang.System.currentTimeMillis();
        if (activity.gridView != null) {
            int size = activity.gridView.getChildCount();
            for (int i = 0; i < size ; i++) {
           	 
           	 SmilePreviewView si = (SmilePreviewView)activity.gridView.getChildAt(i);
           	 si.advance(time);
           	 
           	
            }
        }
        // Removing first keeps at most one tick pending, even if run was posted twice.
        activity.handler2.removeCallbacks(activity.refreshTask);
       	activity.handler2.postDelayed(activity.refreshTask,100);
   }

}
