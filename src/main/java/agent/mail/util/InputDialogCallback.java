/*
 * Turns a dialog button id into an InputResultListener result. Id -1, the positive button, means
 * OK. The EditText's current text is passed along for either button.
 */
package agent.mail.util;

import android.widget.EditText;

final class InputDialogCallback extends TaskCallback
{

    final InputResultListener listener;
    final EditText input;

    InputDialogCallback(InputResultListener inputresultlistener, EditText edittext)
    {
        super();
        listener = inputresultlistener;
        input = edittext;
    }

    @Override
    public final int onUpdate(Object obj, Object obj1)
    {
    	boolean pressedOK = (((Integer)obj).intValue() == -1);
    	String inputText = input.getEditableText().toString();
    	listener.onResult(pressedOK, inputText);
    	return 0;
    }

	
}
