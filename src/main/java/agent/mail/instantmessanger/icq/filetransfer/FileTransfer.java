/*
 * Sends one or more files to an ICQ contact over a proxy connection, moving an int state through
 * fixed values that callers read with getState. prepareFiles starts ChecksumArrayTask and attaches
 * to the IcqProtocol listener. connectWithOffsets or connectTo then opens a ProtocolConnection,
 * whose FileTransferHandler calls sendInitRequest, then handleReply for proxy replies and
 * handlePacket for peer packets. Each file gets an offer header of at least 256 bytes and is sent
 * by FileUploadTask. The next file is offered only after the peer's type-516 packet, and progress
 * reaches the listener as a percentage of the total size.
 */
package agent.mail.instantmessanger.icq.filetransfer;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.IcqProtocol;
import agent.mail.instantmessanger.mrim.filetransfer.FileSenderCallback;
import agent.mail.instantmessanger.transfer.FileUploadTask;
import agent.mail.networking.ProtocolConnection;
import agent.mail.util.DataBuffer;
import agent.mail.util.MiscUtils;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class FileTransfer implements FileSenderCallback {
   /**
    * Fixed by the first getSessionId call and used as the 8-byte session id in every packet.
    */
   private long startTime;
   private int packetCounter;
   private ProtocolConnection connection;
   private FileUploadTask currentSender;
   private String currentFileName;
   /**
    * The port number passed to connectTo, written only into the init request sent in state 120.
    */
   private int sessionCode;
   private boolean stopRequested;
   /**
    * expectedOffset and resumeOffset come from the peer's type-517 packet; sendResumeOffer
    * compares expectedOffset with its argument.
    */
   private long expectedOffset;
   private long resumeOffset;
   /**
    * Values used: 20 after construction, 30 preparing, 40 or 120 connecting, 50 or 130 init sent,
    * 60 request sent, 70 file offered, 80 sending, 90 waiting on FileChecksumTask, 100 finished,
    * 110 cancelled.
    */
   private int state = 10;
   /**
    * A Handler built in a field initializer is tied to the constructing thread's Looper, so every
    * connection callback runs on that thread.
    */
   private final Handler handler = new FileTransferHandler(this);
   private IcqAccount account;
   private IcqProtocol listener;
   private IcqContact contact;
   private File[] files;
   private int fileCount;
   /**
    * Per-file offsets written into each offer; connectWithOffsets replaces the array.
    */
   private long[] fileOffsets;
   private int totalBytes;
   private int sentBytes;
   private int percent;
   private int filesDone;
   private int filesRemaining;
   private int currentIndex;

   public FileTransfer(IcqAccount account, IcqProtocol listener, IcqContact contact, File[] files) {
      this.account = account;
      this.listener = listener;
      this.contact = contact;
      this.files = files;
      // files.length is read before the null check below, so files must be non-null.
      this.fileCount = files.length;
      this.fileOffsets = new long[files.length];
      if (this.files != null) {
         this.totalBytes = this.computeTotalSize();
         this.sentBytes = 0;
         this.percent = 0;
         this.filesDone = 0;
         this.fileCount = this.files.length;
         this.filesRemaining = this.fileCount;
         this.currentIndex = 0;
      }

      this.state = 20;
   }

   protected final void handlePacket(DataBuffer buffer) throws IOException {
      // Skips 4 bytes and a short, then reads the packet type. The packet is ignored unless the
      // 8-byte id after the type equals getSessionId.
      buffer.skip(4);
      buffer.readShort();
      int version = buffer.readShort();
      if (buffer.readLong() == this.getSessionId()) {
         // Type 514 starts sending the current file from byte 0.
         if (version == 514) {
            this.startTransfer(0);
            this.state = 80;
         } else if (version == 516) {
            buffer.skip(84);
            // If bit 0x04 of the byte after 84 skipped bytes is set, the whole current file length
            // is added to progress.
            boolean resumeable = (buffer.readByte() & 4) != 0;
            if (resumeable) {
               this.onProgress((int)this.files[this.currentIndex].length());
            }

            // The current file is finished: advance the counters, stop the old sender's watchdog
            // and drop it.
            ++this.currentIndex;
            ++this.filesDone;
            --this.filesRemaining;
            if (this.currentSender != null) {
               this.currentSender.stopWatchdog();
            }

            this.currentSender = null;
            // After the last file, the connection is closed, the listener detached and the state
            // set to 100. Otherwise the next file is offered.
            if (this.currentIndex == this.fileCount) {
               this.currentSender = null;
               if (this.connection != null) {
                  this.connection.disconnect();
                  this.connection = null;
               }

               this.listener.detachFileTransfer(this);
               this.state = 100;
            } else {
               this.sendFileOffer();
               this.state = 70;
            }
         } else if (version == 517) {
            buffer.skip(44);
            int fileLength = buffer.readInt();
            // The mask reads the int as unsigned, e.g. -1 becomes 4294967295.
            this.expectedOffset = (long)buffer.readInt() & 4294967295L;
            this.resumeOffset = (long)fileLength;
            File file = this.files[this.currentIndex];
            // FileChecksumTask runs over the file and the peer's length only when that length is
            // below the local file size. Otherwise the state stays as it was.
            if (fileLength < (int)file.length()) {
               (new FileChecksumTask(this)).execute(new Object[][] {{file, Long.valueOf((long)fileLength)}});
               this.state = 90;
            }
         } else if (version == 519) {
            // Type 519 counts resumeOffset bytes as already sent and resumes there: with 4096 of
            // 10000 bytes, progress gains 4096 and upload starts at byte 4096.
            this.onProgress((int)this.resumeOffset);
            this.startTransfer((int)this.resumeOffset);
            this.state = 80;
         }
      }

   }

   private void startTransfer(int startOffset) {
      // Stops the previous sender's watchdog before a new FileUploadTask replaces it.
      if (this.currentSender != null) {
         this.currentSender.stopWatchdog();
      }

      this.currentSender = new FileUploadTask(this.files[this.currentIndex], this.connection, this, this.files[this.currentIndex].getName());
      this.currentSender.startFrom(startOffset);
   }

   public final void prepareFiles() {
      (new ChecksumArrayTask(this)).execute(new File[][] {this.files});
      // State 30 and attaching to the listener happen as soon as the task is started, not when it
      // finishes.
      this.state = 30;
      this.listener.attachFileTransfer(this);
   }

   public final void connectWithOffsets(long[] offsets) {
      // An earlier connection is closed first, so only one connection reports to the handler.
      this.fileOffsets = offsets;
      if (this.connection != null) {
         this.connection.disconnect();
      }

      this.connection = new ProtocolConnection(this.handler);
      this.connection.connect("ars.icq.com", 5190);
      this.state = 40;
   }

   protected final void sendInitRequest() {
      String screenName;
      DataBuffer extraData;
      DataBuffer outerBuffer;
      // In state 120 (after connectTo), the init uses word 4 and adds sessionCode before the
      // session id, then moves to 130. Otherwise it uses word 2 without sessionCode and moves to
      // 50.
      if (this.state == 120) {
         extraData = new DataBuffer();
         extraData.writeShort(1098);
         extraData.writeShort(4);
         extraData.writeInt(0);
         extraData.writeShort(0);
         screenName = this.account.getLogin();
         extraData.writeByte(screenName.length());
         extraData.writeUtf8(screenName);
         extraData.writeShort(this.sessionCode);
         extraData.writeLong(this.getSessionId());
         extraData.writeShort(1);
         extraData.writeShort(16);
         // The capability bytes come from a hex string resource decoded by MiscUtils.fromHex.
         extraData.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
         outerBuffer = new DataBuffer();
         // The outer packet is the body size as a short, followed by the body.
         outerBuffer.writeShort(extraData.available());
         outerBuffer.writeBuffer(extraData);
         extraData.recycle();
         outerBuffer.sendTo(this.connection);
         this.state = 130;
      } else {
         extraData = new DataBuffer();
         extraData.writeShort(1098);
         extraData.writeShort(2);
         extraData.writeInt(0);
         extraData.writeShort(0);
         screenName = this.account.getLogin();
         extraData.writeByte(screenName.length());
         extraData.writeUtf8(screenName);
         extraData.writeLong(this.getSessionId());
         extraData.writeShort(1);
         extraData.writeShort(16);
         extraData.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
         outerBuffer = new DataBuffer();
         outerBuffer.writeShort(extraData.available());
         outerBuffer.writeBuffer(extraData);
         extraData.recycle();
         outerBuffer.sendTo(this.connection);
         this.state = 50;
      }

   }

   protected final void handleReply(DataBuffer buffer) throws IOException {
      buffer.readShort();
      buffer.readShort();
      // The reply type is the third short. The two shorts before it, and the int and short after
      // it, are skipped.
      int nodeId = buffer.readShort();
      buffer.readInt();
      buffer.readShort();
      if (nodeId == 3) {
         // Type 3 gives a port and 4 IP bytes. The listener receives them with the session id, the
         // next packet counter, the file count, the total size and the file name (null when
         // sending several files). State becomes 60.
         int port = buffer.readShort();
         byte[] ipBytes = new byte[4];

         for (int i = 0; i < 4; ++i) {
            int b = buffer.readByte();
            ipBytes[i] = (byte)b;
         }

         String ip = (int)ipBytes[0] + "." + (int)ipBytes[1] + "." + (int)ipBytes[2] + "." + (int)ipBytes[3] + ".";
         this.listener.sendFileTransferRequest(this.getSessionId(), ++this.packetCounter, this.contact.getId(), ipBytes, port, this.fileCount, this.totalBytes, this.fileCount == 1 ? this.files[0].getName() : null);
         this.state = 60;
      } else if (nodeId == 5) {
         if (this.state == 130) {
            this.listener.sendFileRequest(this.getSessionId(), this.contact);
         }

         this.sendFileOffer();
         this.state = 70;
      }

   }

   private void sendFileOffer() {
      File file = this.files[this.currentIndex];
      int fileCount = this.fileCount;
      int filesRemaining = this.filesRemaining;
      int totalSize = this.totalBytes;
      // File size, total size and offset are written as 32-bit ints.
      int fileSize = (int)file.length();
      long fileOffset = this.fileOffsets[this.currentIndex];
      String name = file.getName();
      DataBuffer outerBuffer = new DataBuffer();
      DataBuffer buffer = new DataBuffer();
      // Body layout: type 257, session id, file counts, total and file size, this file's offset,
      // fixed fields, a client label, padding, then the UCS-2 name.
      buffer.writeShort(257);
      buffer.writeLong(this.getSessionId());
      buffer.writeShort(0);
      buffer.writeShort(0);
      buffer.writeShort(fileCount);
      buffer.writeShort(filesRemaining);
      buffer.writeShort(1);
      buffer.writeShort(1);
      buffer.writeInt(totalSize);
      buffer.writeInt(fileSize);
      buffer.writeInt(0);
      buffer.writeInt((int)fileOffset);
      buffer.writeShort(65535);
      buffer.writeShort(0);
      buffer.writeInt(0);
      buffer.writeInt(0);
      buffer.writeShort(65535);
      buffer.writeShort(0);
      buffer.writeInt(0);
      buffer.writeShort(65535);
      buffer.writeShort(0);
      buffer.writeUtf8("Cool FileXfer");
      buffer.writeZeros(19);
      buffer.writeByte(0);
      buffer.writeByte(0);
      buffer.writeByte(0);
      buffer.writeZeros(69);
      buffer.writeZeros(16);
      buffer.writeShort(2);
      buffer.writeShort(0);
      buffer.writeUcs2(name);
      // The body is padded to at least 250 bytes, and headerLength adds 4 magic bytes and 2 length
      // bytes, so a 250-byte body gives 256. Long names are not cut and make the header longer.
      int padding = Math.max(0, 250 - buffer.available());
      buffer.writeZeros(padding);
      int headerLength = 6 + buffer.available();
      // "OFT2" header magic
      outerBuffer.writeByte(79);
      outerBuffer.writeByte(70);
      outerBuffer.writeByte(84);
      outerBuffer.writeByte(50);
      outerBuffer.writeShort(headerLength);
      outerBuffer.writeBuffer(buffer);
      buffer.recycle();
      outerBuffer.sendTo(this.connection);
      // Kept so getCurrentFileName has a name while no FileUploadTask exists.
      this.currentFileName = file.getName();
   }

   public final long getSessionId() {
      // 0 means unset, so the id is the clock time of the first call and never changes after that.
      if (this.startTime == 0L) {
         this.startTime = System.currentTimeMillis();
      }

      return this.startTime;
   }

   private int computeTotalSize() {
      int total = 0;
      if (this.files != null) {
         File[] fileArray = this.files;
         int length = fileArray.length;

         // Sums each file length cast to int; a null or empty array gives 0.
         for (int index = 0; index < length; ++index) {
            File file = fileArray[index];
            int sz = (int)file.length();
            total += sz;
         }
      }

      return total;
   }

   public final void cancelTransfer() {
      // Halts the sender, then closes the connection and sets state 110.
      if (this.currentSender != null) {
         this.currentSender.halt();
      }

      this.currentSender = null;
      if (this.connection != null) {
         this.connection.disconnect();
         this.connection = null;
      }

      this.state = 110;
   }

   @Override
   public final void onFileComplete() {
      // Without a stop request, finishing an upload changes nothing here; moving on waits for the
      // peer's type-516 packet.
      if (this.stopRequested) {
         this.currentSender = null;
         if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
         }

         this.listener.detachFileTransfer(this);
         this.state = 100;
      }

   }

   @Override
   public final void onProgress(int delta) {
      // Percent uses long math: 500 of 2000 bytes gives 25. While sentBytes is 0 the percent is
      // left unchanged, but the listener is notified on every call.
      this.sentBytes += delta;
      if (this.sentBytes != 0) {
         this.percent = (int)(100L * this.sentBytes / this.totalBytes);
      }

      this.listener.notifyIcqStatus(this.percent);
   }

   public final void sendResumeOffer(long offset) {
      // Same layout as sendFileOffer, but type 262. When offset equals expectedOffset, the 8 bytes
      // after the fixed fields carry resumeOffset and expectedOffset. Otherwise they hold a zero
      // int, 0xFFFF and a zero short, so later fields keep their positions.
      boolean isResume = this.expectedOffset == offset;
      File file = this.files[this.currentIndex];
      int fileCount = this.fileCount;
      int filesRemaining = this.filesRemaining;
      int totalBytes = this.totalBytes;
      int fileSize = (int)file.length();
      long fileOffset = this.fileOffsets[this.currentIndex];
      String name = file.getName();
      DataBuffer outBuf = new DataBuffer();
      DataBuffer inBuf = new DataBuffer();
      inBuf.writeShort(262);
      inBuf.writeLong(this.getSessionId());
      inBuf.writeShort(0);
      inBuf.writeShort(0);
      inBuf.writeShort(fileCount);
      inBuf.writeShort(filesRemaining);
      inBuf.writeShort(1);
      inBuf.writeShort(1);
      inBuf.writeInt(totalBytes);
      inBuf.writeInt(fileSize);
      inBuf.writeInt(0);
      inBuf.writeInt((int)fileOffset);
      inBuf.writeShort(65535);
      inBuf.writeShort(0);
      inBuf.writeInt(0);
      inBuf.writeInt(0);
      inBuf.writeShort(65535);
      inBuf.writeShort(0);
      if (isResume) {
         inBuf.writeInt((int)this.resumeOffset);
         inBuf.writeInt((int)this.expectedOffset);
      } else {
         inBuf.writeInt(0);
         inBuf.writeShort(65535);
         inBuf.writeShort(0);
      }

      inBuf.writeUtf8("Cool FileXfer");
      inBuf.writeZeros(19);
      inBuf.writeByte(0);
      inBuf.writeByte(0);
      inBuf.writeByte(0);
      inBuf.writeZeros(69);
      inBuf.writeZeros(16);
      inBuf.writeShort(2);
      inBuf.writeShort(0);
      inBuf.writeUcs2(name);
      int padding = Math.max(0, 250 - inBuf.available());
      inBuf.writeZeros(padding);
      int headerLength = 6 + inBuf.available();
      // "OFT2" header magic
      outBuf.writeByte(79);
      outBuf.writeByte(70);
      outBuf.writeByte(84);
      outBuf.writeByte(50);
      outBuf.writeShort(headerLength);
      outBuf.writeBuffer(inBuf);
      inBuf.recycle();
      outBuf.sendTo(this.connection);
      // State returns to 70 whichever branch was written.
      this.state = 70;
   }

   public final String getLocalName() {
      return this.account.getLogin();
   }

   public final String getContactName() {
      return this.contact.getId();
   }

   public final int getFileCount() {
      return this.fileCount;
   }

   public final CharSequence getContactDisplayName() {
      return this.contact.getTitle();
   }

   public final int getPercent() {
      return this.percent;
   }

   public final CharSequence getCurrentFileName() {
      String title = null;
      // The active sender's title wins over the last offered file name.
      if (this.currentSender != null) {
         title = this.currentSender.getTitle();
      }

      if (title != null) {
         return title;
      } else {
         return this.currentFileName;
      }
   }

   public final int getFilesDone() {
      return this.filesDone;
   }

   public final IcqAccount getAccount() {
      return this.account;
   }

   public final IcqContact getContact() {
      return this.contact;
   }

   public final int getState() {
      return this.state;
   }

   public final void connectTo(String server, int portNumber) {
      // The port argument is kept as sessionCode for the init request; the connection itself uses
      // port 5190. State 120 selects the other init form.
      this.sessionCode = portNumber;
      if (this.connection != null) {
         this.connection.disconnect();
      }

      this.connection = new ProtocolConnection(this.handler);
      this.connection.connect(server, 5190);
      this.state = 120;
   }

   public final void requestStop() {
      // Only sets the flag; onFileComplete acts on it at the end of the current upload.
      this.stopRequested = true;
   }

   @Override
   public final String getName2() {
      // Returns the listener's session key.
      return this.listener.getSessionKey();
   }
}
