/*
 * Fills the lookup tables and smile animations of an MrimStatusResources on a background thread,
 * writing straight into its package-private fields. When done, it calls the service's flushIcq on
 * the UI thread. The order of assignments matters to readers: statusIndexes exists before either
 * image array, and statusDrawableIds is filled after the smiles whether or not they loaded.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.R;
import agent.mail.instantmessanger.mrassmiles.SmileAnimation;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

class ResourceLoadTask extends AsyncTask
{
	final MrimStatusResources owner;

	ResourceLoadTask(MrimStatusResources indexes)
	{
		owner = indexes;
	}

	/**
	 * The parameters and return value are unused; all work is done through the owner's fields.
	 */
	@Override
	protected Object doInBackground(Object avoid[])
	{
		owner.statusIndexes = new HashMap<>();
		owner.statusImages = owner.service.getResources().obtainTypedArray(
				R.array.mrim_ext_status_images);
		owner.statusImagesBig = owner.service.getResources().obtainTypedArray(
				R.array.mrim_ext_status_images_big);
		String statuses[] = owner.service.getResources().getStringArray(
				R.array.mrim_ext_status_proto);
		// Walks from the last index down, so when a status string appears twice the lower index is
		// written last and wins. For example, entries a, b, a map a to 0.
		for (int i = statuses.length; --i >= 0;)
		{
			owner.statusIndexes.put(statuses[i], Integer.valueOf(i));
		}
		// All 31 animations are built before the array is published. An IOException from any of
		// them leaves smileIcons as it was, and the method carries on to the status map.
		try
		{
			Resources resources = owner.service.getResources();
			SmileAnimation[] smiles = new SmileAnimation[31];
			smiles[0] = new SmileAnimation(resources, R.raw.mrs_smile_01);
			smiles[1] = new SmileAnimation(resources, R.raw.mrs_smile_02);
			smiles[2] = new SmileAnimation(resources, R.raw.mrs_smile_03);
			smiles[3] = new SmileAnimation(resources, R.raw.mrs_smile_04);
			smiles[4] = new SmileAnimation(resources, R.raw.mrs_smile_05);
			smiles[5] = new SmileAnimation(resources, R.raw.mrs_smile_06);
			smiles[6] = new SmileAnimation(resources, R.raw.mrs_smile_07);
			smiles[7] = new SmileAnimation(resources, R.raw.mrs_smile_08);
			smiles[8] = new SmileAnimation(resources, R.raw.mrs_smile_09);
			smiles[9] = new SmileAnimation(resources, R.raw.mrs_smile_10);
			smiles[10] = new SmileAnimation(resources, R.raw.mrs_smile_11);
			smiles[11] = new SmileAnimation(resources, R.raw.mrs_smile_12);
			smiles[12] = new SmileAnimation(resources, R.raw.mrs_smile_13);
			smiles[13] = new SmileAnimation(resources, R.raw.mrs_smile_14);
			smiles[14] = new SmileAnimation(resources, R.raw.mrs_smile_15);
			smiles[15] = new SmileAnimation(resources, R.raw.mrs_smile_16);
			smiles[16] = new SmileAnimation(resources, R.raw.mrs_smile_17);
			smiles[17] = new SmileAnimation(resources, R.raw.mrs_smile_18);
			smiles[18] = new SmileAnimation(resources, R.raw.mrs_smile_19);
			smiles[19] = new SmileAnimation(resources, R.raw.mrs_smile_20);
			smiles[20] = new SmileAnimation(resources, R.raw.mrs_smile_21);
			smiles[21] = new SmileAnimation(resources, R.raw.mrs_smile_22);
			smiles[22] = new SmileAnimation(resources, R.raw.mrs_smile_23);
			smiles[23] = new SmileAnimation(resources, R.raw.mrs_smile_24);
			smiles[24] = new SmileAnimation(resources, R.raw.mrs_smile_25);
			smiles[25] = new SmileAnimation(resources, R.raw.mrs_smile_26);
			smiles[26] = new SmileAnimation(resources, R.raw.mrs_smile_27);
			smiles[27] = new SmileAnimation(resources, R.raw.mrs_smile_28);
			smiles[28] = new SmileAnimation(resources, R.raw.mrs_smile_29);
			smiles[29] = new SmileAnimation(resources, R.raw.mrs_smile_30);
			smiles[30] = new SmileAnimation(resources, R.raw.mrs_smile_31);
			owner.smileIcons = smiles;
		} catch (IOException e)
		{
		}
		// Maps the integer status codes 1 to 8 to avatar drawables, with codes 7 and 8 sharing the
		// connecting image. Other codes fall to the caller's StatusEntry fallback.
		owner.statusDrawableIds = new HashMap<>();
		owner.statusDrawableIds.put(
				Integer.valueOf(1),
				Integer.valueOf(R.drawable.mrim_contact_status_offline_ava));
		owner.statusDrawableIds.put(
				Integer.valueOf(2),
				Integer.valueOf(R.drawable.mrim_contact_status_online_ava));
		owner.statusDrawableIds.put(
				Integer.valueOf(4),
				Integer.valueOf(R.drawable.mrim_contact_status_invisible_ava));
		owner.statusDrawableIds.put(
				Integer.valueOf(3),
				Integer.valueOf(R.drawable.mrim_contact_status_away_ava));
		owner.statusDrawableIds.put(
				Integer.valueOf(6),
				Integer.valueOf(R.drawable.mrim_contact_status_dnd_ava));
		owner.statusDrawableIds.put(
				Integer.valueOf(5),
				Integer.valueOf(R.drawable.mrim_contact_status_chat_ava));
		owner.statusDrawableIds.put(Integer.valueOf(7),
				Integer.valueOf(R.drawable.mrim_profile_connecting_ava));
		owner.statusDrawableIds.put(Integer.valueOf(8),
				Integer.valueOf(R.drawable.mrim_profile_connecting_ava));
		return null;
	}

	/**
	 * Runs on the UI thread after doInBackground returns, including when the smiles failed to
	 * load.
	 */
	@Override
	protected void onPostExecute(Object obj)
	{
		owner.service.flushIcq();
	}
}
