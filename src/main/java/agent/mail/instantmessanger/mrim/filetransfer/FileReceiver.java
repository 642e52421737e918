package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.filebrowser.StreamSink;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.MrimProtocol;
import agent.mail.instantmessanger.transfer.FileDownloadTask;
import agent.mail.networking.BinaryConnection;
import agent.mail.networking.FileBrowserReader;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class FileReceiver implements FileSenderCallback {

    /** Numeric transfer state code. */
    int state;

    BinaryConnection connection;

    private Handler connectHandler;

    private String[] connectAddresses;

    private int connectIndex;

    private String[] proxyAddresses;

    private int[]  proxyIds;

    private int proxyIndex;

    private MrimContact2 contact;

    private int transferId;

    private String[] fileNames;

    private int[] fileSizes;

    private int totalSize;

    private int bytesReceived;

    private int progressPercent;

    private int fileIndex;

    private int fileCount;

    private String currentFileName;

    private MrimProtocol listener;

    private MrimAccount mrimSession;

    private FileBrowserReader mirrorConnection;

    private Handler mirrorHandler;

    private FileDownloadTask downloadRequest;

    Handler handler = new Handler();

    Runnable timeoutTask = new ReceiverTimeoutTask(this);

    private File file;

    private String[] savedNames;

    public FileReceiver(MrimProtocol listener, MrimAccount mrimSession, MrimContact2 contact, 
    		int transferId, int totalSize, String[] fileNames,
    		int[] fileSizes, String[] serverAddrs) {
        this.connectHandler = new ReceiverMessageHandler(this);
        this.mirrorHandler = new MirrorMessageHandler(this);
        this.listener = listener;
        this.mrimSession = mrimSession;
        this.contact = contact;
        this.totalSize = totalSize;
        this.transferId = transferId;
        this.file = null;
        this.fileNames = fileNames;
        this.fileIndex = 0;
        this.fileSizes = fileSizes;
        this.connectAddresses = serverAddrs;
        this.connectIndex = 0;
        this.fileCount = this.fileNames.length;
        if (this.fileNames.length > 0) {
            this.currentFileName = this.fileNames[0];
        }
        this.savedNames = this.fileNames;
        this.state = 9;
    }

    public final void setFile(File file) {
        this.file= file;
        this.state = 10;
    }

    //call after setFile()
    public final void start() {
        if (this.state == 10) {
            this.state = 20;
            this.connectNext();
            this.listener.detachFileReceiver(this);
        }
    }



    protected final void onProxyConnected() throws IOException {
        AgentRuntime.debugLog("RD.ReceiveFiles: Connected to proxy");

        if (this.proxyIds != null) {
            this.listener.sendStatsReport(proxyIds).sendTo(this.connection);
        	this.state = 120;
        } else {
            this.abort();
        }
    }

    protected final void onMirrorReply(String value) throws IOException {
        if (this.state == 30) {
            MrimProtocol listener = this.listener;

            listener.sendMultiChatStatus(value);
            this.state = 70;
            this.handler.removeCallbacks(this.timeoutTask);
            this.handler.postDelayed(this.timeoutTask, 10000L);
        }
    }

    protected final void handleCommand(String entry) {
        if ("MRA_FT_HELLO".equals(entry)) {
            if (this.state == 40) {
                if (this.requestFile(this.connection)) {
                    this.state = 50;
                } else {
                    fail();
                }
            } else if (this.state == 80) {
                String value = "MRA_FT_HELLO " + this.mrimSession.getLogin() + '\0';
                this.mirrorConnection.write(value.getBytes());
                if (requestFile(this.mirrorConnection)) {
                    this.state = 90;
                } else {
                    fail();
                }
            } else if (this.state == 130) {
                String value = "MRA_FT_HELLO " + this.mrimSession.getLogin() + '\0';
                this.connection.write(value.getBytes());
                if (requestFile(this.connection)) {
                    this.state = 140;
                } else {
                    fail();
                }
            }
        } else {
            if ("MRA_FT_GET_FILE".equals(entry)) ;
        }
    }

    private void fail() {
    	if(connection!=null) connection.disconnect();
    	if(mirrorConnection!=null) mirrorConnection.stop();
    	if(downloadRequest!=null) {
    		downloadRequest.abort();
        	downloadRequest=null;
    	}
    	this.state = 60;
        this.listener.registerFileReceiver(this);
    }
    
    private boolean requestFile(StreamSink sink) {
    	boolean result = false;
    	if (this.fileNames != null && this.fileSizes != null 
    		&& this.fileIndex < this.fileNames.length && this.fileIndex < this.fileSizes.length
    		&& sink!=null) {
           String value = this.fileNames[this.fileIndex];
           int fileSize = this.fileSizes[this.fileIndex];
           File newFile = FileUtils.uniqueFile(this.file, localName(value));
           if (!isInside(this.file, newFile)) {
               return false;
           }
           this.fileIndex++;
           String request= "MRA_FT_GET_FILE "+value+'\u0000';
           sink.write(request.getBytes());
           this.currentFileName = newFile.getName();
           this.savedNames[this.fileIndex - 1] = newFile.getName();
           if (this.downloadRequest != null) {
        	   this.downloadRequest.abort();
           }
           this.downloadRequest = new FileDownloadTask(newFile, sink, this, value, fileSize);
           this.downloadRequest.start();
           result = true;
        }
        return result;
    }

    private static String localName(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(cut + 1);
    }

    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    protected final void onDirectConnected() throws IOException {
        this.listener.sendMultiChatJoin();
        String value = "MRA_FT_HELLO " + this.mrimSession.getLogin() + "\0";
		this.connection.write(value.getBytes());
        
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.postDelayed(this.timeoutTask, 10000L);
        this.state = 40;
        AgentRuntime.debugLog("RD.ReceiveFiles: Direct connection established");
    }

    final void connectNext() {
        if (this.connection != null) {
            this.connection.disconnect();
        }
        if (this.connectAddresses != null && this.connectIndex < this.connectAddresses.length) {
           this.connection = new BinaryConnection(this.connectHandler);
           String value = this.connectAddresses[this.connectIndex];
           this.connection.connect(value.substring(0, value.indexOf(":")),
                   Integer.parseInt(value.substring(value.indexOf(":") + 1)));
           this.connectIndex++;
        } else if (this.state == 20) {
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
            }
            if (this.mirrorConnection != null) {
                this.mirrorConnection.stop();
            }
            this.mirrorConnection = new FileBrowserReader(this.mirrorHandler, this);
            this.mirrorConnection.start();
            this.state = 30;
        }
    }

    @Override
    public final void onFileComplete() {
    	StreamSink sink = null;
    	if (this.state == 50) sink = this.connection;
    	else if (this.state == 90) sink = this.mirrorConnection;
    	else if (this.state == 140) sink = this.connection;
    	
        if (!requestFile(sink)) this.fail();
    }
    

    @Override
    public final void onProgress(int portion) {
    	bytesReceived+=portion;
    	if(totalSize!=0) progressPercent=(int) (bytesReceived * 100L / totalSize);
    	listener.attachFileReceiver(this, progressPercent);
    }
    
    public final int getTransferId() {
        return this.transferId;
    }

    public final MrimContact2 getContact() {
        return this.contact;
    }

    public final String getContactId() {
        return this.contact.getId();
    }

    public final MrimAccount getMrimSession() {
        return this.mrimSession;
    }

    public final String getLocalUserId() {
        return this.mrimSession.getLogin();
    }
    
    protected final void abort() {
        if (this.connection != null) {
            this.connection.disconnect();
        }
        if (this.mirrorConnection != null) {
            this.mirrorConnection.stop();
        }
        if (this.downloadRequest != null) {
            this.downloadRequest.abort();
            this.downloadRequest = null;
        }
        this.state = 100;
    }

    public final void connectProxy(String peerAddresses, String proxyInfo, int[] files) {
        if (this.mirrorConnection != null) {
            this.mirrorConnection.stop();
            this.mirrorConnection = null;
        }
        this.proxyAddresses = FileSender.splitList(proxyInfo);
        this.proxyIndex = 0;
        this.proxyIds = files;
        this.listener.sendFileRouteInfo(this.contact.getId(), this.transferId,
                peerAddresses, proxyInfo, files);
        if (this.connectNextProxy()) {
            this.state = 110;
        } else {
        	abort();
        }
    }

    final boolean connectNextProxy() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        if (this.proxyAddresses != null && this.proxyIds != null &&
                this.proxyIndex < this.proxyAddresses.length) {
           this.connection = new BinaryConnection(this.connectHandler);
           String value = this.proxyAddresses[this.proxyIndex++];
           this.connection.connect(value.substring(0, value.indexOf(":")),
                   Integer.parseInt(value.substring(value.indexOf(":") + 1)));
           return true;
        }
        return false;
    }
    
	public static final String[] parseHosts(String value) {
        StringTokenizer tokenizer = new StringTokenizer(value, ";");
        String[] addrs = new String[tokenizer.countTokens() / 2];
        for (int i = 0; tokenizer.hasMoreTokens(); i++) {
		    addrs[i] = tokenizer.nextToken();
		    tokenizer.nextToken();
		}
		return addrs;
    }

    public static final int[] parsePorts(String value) {
        StringTokenizer tokenizer = new StringTokenizer(value, ";");
        int[] ports = new int[tokenizer.countTokens() / 2];
		for (int i = 0; tokenizer.hasMoreTokens(); i++) {
			tokenizer.nextToken();
		    if (tokenizer.hasMoreTokens()) {
		    	try {
					ports[i] = Integer.parseInt(tokenizer.nextToken());
				} catch (Exception e) {
				}
		    }
		}   
        return ports;
    }

	public final int getFileCount() {
		return this.fileCount;
	}

	public final int getTotalSize() {
		return this.totalSize;
	}

	public final String[] getFileNames() {
		return this.fileNames;
	}

	public final int[] getFileSizes() {
		return this.fileSizes;
	}

	public final String getCurrentFileName() {
		return this.currentFileName;
	}

	public final void cancel() {
		if (this.downloadRequest != null) {
			this.downloadRequest.stop();
		}
		if (this.connection != null) {
			this.connection.disconnect();
		}
		if (this.mirrorConnection != null) {
			this.mirrorConnection.stop();
		}
		this.state = 160;
	}

	public final int getState() {
		return this.state;
	}

	public final int getProgress() {
		return this.progressPercent;
	}

	public final File getFile() {
		return this.file;
	}

	public final String getFilePath() {
		return this.file.getAbsolutePath();
	}
	
	@Override
	public final String getName2() {
		return this.listener.getSessionKey();
	}
}
