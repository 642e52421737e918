/*
 * Runnable that closes its DirectConnection when run, so the close can be posted to a handler or
 * executor.
 */
package agent.mail.instantmessanger.icq.filetransfer;

class StopTransferTask implements Runnable {
   final DirectConnection transfer;

   StopTransferTask(DirectConnection transfer) {
      this.transfer = transfer;
   }

   @Override
   public void run() {
      transfer.close();
   }
}
