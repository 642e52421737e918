/*
 * Applies the choices from the visibility dialog. It reads the always and never radio buttons and
 * the ignore checkbox and sends any change to the contact's account in that protocol's form.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

class VisibilityChoiceListener implements DialogInterface.OnClickListener {
	final VisContactListFragment fragment;
	final RadioButton alwaysButton;
	final RadioButton neverButton;
	final CheckBox ignoreBox;
	final Contact contact;
	VisibilityChoiceListener(VisContactListFragment paramVisContactListFragment,RadioButton paramRadioButton1,RadioButton paramRadioButton2,CheckBox paramCheckBox,Contact paramContact){
		fragment=paramVisContactListFragment;
		alwaysButton=paramRadioButton1;
		neverButton=paramRadioButton2;
		ignoreBox=paramCheckBox;
		contact=paramContact;
	}
	public void onClick(DialogInterface dialog,int which){
		boolean always=alwaysButton.isChecked();
		boolean never=neverButton.isChecked();
		boolean ignore=ignoreBox.isChecked();
		// Nothing is sent when all three choices match the contact's state. For example, a
		// highlighted contact that is neither muted nor typing, with always kept checked and
		// ignore left unchecked, just closes the dialog.
		if ((contact.highlighted==always)&&(contact.muted==never)&&(contact.typing==ignore)){
			dialog.dismiss();
			return;
		}
		// An offline account gets a short toast instead of a request.
		if (!contact.getAccount().isOnline()){
			Toast.makeText(fragment.getActivity(),R.string.account_disconnected,0).show();
			dialog.dismiss();
			return;
		}
		// getFlags value 1 takes the Mrim path, which packs the three choices with buildFlags. Any
		// other value treats the contact as an IcqContact and passes the booleans directly.
		if (contact.getFlags()==1){
			MrimContact2 localMrimContact2=(MrimContact2)contact;
			((MrimAccount)contact.getAccount()).setContactFlags(localMrimContact2,localMrimContact2.buildFlags(always,never,ignore));
		}else{
			IcqContact localIcqContact=(IcqContact)contact;
			((IcqAccount)localIcqContact.getAccount()).updateContactFlags(localIcqContact,always,never,ignore);
		}
		// The wait indicator shown next is dismissed when the activity's handler receives message
		// 81 or 82.
		dialog.dismiss();
		((VisListActivity)fragment.getActivity()).progress.show(R.string.vislist_wait_message);
	}
}
