/*
 * Routes ProtocolConnection messages to the owning DirectConnection on this handler's thread.
 * Message 4 starts the handshake, choosing sendOffer when the owner's state is 80 and
 * sendConnectRequest otherwise. Messages 5 and 1 carry a DataBuffer that goes to handlePacket or
 * handleReply.
 */
package agent.mail.instantmessanger.icq.filetransfer;

import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class DirectConnectionHandler
  extends Handler
{
  final DirectConnection owner;
  
  DirectConnectionHandler(DirectConnection directConnection)
  {
    super();
    owner = directConnection;
  }
  
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 4: 
      if (owner.state == 80) {
        owner.sendOffer();
      } else {
        owner.sendConnectRequest();
      }
      break;
    }
    DataBuffer buffer;
    switch (message.what)
    {
    case 5: 
      buffer = (DataBuffer)message.obj;
      // The message drops its buffer reference before handling. The buffer is recycled afterwards
      // even when handling throws, because the IOException is caught first.
      message.obj = null;
      try
      {
        owner.handlePacket(buffer);
      }
      catch (IOException e) {}
      
      buffer.recycle();
      break;
    case 1: 
      buffer = (DataBuffer)message.obj;
      message.obj = null;
      try
      {
        owner.handleReply(buffer);
      }
      catch (IOException e) {}
      
      buffer.recycle();
    }
  }
}
