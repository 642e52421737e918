package agent.mail.mailbox.addressbook;

import android.content.DialogInterface;

/**
 * Implements a listener for cancel events from address book dialog.
 * 
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * An activity related to the dialog.
     */
    final AddressbookActivity activity;

    /**
     * Constructs the listener object.
     * 
     * @param activity
     */
    DialogCancelListener(AddressbookActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Invokes select action of the toolbar listeners the addressbook activity is associated with.
     * 
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface arg0) {
        activity.onSelectClicked();
        activity.finish();
    }
}
