/*
 * Static helpers that build an AlertDialog, show it at once and return it so the caller can
 * dismiss it later. The helpers cover a message, a yes/no confirmation, a custom view, text input
 * and a list. Button clicks go through ButtonClickListener, which hands the button id to the
 * caller's TaskCallback: -1 is the positive button and -2 the negative one. List taps go through
 * ListClickListener with the item position. The input dialog wraps its listener in
 * InputDialogCallback, so the typed text is read at click time.
 */
package agent.mail.util;

import agent.mail.R;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class Dialogs
{
	public static ArrayList items = null; 
	
    /**
     * Turns null into an empty string, so setTitle and setText never receive null.
     */
    public static final String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public static void reset()
    {
    }
    
    public static void release()
    {
    }

	/**
	 * The OK button's listener has no callback, so a click only closes the dialog.
	 */
	public static AlertDialog showMessageDialog(Context ctx, String message, String caption)
	{
        AlertDialog dlg = (new android.app.AlertDialog.Builder(ctx)).create();
        dlg.setMessage(message);
        ButtonClickListener listener = new ButtonClickListener(null);
        if(caption != null) {
            dlg.setTitle(orEmpty(caption));
        }
        // -1 is DialogInterface.BUTTON_POSITIVE.
        dlg.setButton(-1, ctx.getString(R.string.ok), listener);
        dlg.show();
        return dlg;
	}
	
	public static AlertDialog showConfirmDialog(Context ctx, String message, String caption, TaskCallback callback)
	{
        AlertDialog alertdialog = (new android.app.AlertDialog.Builder(ctx)).create();
        alertdialog.setMessage(message);
        // Both buttons share this listener, so the callback tells yes from no by the id it
        // receives: -1 for yes, -2 for no.
        ButtonClickListener listener = new ButtonClickListener(callback);
        if(caption != null) {
            alertdialog.setTitle(orEmpty(caption));
        }
        alertdialog.setButton(-1, ctx.getString(R.string.yes), listener);
        alertdialog.setButton(-2, ctx.getString(R.string.no), listener);
        alertdialog.show();
        return alertdialog;
	}
	
	/**
	 * A posBtnCaption or title of 0 leaves out that button or the title. Cancel is always offered
	 * as the negative button.
	 */
	public static AlertDialog showViewDialog(Context ctx, View view, int posBtnCaption, int title, TaskCallback callback)
	{
        String positiveColor = posBtnCaption == 0 ? null : ctx.getString(posBtnCaption);
        String negativeColor = ctx.getString(R.string.cancel);
        String titleText = title == 0 ? null : ctx.getString(title);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
        AlertDialog dlg = builder.create();
        ButtonClickListener buttonListener = new ButtonClickListener(callback);
        dlg.setView(view);
        if(titleText != null) {
            dlg.setTitle(orEmpty(titleText));
        }
        if(positiveColor != null) {
            dlg.setButton(-1, orEmpty(positiveColor), buttonListener);
        }
        if(negativeColor != null) {
            dlg.setButton(-2, orEmpty(negativeColor), buttonListener);
        }
        dlg.show();
        return dlg;
	}
	
	public static AlertDialog showInputDialog(Context ctx, int confirmCaption, String title, String message, final InputResultListener listener)
	{
		LayoutInflater layoutinflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The edit field is looked up inside this freshly inflated layout. The callback keeps a
        // reference to it and reads its text only when a button is pressed.
        View layout = layoutinflater.inflate(R.layout.blogostatus_my, null);
        EditText input = (EditText)layout.findViewById(R.id.blogostatus_my_message_edit);
        if(message != null) {
            input.setText(orEmpty(message));
        }
        AlertDialog dlg = (new android.app.AlertDialog.Builder(ctx)).create();
        ButtonClickListener buttonListener = new ButtonClickListener(new InputDialogCallback(listener, input));
        dlg.setView(layout);
        if(title != null) {
            dlg.setTitle(orEmpty(title));
        }
        // With confirmCaption 0 only Cancel is shown, so the listener can only ever receive
        // pressedOk false.
        if(confirmCaption != 0) {
            dlg.setButton(-1, ctx.getString(confirmCaption), buttonListener);
        }
        dlg.setButton(-2, ctx.getString(R.string.cancel), buttonListener);
        dlg.show();
        return dlg;
	}
	
	public static AlertDialog showListDialog(Context ctx, ListAdapter adapter, String title, TaskCallback callback)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Tapping an item calls the callback with the item's position. No buttons are added to
        // this dialog.
        builder.setAdapter(adapter, new ListClickListener(callback));
        AlertDialog dlg = builder.create();
        ButtonClickListener buttonListener = new ButtonClickListener(callback);
        if(title != null) {
            dlg.setTitle(orEmpty(title));
        }
        dlg.show();
        return dlg;		
	}

}
