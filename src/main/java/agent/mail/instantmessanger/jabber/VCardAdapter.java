/*
 * Adapter showing each VCardItem as a name/value row built from the jabber_vcard_item layout with
 * the activity's inflater.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class VCardAdapter extends ArrayAdapter {

	final JabberVCardActivity activity;
	int layoutId = R.layout.jabber_vcard_item;

	public VCardAdapter(JabberVCardActivity jabberVCardActivity, Context context) {
		super(context, R.layout.jabber_vcard_item);
		activity = jabberVCardActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		// A row is inflated only when none is offered for reuse; both text fields are rewritten
		// every time, so recycled rows keep no stale values.
		if (layout == null) {
			layout = activity.getLayoutInflater().inflate(layoutId, null);
		}
		VCardItem vcardItem = (VCardItem) getItem(position);
		((TextView) layout.findViewById(R.id.name)).setText(vcardItem.name);
		((TextView) layout.findViewById(R.id.value)).setText(vcardItem.value);
		return layout;
	}
}
