/*
 * On a tap, hides the view used to open the quick panel and shows the panel itself. The panel is
 * made clickable, with the fragment's quickPanelClickListener attached.
 */
package agent.mail.fragments;

import agent.mail.R;

import android.view.View;
import android.widget.LinearLayout;

class QuickPanelClickListener implements View.OnClickListener
{
	final ContactListFragment fragment;
	
	QuickPanelClickListener(ContactListFragment frag)
	{
		fragment = frag;
	}
	
  @Override
  public void onClick(View v)
  {
      // Both views are looked up on every click, so the fragment's view must exist when the tap
      // arrives.
      LinearLayout showV = (LinearLayout)fragment.getView().findViewById(R.id.contact_list_show_quick_pannel);
      LinearLayout quckV = (LinearLayout)fragment.getView().findViewById(R.id.contact_list_quick_pannel);
      showV.setVisibility(View.GONE);
      quckV.setVisibility(View.VISIBLE);
      quckV.setClickable(true);
      quckV.setOnClickListener(fragment.quickPanelClickListener);
  }
}
