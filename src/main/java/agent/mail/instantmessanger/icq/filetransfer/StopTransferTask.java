package agent.mail.instantmessanger.icq.filetransfer;

class StopTransferTask implements Runnable {
   final DirectConnection transfer;

   StopTransferTask(DirectConnection transfer) {
      this.transfer = transfer;
   }

   @Override
   public void run() {
      if (transfer.activeTask != null) {
         transfer.activeTask.stop();
      }
   }
}
