/*
 * Forwards a list-dialog item click to a TaskCallback as the boxed position plus secondArg. The
 * callback must be non-null.
 */
package agent.mail.util;

import android.content.DialogInterface;

final class ListClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final TaskCallback handler;

    ListClickListener(TaskCallback taskcallback)
    {
        super();
        handler = taskcallback;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Integer integer = new Integer(i);
        handler.onUpdate(integer, handler.secondArg);
    }
}
