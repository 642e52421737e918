/*
 * Drives one direct file transfer with a contact as a state machine held in the int state. connect
 * opens a ProtocolConnection, and its DirectConnectionHandler calls back into sendOffer or
 * sendConnectRequest, into handlePacket for file headers and into handleReply for replies. The
 * state is set by the constructor (9), setFile (10), connect (20 or 80), sendConnectRequest (30),
 * sendOffer (90), handleReply (40 or 100), handlePacket (50) and onFileComplete (40 or 70). Each
 * incoming file is written by a FileDownloadTask that reports back through onProgress and
 * onFileComplete. After the last file, this connection unregisters itself from the protocol.
 */
package agent.mail.instantmessanger.icq.filetransfer;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.IcqProtocol;
import agent.mail.instantmessanger.mrim.filetransfer.FileSenderCallback;
import agent.mail.instantmessanger.mrim.filetransfer.FileUtils;
import agent.mail.instantmessanger.transfer.FileDownloadTask;
import agent.mail.networking.ProtocolConnection;
import agent.mail.util.DataBuffer;
import agent.mail.util.MiscUtils;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class DirectConnection
  implements FileSenderCallback
{
  private long sessionId;
  private int mode;
  private IcqProtocol protocol;
  private IcqAccount account;
  private IcqContact contact;
  private int totalSize;
  private boolean incoming;
  /**
   * Set from the total file count, the same starting value as remaining. onFileComplete writes it
   * into each acknowledgement, and getCurrentName compares it with 1.
   */
  private int direction;
  /**
   * Files still to receive. onFileComplete counts it down and finishes the transfer at zero.
   */
  private int remaining;
  private File file;
  private String fileName;
  private String host;
  private int port;
  
  public DirectConnection(IcqAccount acc, IcqProtocol proto, IcqContact contact, long sesId, boolean in, int totFiles, int totSize, String fName)
  {
    this.account = acc;
    this.protocol = proto;
    this.contact = contact;
    this.sessionId = sesId;
    this.mode = 4;
    this.host = null;
    this.port = 0;
    this.incoming = in;
    this.direction = totFiles;
    this.totalSize = totSize;
    this.fileName = fName;
    this.remaining = totFiles;
    this.state = 9;
  }
  
  ProtocolConnection connection;
  private FileDownloadTask fileTask;
  private int transferred;
  private int percent;
  /**
   * Package-private so DirectConnectionHandler can choose between sendOffer and
   * sendConnectRequest.
   */
  int state;
  private Handler delayHandler = new Handler();
  /**
   * Posted 5000 ms after the last file completes.
   */
  private Runnable timeoutTask = new StopTransferTask(this);
  /**
   * Receives the connection's messages and dispatches them to the methods below.
   */
  private final Handler handler = new DirectConnectionHandler(this);
  
  /**
   * The frame is a 2-byte body length followed by the body. The body holds this account's login as
   * a length-prefixed UTF-8 string, the port from setEndpoint, the session id and the
   * file-transfer capability bytes from resources.
   */
  protected final void sendConnectRequest()
  {
    DataBuffer packet = new DataBuffer();
    packet.writeShort(1098);
    packet.writeShort(4);
    packet.writeInt(0);
    packet.writeShort(0);
    String login = this.account.getLogin();
    packet.writeByte(login.length());
    packet.writeUtf8(login);
    packet.writeShort(this.port);
    packet.writeLong(this.sessionId);
    packet.writeShort(1);
    packet.writeShort(16);
    packet.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
    
    DataBuffer header = new DataBuffer();
    // The length is taken after the body is complete, so any field added above is counted
    // automatically.
    header.writeShort(packet.available());
    header.writeBuffer(packet);
    packet.recycle();
    
    header.sendTo(this.connection);
    this.state = 30;
  }
  
  /**
   * Same frame as sendConnectRequest with a different type value and no port field. It is sent
   * when connect had no host.
   */
  protected final void sendOffer()
  {
    DataBuffer packet = new DataBuffer();
    packet.writeShort(1098);
    packet.writeShort(2);
    packet.writeInt(0);
    packet.writeShort(0);
    String login = this.account.getLogin();
    packet.writeByte(login.length());
    packet.writeUtf8(login);
    
    packet.writeLong(this.sessionId);
    packet.writeShort(1);
    packet.writeShort(16);
    packet.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
    
    DataBuffer header = new DataBuffer();
    header.writeShort(packet.available());
    header.writeBuffer(packet);
    packet.recycle();
    
    header.sendTo(this.connection);
    this.state = 90;
  }
  
  /**
   * Parses a file header and answers it. The fixed skips step over fields this code ignores, so
   * they must match the incoming layout byte for byte. Only type 257 is acted on; other types are
   * read and dropped.
   */
  protected final void handlePacket(DataBuffer packet)
    throws IOException
  {
    packet.skip(4);
    packet.readShort();
    int type = packet.readShort();
    packet.readLong();
    if (type == 257)
    {
      packet.skip(6);
      int index1 = packet.readShort();
      packet.skip(8);
      int port = packet.readInt();
      packet.skip(4);
      int size = packet.readInt();
      packet.skip(56);
      packet.readByte();
      packet.skip(87);
      int guidLen = packet.readShort();
      packet.skip(2);
      int len = packet.available();
      String fileName;
      // This value selects the name encoding. 13 means UCS-2 filling the rest of the frame, 2
      // means a length byte followed by that many bytes, and any other value reads the rest as a
      // plain string.
      if (guidLen == 13)
      {
        fileName = packet.readUcs2(len);
      }
      else
      {
        if (guidLen == 2) {
          fileName = packet.readString(packet.readByte());
        } else {
          fileName = packet.readString(len);
        }
      }
      if (fileName.indexOf('\0') >= 0) { // the name is padded with NULs to the end of the frame
        fileName = fileName.substring(0, fileName.indexOf('\0'));
      }
      int index2 = this.direction;
      int totalSize = this.totalSize;
      
      // The reply echoes the sender's index, port and size values in a fixed 250-byte body. It
      // always writes the name as UCS-2 with encoding marker 13, and it is prefixed by four fixed
      // bytes and a short.
      DataBuffer write = new DataBuffer();
      DataBuffer dataToSend = new DataBuffer();
      dataToSend.writeShort(514);
      dataToSend.writeLong(this.sessionId);
      dataToSend.writeShort(0);
      dataToSend.writeShort(0);
      
      dataToSend.writeShort(index2);
      dataToSend.writeShort(index1);
      
      dataToSend.writeShort(1);
      dataToSend.writeShort(1);
      
      dataToSend.writeInt(totalSize);
      dataToSend.writeInt(port);
      dataToSend.writeInt(0);
      dataToSend.writeInt(size);
      
      dataToSend.writeShort(65535);
      dataToSend.writeShort(0);
      dataToSend.writeInt(0);
      dataToSend.writeInt(0);
      dataToSend.writeShort(65535);
      dataToSend.writeShort(0);
      dataToSend.writeInt(0);
      dataToSend.writeShort(65535);
      dataToSend.writeShort(0);
      
      dataToSend.writeUtf8("Cool FileXfer");
      dataToSend.writeZeros(19);
      dataToSend.writeByte(0);
      dataToSend.writeByte(0);
      dataToSend.writeByte(0);
      dataToSend.writeZeros(69);
      dataToSend.writeZeros(16);
      
      dataToSend.writeShort(13);
      dataToSend.writeShort(0);
      
      dataToSend.writeUcs2(fileName);
      // Pads the body to exactly 250 bytes.
      dataToSend.writeZeros(250 - dataToSend.available());
      
      write.writeByte(79);
      write.writeByte(70);
      write.writeByte(84);
      write.writeByte(50);
      write.writeShort(256);
      write.writeBuffer(dataToSend);
      dataToSend.recycle();
      
      write.sendTo(this.connection);
      // Any previous download task is stopped before a new one starts, so two tasks never read the
      // same connection.
      if (this.fileTask != null)
      {
        this.fileTask.stop();
        this.fileTask = null;
      }
      // localName strips any path from the name the remote side sent before FileUtils.uniqueFile
      // combines it with this.file.
      File f = FileUtils.uniqueFile(this.file, localName(fileName));
      this.fileTask = new FileDownloadTask(f, this.connection, this, fileName, port);
      
      this.fileTask.setProgress(size);
      // The connection stays disabled while the task reads the file data; onFileComplete enables
      // it again.
      this.connection.setEnabled(false);
      
      this.fileTask.start();
      this.state = 50;
    }
  }
  
  /**
   * The reply type follows two shorts. Only types 5 and 3 are handled; others are ignored.
   */
  protected final void handleReply(DataBuffer buff)
    throws IOException
  {
    buff.readShort();
    buff.readShort();
    int type = buff.readShort();
    buff.readInt();
    buff.readShort();
    if (type == 5)
    {
      // State 100 means an earlier type 3 reply was already accepted through sendFileAccept, so no
      // new file request is sent.
      if (this.state == 100) {
        this.state = 40;
      } else {
        this.protocol.sendFileRequest(this.sessionId, this.contact);
        this.state = 40;
      }
    }
    else if (type == 3)
    {
      // The port and the four address bytes are passed on unchanged to sendFileAccept.
      int port = buff.readShort();
      byte[] ip = new byte[4];
      for (int i = 0; i < 4; i++) {
        ip[i] = ((byte)buff.readByte());
      }
      String host = ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3] + ".";
      
      this.protocol.sendFileAccept(this.sessionId, this.contact.getId(), ip, port);
      this.state = 100;
    }
  }
  
  /**
   * Reduces a remote name to its last path component, so "a/b\\c.txt" becomes "c.txt". Null,
   * empty, "." and ".." become "file".
   */
  private static String localName(String name)
  {
    if (name == null) {
      return "file";
    }
    int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    String base = name.substring(cut + 1);
    if ((base.length() == 0) || (base.equals(".")) || (base.equals(".."))) {
      return "file";
    }
    return base;
  }
  
  public final void setEndpoint(String h, int p)
  {
    this.host = h;
    this.port = p;
  }
  
  /**
   * Called when a FileDownloadTask finishes a file. Acknowledges it with a frame laid out like the
   * handlePacket reply, carrying the task's size and progress. It then waits for the next file
   * (state 40), or once remaining reaches zero it schedules timeoutTask and unregisters from the
   * protocol (state 70).
   */
  @Override
  public final void onFileComplete()
  {
    int index1 = this.direction;
    // remaining is read before the decrement below, so the frame's count still includes this file.
    int cnt = this.remaining;
    int totalSize = this.totalSize;
    int size = this.fileTask.getSize();
    long port = this.fileTask.getProgress();
    String fileName = this.fileTask.getTitle();
    
    DataBuffer write = new DataBuffer();
    DataBuffer dataToSend = new DataBuffer();
    dataToSend.writeShort(516);
    dataToSend.writeLong(this.sessionId);
    dataToSend.writeShort(0);
    dataToSend.writeShort(0);
    
    dataToSend.writeShort(index1);
    dataToSend.writeShort(cnt);
    
    dataToSend.writeShort(1);
    dataToSend.writeShort(1);
    
    dataToSend.writeInt(totalSize);
    dataToSend.writeInt(size);
    dataToSend.writeInt(0);
    // Progress is narrowed to int for the 4-byte field.
    dataToSend.writeInt((int)port);
    
    dataToSend.writeShort(65535);
    dataToSend.writeShort(0);
    dataToSend.writeInt(0);
    dataToSend.writeInt(0);
    dataToSend.writeShort(65535);
    dataToSend.writeShort(0);
    dataToSend.writeInt(0);
    dataToSend.writeShort(65535);
    dataToSend.writeShort(0);
    
    dataToSend.writeUtf8("Cool FileXfer");
    dataToSend.writeZeros(19);
    dataToSend.writeByte(0);
    dataToSend.writeByte(0);
    dataToSend.writeByte(0);
    dataToSend.writeZeros(69);
    dataToSend.writeZeros(16);
    
    dataToSend.writeShort(13);
    dataToSend.writeShort(0);
    
    dataToSend.writeUcs2(fileName);
    dataToSend.writeZeros(250 - dataToSend.available());
    
    write.writeByte(79);
    write.writeByte(70);
    write.writeByte(84);
    write.writeByte(50);
    write.writeShort(256);
    write.writeBuffer(dataToSend);
    dataToSend.recycle();
    
    write.sendTo(this.connection);
    
    this.remaining -= 1;
    this.connection.setEnabled(true);
    if (this.remaining == 0)
    {
      this.delayHandler.postDelayed(this.timeoutTask, 5000L);
      this.state = 70;
      this.protocol.removeDirectConnection(this);
    }
    else
    {
      this.state = 40;
    }
  }
  
  public final String getContactId()
  {
    return this.contact.getId();
  }
  
  public final String getAccountName()
  {
    return this.account.getLogin();
  }
  
  public final int getDirection()
  {
    return this.direction;
  }
  
  public final String getFileName()
  {
    return this.fileName;
  }
  
  public final long getTotalSize()
  {
    return this.totalSize;
  }
  
  /**
   * offset is the number of newly written bytes and is added to the running total. The
   * multiplication is done in long because, for example, 30000000 bytes times 100 exceeds the int
   * range; 512 of 2048 bytes gives 25. With totalSize 0 the previous percent is kept.
   */
  @Override
  public final void onProgress(int offset)
  {
    this.transferred += offset;
    if (this.totalSize != 0) {
      this.percent = (int)(this.transferred * 100L / this.totalSize);
    }
    this.protocol.setDirectConnectionState(this, this.percent);
  }
  
  /**
   * Returns the offered file name when direction is 1. Otherwise it returns the current download
   * task's title, or null when there is no task.
   */
  public final String getCurrentName()
  {
    if (this.direction == 1) {
      return this.fileName;
    }
    if (this.fileTask != null) {
      return this.fileTask.getTitle();
    }
    return null;
  }
  
  @Override
  public final String getName2()
  {
    return this.protocol.getSessionKey();
  }
  
  /**
   * With a host from setEndpoint, drops any old connection, connects to that host on port 5190 and
   * sets state 20. Without a host, it connects to the fixed server instead. In both cases this
   * object is then registered with the protocol.
   */
  public final void connect()
  {
    if (this.host != null)
    {
      if (this.connection != null) {
        this.connection.disconnect();
      }
      this.connection = new ProtocolConnection(this.handler);
      
      this.connection.connect(this.host, 5190);
      this.state = 20;
    }
    else
    {
      // Set before connecting, so DirectConnectionHandler sees 80 when message 4 arrives and calls
      // sendOffer.
      this.state = 80;
      if (this.connection != null)
      {
        this.connection.disconnect();
        this.connection = null;
      }
      this.connection = new ProtocolConnection(this.handler);
      
      this.connection.connect("ars.icq.com", 5190);
    }
    this.protocol.setDirectConnection(this);
  }
  
  public final IcqAccount getAccount()
  {
    return this.account;
  }
  
  public final IcqContact getContact()
  {
    return this.contact;
  }
  
  /**
   * Must be called before a file header arrives, because handlePacket builds the target file from
   * this value; getFilePath also requires it.
   */
  public final void setFile(File f)
  {
    this.file = f;
    this.state = 10;
  }
  
  public final File getFile()
  {
    return this.file;
  }
  
  public final int getPercent()
  {
    return this.percent;
  }
  
  public final long getSessionId()
  {
    return this.sessionId;
  }
  
  /**
   * Stops any download task and drops the connection. Calling it again does nothing because both
   * fields are cleared.
   */
  public final void close()
  {
    if (this.fileTask != null)
    {
      this.fileTask.stop();
      this.fileTask = null;
    }
    if (this.connection != null)
    {
      this.connection.disconnect();
      this.connection = null;
    }
  }
  
  public final int getState()
  {
    return this.state;
  }
  
  public final String getFilePath()
  {
    return this.file.getAbsolutePath();
  }
}
