/*
 * Routes ProtocolConnection messages to one FileTransfer. Message 4 calls sendInitRequest, 1
 * passes a DataBuffer to handleReply and 5 passes one to handlePacket. Message 3 and other values
 * do nothing. Buffers are recycled after handling even when parsing throws, and an IOException is
 * dropped.
 */
package agent.mail.instantmessanger.icq.filetransfer;

import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class FileTransferHandler extends Handler {
   final FileTransfer transfer;

   FileTransferHandler(FileTransfer transfer) {
      this.transfer = transfer;
   }

   @Override
   public void handleMessage(Message msg) {
      DataBuffer buffer;
      switch(msg.what) {
      case 1:
         buffer = (DataBuffer)msg.obj;
         msg.obj = null;

         try {
            this.transfer.handleReply(buffer);
         } catch (IOException e) {}

         buffer.recycle();
         break;
      case 3:
         FileTransfer current = this.transfer;
         break;
      case 4:
         this.transfer.sendInitRequest();
         break;
      case 5:
         buffer = (DataBuffer)msg.obj;
         msg.obj = null;

         try {
            this.transfer.handlePacket(buffer);
         } catch (IOException e) {}

         buffer.recycle();
      }

   }
}
