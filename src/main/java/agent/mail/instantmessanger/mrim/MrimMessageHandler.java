/*
 * Handler that, for code 1, takes an MrimEvent from obj and asks the IM service to resend it when
 * it is not marked unread; all other codes are ignored.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.AgentRuntime;

import android.os.Handler;
import android.os.Message;

class MrimMessageHandler extends Handler
{
    final MrimProtocol connection;
    MrimMessageHandler(MrimProtocol protocol)
    {
        super();
        connection = protocol;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
            case 1:
                MrimEvent msg = (MrimEvent)message.obj;
                message.obj = null;
                // Only events whose unread flag is false are resent; for example, an MrimEvent
                // built with state 2 starts with unread false.
                if(!msg.isUnread())
                {
                    AgentRuntime.imService.resendMessage(msg);
                }
                break;
            default:
                break;
        }
    }
}
