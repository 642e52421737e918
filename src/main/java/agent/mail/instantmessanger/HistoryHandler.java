/*
 * Receives the writer's message for each written record. For code 1 it drops the message's
 * reference to the record, and other codes are ignored.
 */
package agent.mail.instantmessanger;

import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler
{
  final ChatHistoryStore owner;

  HistoryHandler(ChatHistoryStore chatHistoryStore) { this.owner = chatHistoryStore; }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    default:
      break;
    case 1:
      Object obj = message.obj;
      message.obj = null;
      break;
    }
  }
}
