/*
 * Feeds the smiley grid. The item count and images come from the connection's animation array,
 * while the text returned for a selection comes from a separate string resource array at the same
 * position, so the two arrays must line up by index.
 */
package agent.mail.instantmessanger.mrim.activities.smileys;

import agent.mail.R;
import agent.mail.instantmessanger.IMServiceApi;
import agent.mail.instantmessanger.mrassmiles.SmileAnimation;
import agent.mail.instantmessanger.mrassmiles.SmilePreviewView;
import agent.mail.instantmessanger.mrim.MrimStatusResources;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SmileyAdapter extends BaseAdapter {

	private Context context;

    // text patterns of the smileys
    private String[] smileyTexts;
    // smiley animations shown in the grid
    private SmileAnimation[] smileyImages;
        
    private MrimStatusResources smileyProvider;
    
    public SmileyAdapter(Context context, IMServiceApi service) {
        this.context = context;
        smileyTexts = context.getResources().getStringArray(R.array.smileys_selected);
        smileyProvider = service.getMrimConnection();
        // The grid size follows this array's length, not the length of the text array.
        smileyImages = smileyProvider.getSmiles();
    }
    
    @Override
	public int getCount() {
		return smileyImages.length;
	}

	@Override
	public Object getItem(int position) {
		return smileyImages[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmilePreviewView image;
		// A recycled view is reused, and only its animation is replaced.
		if (convertView == null) {
			image = new SmilePreviewView(context);
        } else {
        	image=(SmilePreviewView)convertView;
        }
		image.setAnimation(smileyImages[position]);
		
		return image;
	}

	/**
	 * Get text of smiley by its position in smiley array
	 * @param position index of smiley in array
	 * @return smiley text
	 */
    public final String getSmileyText(final int position) {
        // Position is a grid position. An index past the end of the text array throws
        // ArrayIndexOutOfBoundsException.
        return smileyTexts[position];
    }

}
