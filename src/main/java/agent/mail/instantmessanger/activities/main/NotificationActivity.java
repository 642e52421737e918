/*
 * Shows the "message" string extra from the launch intent in an alert dialog and closes itself
 * when that dialog is confirmed or cancelled. onStart asks for dialog 1, and onCreateDialog builds
 * it with NotificationOkListener on the OK button and NotificationCancelListener for cancel. Both
 * listeners dismiss the dialog and finish the activity.
 */
package agent.mail.instantmessanger.activities.main;

import agent.mail.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    private DialogInterface.OnCancelListener cancelListener = new NotificationCancelListener(this);
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // showDialog keeps the dialog for each id, so onCreateDialog runs only the first time;
        // later starts show the same dialog with the same message.
        showDialog(1);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Intent intent = getIntent();

        switch (id) {
            case 1: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.string_mailru_mobile_agent);
                dialogBuilder.setMessage(intent.getStringExtra("message"));
                dialogBuilder.setPositiveButton(R.string.ok, new NotificationOkListener(this));
                dialog = dialogBuilder.create();
                // Cancelling, for example with the back key, finishes the activity just as OK
                // does, so no empty activity is left behind.
                dialog.setOnCancelListener(cancelListener);
                break;
            }
        }
        return dialog;
    }
}
