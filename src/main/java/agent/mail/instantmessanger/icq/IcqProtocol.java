/*
 * Runs the client side of the FLAP/SNAC protocol for one ICQ account, which is held in roster. It
 * builds outgoing frames, drives the login sequence across two connections, and turns incoming
 * packets into roster, presence, message and file-transfer updates. Any request whose answer
 * arrives later is queued in pendingRequests under its SNAC request id. The reply handlers fetch
 * it by snacId and branch on its getWidth value. The integer state moves 1 → 3 → 2 → 4 → 5 → 6 → 7
 * → 8 as login proceeds, and isConnecting, isLoggingIn and isConnected read it. Every frame passes
 * through buildPacket, and every SNAC built here takes a fresh requestId.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.BaseEntity;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.icq.filetransfer.DirectConnection;
import agent.mail.instantmessanger.icq.filetransfer.FileTransfer;
import agent.mail.instantmessanger.icq.status.StatusInfo;
import agent.mail.instantmessanger.mrim.activities.smileys.SmileyTranslator;
import agent.mail.networking.ClientConnection;
import agent.mail.networking.FramedConnection;
import agent.mail.util.Base64Codec;
import agent.mail.util.DataBuffer;
import agent.mail.util.Md5;
import agent.mail.util.MiscUtils;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Many fields are package-visible because the handler and task classes of this package read and
 * write them. Examples are state, connection, ready, activeFileTransfer and roster.
 */
public class IcqProtocol extends BaseEntity {
	// Header of the plugin reply sent back for remote notification requests
	static byte[] remoteNotificationHeader = { 27, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
			0, 0, 0, -7, -47, 14, 0, -7, -47, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 0, 0, 0, 0, 0, 1, 0, 0, 79, 0, 59,
			96, -77, -17, -40, 42, 108, 69, -92, -32, -100, 90, 94, 103, -24, 101, 8, 0, 42, 0, 0, 0, 83, 99, 114, 105,
			112, 116, 32, 80, 108, 117, 103, 45, 105, 110, 58, 32, 82, 101, 109, 111, 116, 101, 32, 78, 111, 116, 105,
			102, 105, 99, 97, 116, 105, 111, 110, 32, 65, 114, 114, 105, 118, 101, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, -13, 1, 0, 0, -17, 1, 0, 0 };
	String server;
	String username;
	String password;
	String clientId;
	String sessionKey;
	FramedConnection connection;
	/**
	 * Holds the last FLAP sequence number used. buildPacket pre-increments it, so after
	 * resetSequence stores 1291 the next frame carries 1292, and after disconnect stores 0 the
	 * next frame carries 1.
	 */
	int sequenceNumber;
	/**
	 * Holds the last SNAC request id. Each caller of buildSnac pre-increments it and then queues
	 * its pending request under the new value, so the reply's snacId can find that request again.
	 */
	int requestId;
	/**
	 * Stores the key string taken from the 23/7 reply and hashed into the login request.
	 * disconnect clears it.
	 */
	String cookie;
	/**
	 * Stores the cookie bytes from TLV 6 of the 23/3 reply, which connectServer keeps. The
	 * channel-1 hello on the second connection sends them once and then sets this field to null.
	 */
	byte[] authKey;
	/**
	 * Lists the family numbers the server announced in 1/3. appendSupported filters the version
	 * list against it.
	 */
	private int[] supportedServices;
	/**
	 * Holds the single outgoing or offered file transfer. Rendezvous packets are matched to it by
	 * comparing getSessionId with the packet cookie.
	 */
	FileTransfer activeFileTransfer;
	DirectConnection activeDirectConnection;
	/**
	 * Holds an extra 16-byte capability chosen by onLoginSuccess from the status code. Only
	 * sendClientInfo appends it; buildCapabilityPacket leaves it out.
	 */
	private byte[] clientCaps;
	String cookieText;
	String authToken;
	String sessionSecret;
	/**
	 * Collects contacts and groups across several 19/6 packets until the one without the
	 * more-follows flag arrives. handleServiceList and the final 19/6 packet clear both lists.
	 */
	private ArrayList pendingContacts = new ArrayList();
	private ArrayList pendingGroups = new ArrayList();
	/**
	 * Set true by the second-connection hello and by 19/17. sendReadyNotification acts only while
	 * this is true and then clears it, so each 19/18 or roster load triggers at most one
	 * visibility update.
	 */
	public boolean ready = false;
	/**
	 * Handed to FramedConnection as its callback target. login also posts message 3 with arg1 = 1
	 * to it when no network is available.
	 */
	private final Handler connectHandler = new ConnectHandler(this);
	final Handler eventHandler = new EventHandler(this);
	/**
	 * The sync task is posted 300 s after the roster loads. The heartbeat task below is posted 90
	 * s after; both are removed first so repeated loads never stack copies.
	 */
	private Handler syncHandler = new Handler();
	private Runnable syncTask = new SyncTask(this);
	Handler heartbeatHandler = new Handler();
	private Runnable heartbeatTask = new HeartbeatTask(this);
	IcqAccount roster;
	/**
	 * Pending requests wait here keyed by SNAC id until a 19/1, 19/14, 21/3 or 37/3 reply removes
	 * them. The first-pending lookup in 1/15 also reads from here.
	 */
	PacketQueue pendingRequests;
	/**
	 * Maps 16-byte capability entries to an icon id for handleBuddyStatus.
	 */
	private CapabilityMap hashIndex;
	private SmileyTranslator smileyParser;
	/**
	 * Connection phase. 1 is idle, 2–3 is connecting, 4–7 is logging in, and 8 is connected; see
	 * isConnecting, isLoggingIn and isConnected.
	 */
	int state;

	// The static helpers below are called by the handler and task classes of this package.

	static String hmacSha256(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException {
		// Key and data both go through String.getBytes, so the platform default charset decides
		// their bytes. The raw HMAC-SHA256 digest is returned as Base64 text.
		SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(spec);
		mac.update(data.getBytes());
		byte[] digest = mac.doFinal();
		return new String(Base64Codec.encode(digest));
	}

	static void checkState(IcqProtocol protocol) {
		int current = protocol.state;
	}

	/**
	 * Passes -1 as the code, so handleLoginError receives only the kind.
	 */
	static void fail(IcqProtocol protocol, int kind) {
		protocol.failConnection(kind, -1);
	}

	static void failWithCode(IcqProtocol protocol, int kind, int code) {
		protocol.failConnection(kind, code);
	}

	/**
	 * Reads the 6-byte FLAP header and keeps only the channel; the start byte, sequence and length
	 * are discarded. Channel 1 is the hello, channel 2 carries SNACs, channel 4 is a close notice,
	 * and any other channel is ignored.
	 */
	static void handlePacket(IcqProtocol protocol, DataBuffer packet) throws IOException {
		packet.readByte();
		int channel = packet.readByte();
		packet.readShort();
		packet.readShort();
		dispatch: switch (channel) {
		case 1:
			// On the first connection, in state 2, the client answers the hello with version 1 and
			// sends 23/6 carrying the login, asking for a key. State 4 then waits for the 23/7
			// reply.
			if (protocol.state == 2) {
				DataBuffer hello = new DataBuffer();
				hello.writeInt(1);
				protocol.buildPacket(1, hello).sendTo(protocol.connection);
				DataBuffer body = new DataBuffer();
				DataBuffer loginBuf = new DataBuffer();
				loginBuf.writeUtf8(protocol.roster.getLogin());
				body.writeTlv(1, loginBuf);
				protocol.buildPacket(2, buildSnac(23, 6, ++protocol.requestId, body)).sendTo(protocol.connection);
				protocol.state = 4;
			}
			// On the second connection, opened by connectServer in state 6, the hello carries the
			// stored cookie in TLV 6. The client then sends capabilities, a 3/2 request and 4/2
			// message parameters. State 7 lasts until handleContactList's final packet moves it to
			// 8.
			if (protocol.state == 6) {
				byte[] key = protocol.authKey;
				DataBuffer hello = new DataBuffer();
				hello.writeInt(1);
				DataBuffer cookieBuf = new DataBuffer();
				cookieBuf.writeBytes(key);
				hello.writeTlv(6, cookieBuf);
				protocol.buildPacket(1, hello).sendTo(protocol.connection);
				protocol.authKey = null;
				protocol.buildCapabilityPacket().sendTo(protocol.connection);
				DataBuffer rateBody = new DataBuffer();
				DataBuffer rateBuf = new DataBuffer();
				rateBuf.writeShort(5);
				rateBody.writeTlv(5, rateBuf);
				protocol.buildPacket(2, buildSnac(3, 2, ++protocol.requestId, rateBody)).sendTo(protocol.connection);
				DataBuffer icbmBody = new DataBuffer();
				icbmBody.writeShort(0);
				icbmBody.writeInt(267);
				icbmBody.writeShort(8000);
				icbmBody.writeShort(999);
				icbmBody.writeShort(999);
				icbmBody.writeInt(0);
				protocol.buildPacket(2, buildSnac(4, 2, ++protocol.requestId, icbmBody)).sendTo(protocol.connection);
				protocol.roster.suspendKeepAlive();
				protocol.ready = true;
				protocol.state = 7;
			}
			break;
		case 2: {
			int family = packet.readShort();
			int subtype = packet.readShort();
			int flags = packet.readShort();
			int snacId = packet.readInt();
			// SNAC flag 0x8000 means a length-prefixed block precedes the body. Skipping it leaves
			// the reader at the first body byte.
			if (flags == 32768) {
				packet.skip(packet.readShort());
			}
			switch (family) {
			case 1:
				switch (subtype) {
				case 3:
					protocol.handleServiceList(packet);
					break;
				case 15: {
					try {
						// The uin comes as a length-prefixed decimal string. A non-numeric value
						// throws inside the try, so both requests below are skipped, but the
						// status update after the catch still runs.
						int uinNumber = Integer.parseInt(packet.readString(packet.readByte()));
						// The mode is stored only while it is still 0. Later code uses
						// getConnectionMode as the own uin in meta requests and when checking 21/3
						// replies.
						if (protocol.roster.getConnectionMode() == 0) {
							protocol.roster.setConnectionMode(uinNumber);
						}
						if (protocol.roster.getConnectionMode() != 0) {
							// A 4/16 request is sent, and its SnacKeepAlive is queued before
							// sending. Replies come back as 21/3 and are handled under width 4.
							DataBuffer offlineRequest = buildSnac(4, 16, ++protocol.requestId, null);
							protocol.pendingRequests.add(new SnacKeepAlive(protocol.requestId));
							protocol.buildPacket(2, offlineRequest).sendTo(protocol.connection);
							DataBuffer body = new DataBuffer();
							DataBuffer meta = new DataBuffer();
							// Meta request layout, little-endian: size 14, own uin, type 2000,
							// sequence 0, subtype 1202, then the target uin, here again the own
							// one. The reply reaches 21/3 width 2 with this uin saved in
							// SnacStatus.
							meta.writeShortLE(14);
							meta.writeIntLE(protocol.roster.getConnectionMode());
							meta.writeShortLE(2000);
							meta.writeShortLE(0);
							meta.writeShortLE(1202);
							meta.writeIntLE(protocol.roster.getConnectionMode());
							body.writeTlv(1, meta);
							protocol.buildPacket(2, buildSnac(21, 2, ++protocol.requestId, body))
									.sendTo(protocol.connection);
							protocol.pendingRequests
									.add(new SnacStatus(protocol.requestId, protocol.roster.getConnectionMode()));
						}
					} catch (Exception ignored) {
					}
					// Takes the oldest queued request, such as the SnacCode queued by
					// buildOwnStatusPacket, and applies its value as the roster status code. It
					// runs whether or not the try block succeeded.
					SnacCode statusRequest = (SnacCode) protocol.pendingRequests.removeFirstPending();
					if (statusRequest != null) {
						protocol.roster.setStatusCode(statusRequest.getValue());
					}
					break;
				}
				case 31: {
					// 1/31 carries an offset and a length, then optional TLVs: 1 is a
					// length-prefixed name, 2 a short kind, 3 a length-prefixed text. Missing TLVs
					// leave "", 0 and "".
					int offset = packet.readInt();
					int length = packet.readInt();
					TlvList tlvs = new TlvList();
					tlvs.readAll(packet);
					String name = "";
					String text = "";
					int kind = 0;
					Tlv nameTlv = tlvs.findById(1);
					if (nameTlv != null) {
						DataBuffer data = nameTlv.getData();
						if (data != null) {
							name = data.readString(data.readShort());
						}
					}
					Tlv kindTlv = tlvs.findById(2);
					if (kindTlv != null) {
						DataBuffer data = kindTlv.getData();
						if (data != null) {
							kind = data.readShort();
						}
					}
					Tlv textTlv = tlvs.findById(3);
					if (textTlv != null) {
						DataBuffer data = textTlv.getData();
						if (data != null) {
							text = data.readString(data.readShort());
						}
					}
					protocol.roster.notifyUi(offset, length, name, kind, text);
					break;
				}
				default:
					break;
				}
				break;
			case 3:
				switch (subtype) {
				case 11:
					protocol.handleBuddyStatus(packet);
					break;
				case 12: {
					// 3/12 marks a buddy as gone. The position becomes -1 and updateContactState
					// receives the old and new positions so the view can move the contact.
					String uin = packet.readString(packet.readByte());
					packet.readShort();
					packet.readShort();
					IcqContact contact = protocol.roster.findContact(uin);
					if (contact != null) {
						if (contact.isUnauthorized()) {
							contact.setUnauthorized(false);
						}
						int oldPosition = contact.getPosition();
						contact.setPosition(-1);
						IcqAccount.updateContactState(contact, oldPosition, -1);
					}
					break;
				}
				default:
					break;
				}
				break;
			case 4:
				switch (subtype) {
				case 7: {
					// 4/7 header order is an 8-byte cookie, the message channel (1, 2 or 4), the
					// sender uin with a byte length, and a skipped short. Then come a count of
					// user-info TLVs, which are all skipped.
					long messageCookie = packet.readLong();
					int messageChannel = packet.readShort();
					String uin = packet.readString(packet.readByte());
					packet.readShort();
					int userTlvCount = packet.readShort();
					for (int index = 0; index < userTlvCount; index++) {
						packet.readShort();
						packet.skip(packet.readShort());
					}
					String text = null;
					long sentTime = 0L;
					int offline = 0;
					// Walks the message TLVs until the buffer is empty. Each branch must leave the
					// cursor exactly at the next TLV header, or later TLVs are misread.
					tlvLoop: while (packet.available() > 0) {
						int tlvType = packet.readShort();
						int tlvLength = packet.readShort();
						switch (tlvType) {
						case 2:
						case 5:
							switch (messageChannel) {
							case 1:
								// Channel 1 text is a run of fragments, each with a 2-byte id and
								// a 2-byte length. Fragment 257 holds the text; the others are
								// skipped whole.
								while (tlvLength > 0) {
									int fragmentId = packet.readShort();
									int fragmentLength = packet.readShort();
									tlvLength -= 4;
									// Once only the 4-byte header remained, continue re-tests the
									// while condition and leaves the fragment loop. That falls
									// through to text = null.
									if (tlvLength <= 0) {
										continue;
									}
									if (fragmentId != 257) {
										packet.skip(fragmentLength);
										tlvLength -= fragmentLength;
										continue;
									}
									// Charset 2 is decoded as UCS-2. Every other value, 13
									// included, is read with readString.
									int charset = packet.readShort();
									packet.skip(2);
									// remaining counts the TLV bytes left after the charset words.
									// After reading the text, the part of it not consumed is
									// skipped. Example: TLV length 20 with fragment 1281 of length
									// 1 leaves 15. Fragment 257 of length 11 then leaves 11 and
									// remaining 7. Reading 7 text bytes leaves 0 to skip.
									int remaining = tlvLength - 4;
									int before = packet.available();
									text = charset == 2 ? packet.readUcs2(fragmentLength - 4)
											: charset == 13 ? packet.readString(fragmentLength - 4)
													: packet.readString(fragmentLength - 4);
									packet.skip(remaining - (before - packet.available()));
									continue tlvLoop;
								}
								// Reached only when no fragment 257 was found. The message then
								// has no text and is not acknowledged.
								text = null;
								continue;
							case 2: {
								// The rendezvous header is a 2-byte type, an 8-byte cookie and a
								// 16-byte capability, 26 bytes in all. That is why tlvLength drops
								// by 26 before the inner TLVs.
								int rendezvousType = packet.readShort();
								long rendezvousCookie = packet.readLong();
								byte[] capability = new byte[16];
								packet.readFully(capability);
								tlvLength -= 26;
								// File-transfer handling applies only to TLV 5 whose capability
								// matches the file-transfer resource. Any other capability goes to
								// the type-0 branch below.
								if (tlvType == 5 && MiscUtils.bytesEqual(capability, MiscUtils.fromHex(
										AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)))) {
									// Type 1 cancels. It is acted on only when the cookie matches
									// the transfer in progress, which is then cancelled, reported
									// as declined and forgotten.
									if (rendezvousType == 1) {
										if (protocol.activeFileTransfer != null
												&& protocol.activeFileTransfer.getSessionId() == rendezvousCookie) {
											protocol.activeFileTransfer.cancelTransfer();
											protocol.roster.declineFileTransfer(protocol.activeFileTransfer);
											protocol.activeFileTransfer = null;
										}
									} else if (rendezvousType == 0) {
										// The cookie matches our own transfer, so this is the
										// peer's answer to our proposal. When TLVs 16, 2 and 5 are
										// all present, the transfer connects to the address and
										// port the peer sent.
										if (protocol.activeFileTransfer != null
												&& protocol.activeFileTransfer.getSessionId() == rendezvousCookie) {
											protocol.attachFileTransfer(protocol.activeFileTransfer);
											TlvList tlvs = new TlvList();
											tlvs.readLength(packet, tlvLength);
											tlvs.findById(10).getData().readShort();
											if (tlvs.findById(16) != null && tlvs.findById(2) != null
													&& tlvs.findById(5) != null) {
												int address = tlvs.findById(2).getData().readInt();
												StringBuffer hostBuffer = new StringBuffer()
														.append(address >> 24 & 0xff).append('.')
														.append(address >> 16 & 0xff).append('.')
														.append(address >> 8 & 0xff).append('.')
														.append(address & 0xff);
												int port = tlvs.findById(5).getData().readShort();
												protocol.activeFileTransfer.connectTo(hostBuffer.toString(), port);
											}
										} else {
											// An unknown cookie means a new proposal from the
											// peer. TLV 10 picks the kind: 1 with TLV 16 and 3 go
											// to handleConnectionRequest, and 1 without TLV 16 is
											// handled inline.
											TlvList tlvs = new TlvList();
											tlvs.readLength(packet, tlvLength);
											int requestKind = tlvs.findById(10).getData().readShort();
											if (requestKind == 1 && tlvs.findById(16) != null) {
												protocol.handleConnectionRequest(requestKind, rendezvousCookie, uin,
														tlvs);
											} else if (requestKind == 1 && tlvs.findById(16) == null) {
												// An incoming file offer with no extra addresses,
												// accepted only from a contact in the roster. TLV
												// 10001 gives a flag that is true when it equals 2,
												// a type, a size and, for type 1, a text. TLV 10002
												// names the charset, defaulting to "utf-8".
												IcqContact contact = protocol.roster.findContact(uin);
												if (contact != null) {
													String charset = "utf-8";
													Tlv charsetTlv = tlvs.findById(10002);
													if (charsetTlv != null) {
														charset = charsetTlv.getData()
																.readString(charsetTlv.getLength());
													}
													DataBuffer infoBuf = tlvs.findById(10001).getData();
													boolean flagOk = infoBuf.readShort() == 2;
													int infoType = infoBuf.readShort();
													int infoSize = infoBuf.readInt();
													String infoText = null;
													if (infoType == 1) {
														// available() - 1 leaves out the trailing zero byte,
														// which sendFileTransferRequest writes after the
														// name on the sending side.
														int textLength = infoBuf.available() - 1;
														infoText = charset != null
																? charset.contains("utf-8")
																		? infoBuf.readString(textLength)
																		: infoBuf.readString(textLength)
																: infoBuf.readString(textLength);
													}
													// The new connection becomes the active one before
													// finishDirectConnection hands it to the roster. Any
													// earlier active connection is replaced.
													DirectConnection incoming = protocol.activeDirectConnection = new DirectConnection(
															protocol.roster, protocol, contact, rendezvousCookie,
															flagOk, infoType, infoSize, infoText);
													protocol.roster.finishDirectConnection(incoming);
												}
											} else if (requestKind == 3) {
												// Kind 3 builds no new DirectConnection.
												// handleConnectionRequest only gives an endpoint to
												// the current active one and connects it.
												protocol.handleConnectionRequest(requestKind, rendezvousCookie, uin,
														tlvs);
											}
										}
									}
								} else if (rendezvousType == 0) {
									// For type 0 with any other capability, the inner TLVs are
									// scanned for 10001. Others are skipped, and tlvLength shrinks
									// by each whole TLV up front so the loop ends at the TLV
									// boundary.
									while (tlvLength > 0) {
										int innerType = packet.readShort();
										int innerLength = packet.readShort();
										tlvLength -= innerLength + 4;
										if (innerType != 10001) {
											packet.skip(innerLength);
											continue;
										}
										packet.readShortLE();
										packet.readShortLE();
										// The four ints form a 16-byte plugin GUID. Only the
										// all-zero GUID is processed below.
										int guidPart1 = packet.readInt();
										int guidPart2 = packet.readInt();
										int guidPart3 = packet.readInt();
										int guidPart4 = packet.readInt();
										packet.readShort();
										packet.readIntLE();
										packet.readByte();
										packet.readShort();
										int headerLength = packet.readShortLE();
										packet.readShort();
										packet.skip(headerLength - 2);
										// The header reads above consume 2+2+16+2+4+1+2+2+2 bytes
										// plus headerLength - 2 skipped, which is headerLength +
										// 31 in total. dataLength is what remains of the inner
										// TLV.
										int dataLength = innerLength - (headerLength + 31);
										if ((guidPart1 | guidPart2 | guidPart3 | guidPart4) == 0) {
											int pluginType = packet.readShortLE();
											int left = dataLength - 2;
											// Plugin type 26 leads to the away-message reply
											// below. Any other type carries text after two LE
											// shorts, and the unread part of dataLength is skipped
											// afterwards to realign.
											if (pluginType != 26) {
												packet.readShortLE();
												packet.readShortLE();
												left -= 4;
												int before = packet.available();
												text = packet.readSizedText();
												packet.skip(left - (before - packet.available()));
												continue tlvLoop;
											}
											// A reply is sent only when the roster has status info
											// with a non-empty text. Otherwise nothing is sent.
											StatusInfo statusInfo = protocol.roster.getStatusInfo();
											if (statusInfo != null) {
												String title = statusInfo.text;
												if (title != null && title.length() > 0) {
													// The 4/11 reply echoes the cookie, channel 2, the
													// uin and reason 3. It then writes the fixed header
													// and an escaped XML payload holding the own login
													// and the status title.
													DataBuffer reply = new DataBuffer();
													reply.writeLong(rendezvousCookie);
													reply.writeShort(2);
													reply.writeByte(uin.length());
													reply.writeUtf8(uin);
													reply.writeShort(3);
													reply.writeBytes(remoteNotificationHeader);
													reply.writeBytes(new StringBuffer(
															"<NR><RES>&lt;ret event='OnRemoteNotification'&gt;&lt;srv&gt;&lt;id&gt;cAwaySrv&lt;/id&gt;&lt;val srv_id='cAwaySrv'&gt;&lt;Root&gt;&lt;CASXtraSetAwayMessage&gt;&lt;/CASXtraSetAwayMessage&gt;&lt;uin&gt;")
															.append(protocol.roster.getLogin())
															.append("&lt;/uin&gt;&lt;index&gt;1&lt;/index&gt;&lt;title&gt;")
															.append(title)
															.append("&lt;/title&gt;&lt;desc&gt;")
															.append("&lt;/desc&gt;&lt;/Root&gt;&lt;/val&gt;&lt;/srv&gt;&lt;srv&gt;&lt;id&gt;cRandomizerSrv&lt;/id&gt;&lt;val srv_id='cRandomizerSrv'&gt;undefined&lt;/val&gt;&lt;/srv&gt;&lt;/ret&gt;</RES></NR>\r\n")
															.toString().getBytes());
													protocol.buildPacket(2, buildSnac(4, 11, ++protocol.requestId, reply))
															.sendTo(protocol.connection);
												}
											}
										}
										// Plugin replies and non-zero GUIDs must not look like
										// chat text. Clearing text keeps the delivery and
										// acknowledgement at 464 from running.
										text = null;
										continue tlvLoop;
									}
								}
								text = null;
								continue;
							}
							case 4: {
								// Channel 4 skips a 4-byte uin, then reads a message type. Types 1
								// and 4 carry text whose little-endian length includes a
								// terminator, so length - 1 bytes are read and the terminator is
								// skipped with the rest of left.
								packet.skip(4);
								int messageType = packet.readShort();
								int left = tlvLength - 6;
								text = null;
								if (messageType == 1 || messageType == 4) {
									int before = packet.available();
									text = packet.readString(packet.readShortLE() - 1);
									left -= before - packet.available();
								}
								packet.skip(left);
								continue;
							}
							default:
								text = null;
								continue;
							}
						case 6:
							// TLV 6 marks an offline-stored message. Its content is not read,
							// because the TLV length is not skipped.
							offline = 1;
							continue;
						case 22:
							// TLV 22 carries the send time in seconds, scaled to milliseconds
							// here.
							sentTime = 1000L * packet.readInt();
							continue;
						default:
							packet.skip(tlvLength);
							continue;
						}
					}
					// The server time is used only for offline messages that carried it. For
					// example, offline = 1 with sentTime 0 still uses the current clock.
					long timestamp = offline != 0 && sentTime != 0L ? sentTime : System.currentTimeMillis();
					// Only a non-empty text is delivered and acknowledged. The 4/11 ack echoes the
					// cookie, channel 2 and uin with reason 3, a fixed block holding the own
					// status flags from statusToFlags, and a fixed hex tail.
					if (text != null && text.length() > 0) {
						protocol.deliverMessage(uin, text, timestamp, messageCookie);
						DataBuffer ack = new DataBuffer();
						ack.writeLong(messageCookie);
						ack.writeShort(2);
						ack.writeByte(uin.length());
						ack.writeUtf8(uin);
						ack.writeShort(3);
						ack.writeShortLE(27);
						ack.writeShortLE(8);
						ack.writeInt(0);
						ack.writeInt(0);
						ack.writeInt(0);
						ack.writeInt(0);
						ack.writeShort(0);
						ack.writeInt(0);
						ack.writeByte(0);
						ack.writeShort(0);
						ack.writeShortLE(14);
						ack.writeShort(0);
						ack.writeInt(0);
						ack.writeInt(0);
						ack.writeInt(0);
						ack.writeShortLE(26);
						ack.writeShortLE(IcqAccount.unsignedShort(statusToFlags(protocol.roster.getStatusCode())));
						ack.writeShort(0);
						ack.writeShort(0);
						ack.writeBytes(MiscUtils.fromHex(
								"270000000000000000000000000000000000FFFF00000000FFFF00000000000000000000000000000000000000"));
						protocol.buildPacket(2, buildSnac(4, 11, ++protocol.requestId, ack)).sendTo(protocol.connection);
					}
					// After any 4/7 from a roster contact, its opened flag is cleared, even when
					// no text was delivered.
					Contact sender = protocol.roster.findContact(uin);
					if (sender != null) {
						((IcqContact) sender).setOpened(false);
					}
					break;
				}
				case 11:
				case 12: {
					long ackCookie = packet.readLong();
					// The cookie is passed to dismissIcqMessage. For messages sent by
					// sendTextMessage this cookie is the send time that was also stored in the
					// returned IcqMessage.
					AgentRuntime.imService.dismissIcqMessage(ackCookie);
					// the other client's reply (11) goes on with a reason; the server's ack (12) ends at the screen name
					if (subtype == 11 && protocol.activeFileTransfer != null && protocol.activeFileTransfer.getSessionId() == ackCookie
							&& packet.readShort() == 2) {
						packet.skip(packet.readByte());
						packet.skip(4);
						if (packet.readShort() == 1) {
							protocol.activeFileTransfer.cancelTransfer();
							protocol.roster.declineFileTransfer(protocol.activeFileTransfer);
							protocol.activeFileTransfer = null;
						}
					}
					break;
				}
				case 20:
					// Typing events are processed only when enabled. The 10 skipped bytes are the
					// 8-byte cookie and the 2-byte channel, and the typing state is a short after
					// the uin.
					if (AgentRuntime.imService.isTypingAcceptEnabled()) {
						packet.skip(10);
						String uin = packet.readString(packet.readByte());
						int typingState = packet.readShort();
						protocol.roster.setContactStatus(uin, typingState);
					}
					break;
				default:
					break;
				}
				break;
			case 19:
				switch (subtype) {
				case 1: {
					// 19/1 is an error reply. TLV 8 holds the error code, which is read and
					// discarded; the matching request is dequeued, and only width 13 triggers a
					// follow-up.
					packet.readShort();
					TlvList tlvs = new TlvList();
					tlvs.readAll(packet);
					Tlv codeTlv = tlvs.findById(8);
					if (codeTlv != null) {
						codeTlv.getData().readShort();
					}
					SnacPacket request = protocol.pendingRequests.removeById(snacId, false);
					if (request != null) {
						switch (request.getWidth()) {
						case 13:
							protocol.sendCapabilityRequest();
							break;
						default:
							break;
						}
					}
					break;
				}
				case 6:
					protocol.handleContactList(flags, packet);
					break;
				case 8: {
					// 19/8 is a server-pushed roster addition. The record kind from getFlags picks
					// the branch: 0 is a contact, 1 a group, and 2, 3 and 14 are address entries.
					NamedRecord item = new NamedRecord(packet);
					switch (item.getFlags()) {
					case 0: {
						// The contact payload starts with a skipped short, then a length-prefixed
						// nickname. Any read failure makes the item name the nickname.
						try {
							item.getPayload().readShort();
						} catch (Exception ignored) {
						}
						String nickname;
						try {
							int nameLength = item.getPayload().readShort();
							nickname = item.getPayload().readString(nameLength);
						} catch (Exception e) {
							nickname = item.getName();
						}
						// The contact is created as not pending and placed in its group when the
						// group id is known. Otherwise menuItem stays as createContact left it.
						// The same event 43 follows every roster change in this method.
						IcqContact contact = (IcqContact) protocol.roster.createContact(item.getName(), nickname, true);
						contact.setPending(false);
						ContactItem group = protocol.roster.findGroup(item.getType());
						if (group != null) {
							contact.menuItem = group;
						}
						AgentRuntime.imService.notifyEvent(43, 0, 0, null);
						break;
					}
					case 1: {
						protocol.roster.getRawContacts()
								.add(new IcqGroup(item.getName(), protocol.roster, item.getType()));
						AgentRuntime.imService.notifyEvent(43, 0, 0, null);
						break;
					}
					case 2:
					case 3:
					case 14:
						protocol.roster.addEntry(new ProtocolAddress(item.getName(), item.getVersion(), item.getFlags()));
						protocol.roster.updateVisibility();
						break;
					default:
						break;
					}
					break;
				}
				case 9: {
					NamedRecord item = new NamedRecord(packet);
					// 19/9 carries a modified item. For a contact whose payload lacks TLV 102, the
					// unauthorized flag is cleared; other kinds are ignored.
					if (item.getFlags() == 0) {
						String uin = item.getName();
						DataBuffer data = item.getPayload();
						if (data != null) {
							TlvList tlvs = new TlvList();
							tlvs.readAll(data);
							if (tlvs.findById(102) == null) {
								IcqContact contact = protocol.roster.findContact(uin);
								if (contact != null) {
									contact.setUnauthorized(false);
								}
							}
						}
					}
					break;
				}
				case 10: {
					NamedRecord item = new NamedRecord(packet);
					switch (item.getFlags()) {
					// A contact removal is first recorded through createMessage(2, …). The contact
					// is then deleted by passing a fresh IcqContact with the same name to
					// deleteContact.
					case 0:
						AgentRuntime.imService.updateMessage(
								AgentRuntime.imService.createMessage(2, protocol.roster.getLogin(), item.getName()));
						protocol.roster.deleteContact(new IcqContact(item.getName(), protocol.roster, 0, 0, false));
						AgentRuntime.imService.notifyEvent(43, 0, 0, null);
						break;
					case 1: {
						ContactItem group = protocol.roster.findGroup(item.getType());
						if (group != null) {
							protocol.roster.getRawContacts().remove(group);
							AgentRuntime.imService.notifyEvent(43, 0, 0, null);
						}
						break;
					}
					case 2:
					case 3:
					case 14:
						protocol.roster
								.removeEntry(new ProtocolAddress(item.getName(), item.getVersion(), item.getFlags()));
						protocol.roster.updateVisibility();
						break;
					default:
						break;
					}
					break;
				}
				// 19/14 acknowledges roster edits. The first short is the result code, 0 meaning
				// success, and the dequeued request's width picks the follow-up.
				case 14: {
					SnacPacket request = protocol.pendingRequests.removeById(snacId, false);
					if (request != null) {
						int resultCode = packet.readShort();
						switch (request.getWidth()) {
						case 5: {
							PendingContact pending = (PendingContact) request;
							// Once a contact is accepted, its group must list it. The group update
							// is rebuilt with the new item id appended and sent between 19/17 and
							// 19/18.
							if (resultCode == 0) {
								protocol.roster.addContactInfo(pending);
								ArrayList members = protocol.roster.getContactsInGroup(pending.getGroup());
								protocol.sendBeginSync();
								protocol.buildGroupCreate(members, pending).sendTo(protocol.connection);
								protocol.sendEndSync();
								break;
							}
							// Result 14 resends the same contact through sendContactAdd, which
							// always sets withAuth. The new request gets a new id, and the old one
							// is removed at 714.
							if (resultCode == 14) {
								protocol.sendContactAdd(pending.getUin(), pending.getName(), pending.getGroup());
								break;
							}
							protocol.setStatus(resultCode);
							break;
						}
						case 7: {
							GroupCreateRequest update = (GroupCreateRequest) request;
							if (resultCode == 0) {
								protocol.roster.removeContactRemoval(update);
								break;
							}
							protocol.setStatus(resultCode);
							break;
						}
						case 10: {
							SnacRequestInfo remove = (SnacRequestInfo) request;
							if (resultCode == 0) {
								protocol.roster.deleteContact(remove.getTarget());
							} else {
								remove.getTarget();
								IcqAccount.refreshContactsView();
							}
							protocol.sendEndSync();
							break;
						}
						case 11: {
							SnacGroupNameRequest rename = (SnacGroupNameRequest) request;
							if (resultCode == 0) {
								IcqAccount.renameContact(rename.getGroup(), rename.getName());
							} else {
								rename.getGroup();
								rename.getName();
								IcqAccount.refreshContactsTree();
							}
							protocol.sendEndSync();
							break;
						}
						case 12:
							// When FileTransferTask.run returns true, break dispatch skips the
							// removal below. The task then stays queued to receive the next 19/14
							// with its id.
							if (((FileTransferTask) request).run(resultCode)) {
								break dispatch;
							}
							break;
						case 13: {
							SnacMessage groupRequest = (SnacMessage) request;
							if (resultCode == 0) {
								IcqAccount.notifyMessage(groupRequest);
								break;
							}
							protocol.sendCapabilityRequest();
							break;
						}
						default:
							break;
						}
						// Every other dequeued 19/14 request is removed here once handled. If the
						// ack matches nothing in the queue, the switch does nothing.
						protocol.pendingRequests.remove(request);
					}
					break;
				}
				case 17:
					// 19/17 only sets ready, so the next 19/18 triggers one visibility update
					// through sendReadyNotification.
					protocol.ready = true;
					break;
				case 18:
					protocol.sendReadyNotification();
					break;
				case 25: {
					// 19/25 carries a byte-length uin and a short-length reason text.
					String uin = packet.readString(packet.readByte());
					String reason = packet.readString(packet.readShort());
					protocol.roster.deliverOrRemove(uin, reason);
					break;
				}
				case 27: {
					// 19/27 carries a byte-length uin and a byte that is passed on as the grant
					// value.
					String uin = packet.readString(packet.readByte());
					int granted = packet.readByte();
					protocol.roster.handleAuthReply(uin, granted);
					break;
				}
				default:
					break;
				}
				break;
			case 21:
				switch (subtype) {
				case 3: {
					// 21/3 holds meta replies. Here the request is dequeued with the one-argument
					// removeById, and its width names the kind of query that was sent.
					SnacPacket request = protocol.pendingRequests.removeById(snacId);
					if (request != null) {
						switch (request.getWidth()) {
						case 2: {
							int ownUin = ((SnacStatus) request).getValue();
							TlvList tlvs = new TlvList();
							tlvs.readAll(packet);
							DataBuffer meta = tlvs.findById(1).getData();
							// Meta reply header, little-endian: size, uin, data type and sequence.
							// Only data type 2010 is parsed, then a subtype and a result byte.
							meta.readShortLE();
							meta.readIntLE();
							int dataType = meta.readShortLE();
							meta.readShortLE();
							if (dataType == 2010) {
								int metaSubtype = meta.readShortLE();
								meta.readByte();
								switch (metaSubtype) {
								case 200:
									if (ownUin == protocol.roster.getConnectionMode()) {
										// The nickname is stored only for subtype 200 when the
										// queued uin equals the own uin from getConnectionMode.
										// Its length counts a terminator, so length - 1 bytes are
										// read and one byte is skipped.
										String nickname = meta.readString(meta.readShortLE() - 1);
										meta.skip(1);
										protocol.roster.setNickname(nickname);
									}
									break;
								default:
									break;
								}
							}
							break;
						}
						case 4: {
							// Each offline message arrives as data type 65. The request is
							// re-queued after each one so the next reply with the same id still
							// finds it; any other data type leaves it dequeued and ends the
							// series.
							SnacKeepAlive offlineRequest = (SnacKeepAlive) request;
							packet.skip(10);
							int dataType = packet.readShortLE();
							packet.skip(2);
							switch (dataType) {
							case 65: {
								int senderUin = packet.readIntLE();
								long sentAt = packet.readTimestampLE();
								packet.skip(2);
								// Messages from uin 1004 are skipped here. deliverMessage also
								// drops that sender.
								if (senderUin != 1004) {
									String message = packet.readSizedText();
									if (message != null && message.length() > 0) {
										protocol.deliverMessage(String.valueOf(senderUin), message, sentAt, -1L);
									}
								}
								protocol.pendingRequests.add(offlineRequest);
								break;
							}
							default:
								break;
							}
							break;
						}
						case 6: {
							// Width 6 handles the lookup behind a pending add. The display name is
							// the name saved in the request if non-empty, else the found nickname
							// if non-empty, else the request text. The authorization byte after
							// three skipped strings picks withAuth.
							SnacNull nameRequest = (SnacNull) request;
							packet.skip(16);
							if (packet.readByte() == 10) {
								String nickname = packet.readString(packet.readShortLE());
								String savedName = nameRequest.getName();
								String displayName = savedName != null && savedName.length() != 0 ? savedName
										: nickname.length() <= 0 ? nameRequest.getText() : nickname;
								packet.skip(packet.readShortLE());
								packet.skip(packet.readShortLE());
								packet.skip(packet.readShortLE());
								boolean withAuth = packet.readByte() == 1;
								protocol.addContactRequest(nameRequest.getText(), nameRequest.getOwner(), displayName,
										withAuth);
							}
							break;
						}
						case 8: {
							SnacUserInfo userInfo = (SnacUserInfo) request;
							TlvList tlvs = new TlvList();
							tlvs.readAll(packet);
							DataBuffer meta = tlvs.findById(1).getData();
							meta.readShortLE();
							meta.readIntLE();
							int dataType = meta.readShortLE();
							meta.readShortLE();
							if (dataType == 2010) {
								int metaSubtype = meta.readShortLE();
								if (meta.readByte() == 10) {
									switch (metaSubtype) {
									case 200: {
										String nickname = meta.readSizedText();
										String firstName = meta.readSizedText();
										String lastName = meta.readSizedText();
										String email = meta.readSizedText();
										meta.skip(meta.readShortLE());
										meta.skip(meta.readShortLE());
										meta.skip(meta.readShortLE());
										meta.skip(meta.readShortLE());
										meta.skip(meta.readShortLE());
										meta.skip(meta.readShortLE());
										meta.skip(meta.readShortLE());
										meta.skip(3);
										userInfo.setDetails(nickname, firstName, lastName, email, meta.readByte() == 0);
										// Bit 0 of the SNAC flags means more replies follow. In
										// that case the request is re-queued to catch them;
										// otherwise the gathered details go to showAuthRequest.
										if ((flags & 1) == 0) {
											protocol.showAuthRequest(userInfo);
											break;
										}
										protocol.pendingRequests.add(userInfo);
										break;
									}
									case 210:
									case 230:
									case 235:
									case 240:
									case 250:
									case 270:
										if ((flags & 1) == 0) {
											protocol.showAuthRequest(userInfo);
											break;
										}
										protocol.pendingRequests.add(userInfo);
										break;
									case 220: {
										// Subtype 220 reads age, gender, a skipped string, then a
										// LE short and two bytes. All of these are passed as-is to
										// setBirthdate.
										int age = meta.readShortLE();
										int gender = meta.readByte();
										meta.skip(meta.readShortLE());
										userInfo.setBirthdate(age, gender, meta.readShortLE(), meta.readByte(),
												meta.readByte());
										if ((flags & 1) == 0) {
											protocol.showAuthRequest(userInfo);
											break;
										}
										protocol.pendingRequests.add(userInfo);
										break;
									}
									default:
										break;
									}
									break;
								}
								// Reached when the result byte is not 10, meaning no details came
								// back. For subtypes that fall through the switch, this line is
								// not reached.
								IcqAccount.notifyUserRemoved(userInfo);
							}
							break;
						}
						case 9: {
							// Width 9 sets a requested nickname on the contact stored in the
							// request, and only a non-empty nickname is applied.
							SnacGroupRequest nicknameRequest = (SnacGroupRequest) request;
							packet.skip(16);
							if (packet.readByte() == 10) {
								String nickname = packet.readSizedText();
								if (nickname != null && nickname.length() > 0) {
									nicknameRequest.getGroup().setNickname(nickname);
									AgentRuntime.imService.notifyAccountListChanged();
								}
							}
							break;
						}
						default:
							break;
						}
					}
					break;
				}
				default:
					break;
				}
				break;
			case 23:
				switch (subtype) {
				case 3: {
					// 23/3 is the login reply. TLV 8 signals an error, failing the connection with
					// its code. Otherwise TLV 5 gives the next server as host:port and TLV 6 the
					// cookie for it.
					TlvList tlvs = new TlvList();
					tlvs.readAll(packet);
					Tlv loginTlv = tlvs.findById(1);
					loginTlv.getData().readString(loginTlv.getLength());
					Tlv errorTlv = tlvs.findById(8);
					if (errorTlv != null) {
						int errorCode = errorTlv.getData().readShort();
						Tlv urlTlv = tlvs.findById(4);
						if (urlTlv != null) {
							urlTlv.getData().readString(urlTlv.getLength());
						}
						protocol.failConnection(errorCode, -1);
						break;
					}
					Tlv serverTlv = tlvs.findById(5);
					String serverAddress = serverTlv.getData().readString(serverTlv.getLength());
					Tlv cookieTlv = tlvs.findById(6);
					DataBuffer cookieData = cookieTlv.getData();
					byte[] cookieBytes = new byte[cookieTlv.getLength()];
					cookieData.readFully(cookieBytes);
					// connectServer opens the second connection and moves to state 6. The cookie
					// is sent in that connection's hello.
					protocol.connectServer(serverAddress, cookieBytes);
					break;
				}
				case 7:
					// 23/7 is honoured only in state 4, right after the key request. Out-of-order
					// copies are ignored.
					if (protocol.state == 4) {
						protocol.cookie = packet.readString(packet.readShort());
						DataBuffer body = new DataBuffer();
						DataBuffer tlv = new DataBuffer();
						tlv.writeUtf8(protocol.roster.getLogin());
						body.writeTlv(1, tlv);
						tlv.reset();
						tlv.writeUtf8(new StringBuffer("Pocket Messenger Client").toString());
						body.writeTlv(3, tlv);
						tlv.reset();
						// The hash covers the key, at most the first 8 characters of
						// getStatusText, then a fixed suffix. For example, with key "k" and text
						// "abcdefghij", MD5 runs over "k" + "abcdefgh" + suffix.
						StringBuffer hashInput = new StringBuffer(protocol.cookie);
						String accountPassword = protocol.roster.getStatusText();
						tlv.writeBytes(Md5.digest(hashInput
								.append(accountPassword.length() > 8 ? accountPassword.substring(0, 8) : accountPassword)
								.append("AOL Instant Messenger (SM)").toString()));
						body.writeTlv(37, tlv);
						tlv.reset();
						// TLVs 22, 23, 24, 25, 26 and 20 carry fixed numbers sent unchanged on
						// every login.
						tlv.writeShort(266);
						body.writeTlv(22, tlv);
						tlv.reset();
						tlv.writeShort(33);
						body.writeTlv(23, tlv);
						tlv.reset();
						tlv.writeShort(0);
						body.writeTlv(24, tlv);
						tlv.reset();
						tlv.writeShort(0);
						body.writeTlv(25, tlv);
						tlv.reset();
						tlv.writeShort(1000);
						body.writeTlv(26, tlv);
						tlv.reset();
						tlv.writeInt(20300);
						body.writeTlv(20, tlv);
						tlv.reset();
						protocol.buildPacket(2, buildSnac(23, 2, ++protocol.requestId, body)).sendTo(protocol.connection);
						// State 5 waits for the 23/3 reply that names the next server.
						protocol.state = 5;
					}
					break;
				default:
					break;
				}
				break;
			case 37:
				switch (subtype) {
				case 3:
					// 37/3 answers a directory search made by buildSearchRequest, matched by
					// snacId in applyContactInfo.
					protocol.applyContactInfo(snacId, packet);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		}
		case 4: {
			// Channel 4 announces the server closing the session. TLV 9 gives the reason, or -1
			// when absent.
			TlvList tlvs = new TlvList();
			tlvs.readAll(packet);
			Tlv errorTlv = tlvs.findById(9);
			int reason = errorTlv != null ? errorTlv.getData().readShort() : -1;
			protocol.roster.disconnectWithReason(reason);
			break;
		}
		default:
			break;
		}
	}

	static void redirect(IcqProtocol protocol, String host, byte[] authBytes) throws IOException {
		protocol.connectServer(host, authBytes);
	}

	/**
	 * The network change is always forwarded first. On regain, the account count of type 1 chooses
	 * between the two notices, and the roster restores its state.
	 */
	static void onNetworkChanged(IcqProtocol protocol, boolean available) {
		AgentRuntime.imService.onConnectionChanged(available);
		if (available) {
			if (AgentRuntime.imService.countAccountsOfType(1) > 0) {
				AgentRuntime.imService.notifyAuthRequest();
			} else {
				AgentRuntime.imService.notifyAuthDenied();
			}
			protocol.roster.restoreState();
		}
	}

	/**
	 * closeSession and abortSession both clear ready and differ only in which roster callback they
	 * invoke.
	 */
	static void closeSession(IcqProtocol protocol) {
		protocol.ready = false;
		protocol.roster.refreshOrResume();
	}

	static void abortSession(IcqProtocol protocol) {
		protocol.ready = false;
		protocol.roster.onConnectionFailed();
	}

	static void beginConnect(IcqProtocol protocol) {
		// Moves from state 3 to 2 only. From any other state the call does nothing, so the
		// channel-1 hello is later handled as the first connection.
		if (protocol.state == 3) {
			protocol.roster.refreshStatus();
			protocol.state = 2;
		}
	}

	static void resetSequence(IcqProtocol protocol) {
		protocol.sequenceNumber = 1291;
	}

	static void markLoggingIn(IcqProtocol protocol) {
		protocol.state = 3;
	}

	/**
	 * Starts idle in state 1 with an empty request queue. There is no connection until login runs.
	 */
	public IcqProtocol(IcqAccount roster) {
		this.roster = roster;
		this.pendingRequests = new PacketQueue();
		this.hashIndex = new CapabilityMap(AgentRuntime.appContext);
		this.smileyParser = new SmileyTranslator();
		this.state = 1;
	}

	final void sendReadyNotification() {
		// Acts once per ready period, with ready cleared before the visibility update. Calls while
		// ready is false do nothing.
		if (this.ready) {
			this.ready = false;
			this.roster.updateVisibility();
			AgentRuntime.imService.notifyEvent(43, 0, 0, null);
		}
	}

	/**
	 * kind is the SNAC id of a 37/3 reply. The request queued by addContact or requestNickname
	 * under that id is dequeued, and its width picks which name to search the results for.
	 */
	private void applyContactInfo(int kind, DataBuffer input) throws IOException {
		SnacPacket packet = pendingRequests.removeById(kind);
		if (packet != null) {
			String contactName = null;
			if (packet.getWidth() == 9) {
				contactName = ((SnacGroupRequest) packet).getGroup().getId();
			} else if (packet.getWidth() == 8) {
				contactName = ((SnacUserInfo) packet).getName();
			} else if (packet.getWidth() == 6) {
				contactName = ((SnacNull) packet).getText();
			}
			String statusLabel = "";
			// The result header is an int, a short-length string, two ints, then the entry count.
			// Each entry is a name, two ints, and TLVs read by readCount, followed by an int that,
			// when positive, announces one more block.
			input.readInt();
			input.readString(input.readShort());
			input.readInt();
			input.readInt();
			int entryCount = input.readInt();
			String ownerText = "";
			String nickValue = null;
			for (int index = 0; index < entryCount; index++) {
				String entryName = input.readString(input.readShort());
				input.readInt();
				input.readInt();
				int entryLength = input.readShort();
				TlvList entryTlvs = new TlvList();
				entryTlvs.readCount(input, entryLength);
				// Only the entry whose name equals the requested one is read. TLV 2059 gives the
				// nickname, falling back to the entry name with any "@uin.icq" suffix stripped;
				// TLVs 102 and 103 supply two further strings.
				if (entryName.equals(contactName)) {
					Tlv nickTlv = entryTlvs.findById(2059);
					if (nickTlv != null) {
						nickValue = nickTlv.getData().readString(nickTlv.getLength());
					}
					if (nickValue == null || nickValue.length() == 0) {
						if (entryName.contains("@uin.icq")) {
							nickValue = MiscUtils.stripIcqSuffix(entryName);
						} else {
							nickValue = entryName;
						}
					}
					Tlv ownerTlv = entryTlvs.findById(102);
					if (ownerTlv != null) {
						ownerText = ownerTlv.getData().readString(ownerTlv.getLength());
					}
					Tlv labelTlv = entryTlvs.findById(103);
					if (labelTlv != null) {
						statusLabel = labelTlv.getData().readString(labelTlv.getLength());
					}
				}
				// The trailing block is parsed and discarded only so the next entry starts at the
				// right byte.
				if (input.readInt() > 0) {
					int extraLength = input.readShort();
					new TlvList().readCount(input, extraLength);
				}
			}
			// The nickname is applied by request width: 9 names the contact, 8 fills the user
			// details, 6 adds the contact with authorization. When no entry matched, the stripped
			// request name stands in.
			if (packet.getWidth() == 9) {
				SnacGroupRequest groupRequest = (SnacGroupRequest) packet;
				String nameValue = nickValue == null ? MiscUtils.stripIcqSuffix(groupRequest.getGroup().getId())
						: nickValue;
				groupRequest.getGroup().setNickname(nameValue);
				AgentRuntime.imService.notifyAccountListChanged();
			} else if (packet.getWidth() == 8) {
				SnacUserInfo userInfo = (SnacUserInfo) packet;
				userInfo.setDetails(nickValue == null ? MiscUtils.stripIcqSuffix(userInfo.getName()) : nickValue,
						ownerText, statusLabel, userInfo.getName(), false);
				IcqAccount.notifyUserInfo(userInfo);
			} else if (packet.getWidth() == 6) {
				SnacNull nullPacket = (SnacNull) packet;
				// For width 6 a saved name wins over the found nickname, unless the saved name
				// already contains the stripped uin text.
				if (nickValue == null) {
					nickValue = MiscUtils.stripIcqSuffix(nullPacket.getText());
				} else if (nullPacket.getName() != null
						&& !nullPacket.getName().contains(MiscUtils.stripIcqSuffix(nullPacket.getText()))) {
					nickValue = nullPacket.getName();
				}
				addContactRequest(nullPacket.getText(), nullPacket.getOwner(), nickValue, true);
			}
		}
	}

	private void handleServiceList(DataBuffer input) throws IOException {
		// The 1/3 body is a list of 2-byte family numbers, so 22 bytes give 11 families.
		int count = input.available() / 2;
		this.supportedServices = new int[count];
		for (int index = 0; index < count; index++) {
			this.supportedServices[index] = input.readShort();
		}
		DataBuffer caps = new DataBuffer();
		// Versions are requested in this fixed order: 4 for families 1 and 19, and 1 for the rest.
		// A family the server did not list is omitted, and a family listed twice is written twice.
		appendSupported(this.supportedServices, caps, 1, 4);
		appendSupported(this.supportedServices, caps, 19, 4);
		appendSupported(this.supportedServices, caps, 2, 1);
		appendSupported(this.supportedServices, caps, 3, 1);
		appendSupported(this.supportedServices, caps, 21, 1);
		appendSupported(this.supportedServices, caps, 4, 1);
		appendSupported(this.supportedServices, caps, 9, 1);
		appendSupported(this.supportedServices, caps, 16, 1);
		appendSupported(this.supportedServices, caps, 11, 1);
		appendSupported(this.supportedServices, caps, 10, 1);
		appendSupported(this.supportedServices, caps, 8, 1);
		buildPacket(2, buildSnac(1, 23, ++this.requestId, caps)).sendTo(this.connection);
		// The pending lists are emptied before 19/4 asks for the roster, so the 19/6 replies build
		// a fresh list.
		this.pendingContacts.clear();
		this.pendingGroups.clear();
		buildPacket(2, buildSnac(19, 4, ++this.requestId, null)).sendTo(this.connection);
	}

	final void sendCapabilityRequest() {
		IcqAccount.clearNotification();
	}

	private void setStatus(int statusCode) {
		this.roster.notifyEvent(statusCode);
	}

	private void deliverMessage(String uin, String text, long time, long msgId) {
		// Messages from "1004" are dropped. All others go to the roster with their time and
		// cookie.
		if (!"1004".equals(uin)) {
			this.roster.receiveMessage(uin, text, time, msgId);
		}
	}

	/**
	 * Handles kinds 1 and 3 of a peer proposal from a contact in the roster. Kind 1 builds a new
	 * active DirectConnection from TLV 10001 and returns early without it; kind 3 reuses the
	 * current one.
	 */
	private void handleConnectionRequest(int kind, long sessionId, String uin, TlvList tlvs) throws IOException {
		IcqContact contact = this.roster.findContact(uin);
		if (contact != null) {
			if (kind == 1) {
				String charset = "utf-8";
				Tlv charsetTlv = tlvs.findById(10002);
				if (charsetTlv != null) {
					charset = charsetTlv.getData().readString(charsetTlv.getLength());
				}
				Tlv infoTlv = tlvs.findById(10001);
				if (infoTlv != null) {
					DataBuffer infoBuf = infoTlv.getData();
					boolean flagOk = infoBuf.readShort() == 2;
					int infoType = infoBuf.readShort();
					int infoPort = infoBuf.readInt();
					String infoText = null;
					if (infoType == 1) {
						int textLength = infoBuf.available() - 1;
						if (charset != null) {
							if (charset.contains("utf-8")) {
								infoText = infoBuf.readString(textLength);
							} else {
								infoText = infoBuf.readString(textLength);
							}
						} else {
							infoText = infoBuf.readString(textLength);
						}
					}
					this.activeDirectConnection = new DirectConnection(this.roster, this, contact, sessionId, flagOk,
							infoType, infoPort, infoText);
				} else {
					return;
				}
			}
			// TLV 2 must be present for either kind. It becomes a dotted IPv4 host, the same way
			// as in handlePacket.
			int address = tlvs.findById(2).getData().readInt();
			StringBuffer hostBuffer = new StringBuffer().append(address >> 24 & 0xff).append('.')
					.append(address >> 16 & 0xff).append('.').append(address >> 8 & 0xff).append('.')
					.append(address & 0xff);
			Tlv portTlv = tlvs.findById(5);
			// Without TLV 5 the port falls back to 443.
			int port = portTlv != null ? portTlv.getData().readShort() : 443;
			if (this.activeDirectConnection != null) {
				this.activeDirectConnection.setEndpoint(hostBuffer.toString(), port);
			}
			// Kind 1 hands the connection to the roster through finishDirectConnection. Kind 3
			// connects at once.
			if (kind == 1 && this.activeDirectConnection != null) {
				this.roster.finishDirectConnection(this.activeDirectConnection);
			} else if (this.activeDirectConnection != null) {
				this.activeDirectConnection.connect();
			}
		}
	}

	/**
	 * 3/11 carries a buddy's presence: a uin, a skipped short and a TLV count. Only contacts
	 * already in the roster are updated, and any arrival clears their unauthorized flag.
	 */
	private void handleBuddyStatus(DataBuffer input) throws IOException {
		String uin = input.readString(input.readByte());
		input.readShort();
		int tlvCount = input.readShort();
		IcqContact contact = this.roster.findContact(uin);
		int flagsA = 0;
		int flagsB = 0;
		int flagsC = 0;
		int flagsD = 0;
		if (contact != null) {
			if (contact.isUnauthorized()) {
				contact.setUnauthorized(false);
			}
			TlvList tlvs = new TlvList();
			tlvs.readCount(input, tlvCount);
			Tlv statusTlv = tlvs.findById(6);
			if (statusTlv != null) {
				// Only the low 16 bits of TLV 6 count. Exact values are tested first because they
				// would match the bit tests wrongly: 19 (0x13) would map to 1 via bit 1 but maps
				// to 2, 5 to 4 not 1, and 17 to 16 not 1. After that, bits 1, 2, 16, 4 and 256 are
				// tried in that order.
				int statusValue = statusTlv.getData().readInt() & 0xffff;
				int oldPosition = contact.getPosition();
				int newPosition;
				if (statusValue == 0) {
					newPosition = 0;
				} else if (statusValue == 19) {
					newPosition = 2;
				} else if (statusValue == 5) {
					newPosition = 4;
				} else if (statusValue == 17) {
					newPosition = 16;
				} else if ((statusValue & 1) == 1) {
					newPosition = 1;
				} else if ((statusValue & 2) == 2) {
					newPosition = 2;
				} else if ((statusValue & 0x10) == 16) {
					newPosition = 16;
				} else if ((statusValue & 4) == 4) {
					newPosition = 4;
				} else if ((statusValue & 0x100) == 256) {
					newPosition = 256;
				} else {
					newPosition = 0;
				}
				contact.setPosition(newPosition);
				IcqAccount.updateContactState(contact, oldPosition, newPosition);
			} else if (tlvs.findById(39) != null) {
				int oldPosition = contact.getPosition();
				contact.setPosition(1);
				IcqAccount.updateContactState(contact, oldPosition, 1);
			} else {
				int oldPosition = contact.getPosition();
				contact.setPosition(0);
				IcqAccount.updateContactState(contact, oldPosition, 0);
			}
			Vector vector = new Vector();
			Tlv listTlv = tlvs.findById(13);
			if (listTlv != null) {
				DataBuffer listBuf = listTlv.getData();
				byte[] freeForChatCap = MiscUtils.getKeyOne();
				byte[] evilCap = MiscUtils.getKeyTwo();
				byte[] depressionCap = MiscUtils.getKeyThree();
				byte[] atHomeCap = MiscUtils.getKeyFour();
				byte[] atWorkCap = MiscUtils.getKeyFive();
				byte[] lunchCap = MiscUtils.getKeySix();
				int idx = -1;
				// The status code is reset before scanning. It is set again only if findIconId
				// returns a positive id; the first entry that yields a non-negative id ends the
				// search.
				contact.setStatusCode(-1);
				int oldPos = contact.getPosition();
				while (listBuf.available() > 0) {
					byte[] capEntry = new byte[16];
					listBuf.readFully(capEntry);
					vector.addElement(capEntry);
					if (idx < 0) {
						idx = this.hashIndex.findIconId(capEntry);
					}
					// oldPos is read after the presence update above. The six key capabilities
					// therefore change the position only for position 0, and for position 1 only
					// the sixth key applies, giving 8193.
					if (oldPos == 0) {
						if (MiscUtils.bytesEqual(freeForChatCap, capEntry)) {
							int prev = contact.getPosition();
							contact.setPosition(32);
							IcqAccount.updateContactState(contact, prev, 32);
						} else if (MiscUtils.bytesEqual(evilCap, capEntry)) {
							int prev = contact.getPosition();
							contact.setPosition(12288);
							IcqAccount.updateContactState(contact, prev, 12288);
						} else if (MiscUtils.bytesEqual(depressionCap, capEntry)) {
							int prev = contact.getPosition();
							contact.setPosition(16384);
							IcqAccount.updateContactState(contact, prev, 16384);
						} else if (MiscUtils.bytesEqual(atHomeCap, capEntry)) {
							int prev = contact.getPosition();
							contact.setPosition(20480);
							IcqAccount.updateContactState(contact, prev, 20480);
						} else if (MiscUtils.bytesEqual(atWorkCap, capEntry)) {
							int prev = contact.getPosition();
							contact.setPosition(24576);
							IcqAccount.updateContactState(contact, prev, 24576);
						} else if (MiscUtils.bytesEqual(lunchCap, capEntry)) {
							int prev = contact.getPosition();
							contact.setPosition(8193);
							IcqAccount.updateContactState(contact, prev, 8193);
						}
					} else if (oldPos == 1 && MiscUtils.bytesEqual(lunchCap, capEntry)) {
						int prev = contact.getPosition();
						contact.setPosition(8193);
						IcqAccount.updateContactState(contact, prev, 8193);
					}
				}
				if (idx > 0) {
					contact.setStatusCode(idx);
				}
			}
			Tlv extTlv = tlvs.findById(25);
			if (extTlv != null) {
				// TLV 25 lists 2-byte short capabilities. Each one whose first byte is 19 is
				// widened to 16 bytes by copying the fixed prefix and overwriting bytes 2 and 3
				// with the pair; others are dropped.
				byte[] prefix = MiscUtils.fromHex("094600004C7F11D18222444553540000");
				DataBuffer extBuf = extTlv.getData();
				byte[] typeBuf = new byte[2];
				while (extBuf.available() > 0) {
					extBuf.readFully(typeBuf);
					if (typeBuf[0] == 19) {
						byte[] merged = new byte[16];
						System.arraycopy(prefix, 0, merged, 0, 16);
						System.arraycopy(typeBuf, 0, merged, 2, 2);
						vector.addElement(merged);
					}
				}
			}
			Tlv infoTlv = tlvs.findById(12);
			if (infoTlv != null) {
				DataBuffer infoBuf = infoTlv.getData();
				// TLV 12 layout: after 9 skipped bytes comes a short, then 12 more skipped bytes,
				// then three ints. All four numbers go to sendToContact with the capability list.
				infoBuf.skip(9);
				flagsD = infoBuf.readShort();
				infoBuf.skip(12);
				flagsA = infoBuf.readInt();
				flagsB = infoBuf.readInt();
				flagsC = infoBuf.readInt();
			}
			AgentRuntime.imService.getIcqService().sendToContact(contact, vector, flagsA, flagsB, flagsC, flagsD);
			Tlv tlv29 = tlvs.findById(29);
			if (tlv29 != null) {
				DataBuffer textBuf = tlv29.getData();
				try {
					// TLV 29 holds entries of a type short, a flag byte and a length byte. Type 2
					// of length at least 4 carries a short-length status message and may carry one
					// extra block; a shorter type 2 clears the message. Read errors end the scan
					// silently.
					while (textBuf.available() >= 4) {
						int textType = textBuf.readShort();
						textBuf.readByte();
						int textLength = textBuf.readByte();
						if (textType == 2) {
							if (textLength >= 4) {
								contact.setStatusMessage(textBuf.readString(textBuf.readShort()));
								if (textBuf.readShort() == 1) {
									textBuf.skip(2);
									textBuf.skip(textBuf.readShort());
								}
							} else {
								contact.setStatusMessage((String) null);
							}
						}
					}
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * 19/6 delivers the roster, possibly across several packets. Bit 0 of the SNAC flags means
	 * more follow, so sendFlag is 1 only on the last packet, which also carries a trailing int.
	 */
	private void handleContactList(int flags, DataBuffer input) throws IOException {
		input.readByte();
		int entryCount = input.readShort();
		int sendFlag = (flags & 1) == 0 ? 1 : 0;
		ArrayList entries = new ArrayList();
		ArrayList newContacts = new ArrayList();
		ArrayList newGroups = new ArrayList();
		// All records are parsed before any is interpreted. A record's payload is then read
		// separately, so a bad TLV cannot shift the record boundaries.
		for (int index = 0; index < entryCount; index++) {
			entries.add(new NamedRecord(input));
		}
		for (int index = 0; index < entryCount; index++) {
			NamedRecord entry = (NamedRecord) entries.get(index);
			String entryName = entry.getName();
			int entryGroup = entry.getType();
			int entryType = entry.getVersion();
			TlvList entryTlvs = new TlvList();
			entryTlvs.readAll(entry.getPayload());
			int entryKind = entry.getFlags();
			switch (entryKind) {
			case 0: {
				Tlv nickTlv = entryTlvs.findById(305);
				String displayName;
				if (nickTlv != null) {
					DataBuffer nickBuf = nickTlv.getData();
					try {
						displayName = nickBuf.readString(nickTlv.getLength());
					} catch (Throwable ignored) {
						Log.w("ICQProtocol", "Bad nickname for:" + entryName);
						displayName = entryName;
					}
				} else {
					displayName = entryName;
				}
				boolean unauthorized = entryTlvs.findById(102) != null;
				IcqContact newContact = new IcqContact(entryName, this.roster, entryType, entryGroup, false);
				newContact.setNickname(displayName);
				newContact.setUnauthorized(unauthorized);
				newContacts.add(newContact);
				break;
			}

			case 1: {
				// The group with id 0 and no name gets the localized "other" name.
				if (entryGroup == 0 && (entryName == null || entryName != null && entryName.length() == 0)) {
					entryName = AgentRuntime.appContext.getString(R.string.icq_protocol_group_name_other);
				}
				newGroups.add(new IcqGroup(entryName, this.roster, entryGroup));
				break;
			}

			case 2:
			case 3:
			case 14:
				this.roster.addEntry(new ProtocolAddress(entryName, entryType, entryKind));
				break;

			case 4:
				// A kind-4 record with TLV 202 stores its item id as the session flags.
				// sendPresence later writes that value back.
				if (entryTlvs.findById(202) != null) {
					this.roster.setSessionFlags(entryType);
				}
				break;

			default:
				break;
			}
		}
		// Each packet's items are added to the pending lists, so the final packet sees the whole
		// roster.
		this.pendingContacts.addAll(newContacts);
		this.pendingGroups.addAll(newGroups);
		if (sendFlag != 0) {
			input.readInt();
			// The final packet always produces a group 0, created if missing and moved to the
			// front. A temporary group with id -1 is appended, and a contact whose group id
			// matches no group falls back to group 0.
			ContactItem defaultGroup = ContactItem.findById(this.pendingGroups, 0);
			if (defaultGroup == null) {
				IcqGroup otherGroup = new IcqGroup(
						AgentRuntime.appContext.getString(R.string.icq_protocol_group_name_other), this.roster, 0);
				this.pendingGroups.add(otherGroup);
				defaultGroup = otherGroup;
			}
			this.pendingGroups.remove(defaultGroup);
			this.pendingGroups.add(0, defaultGroup);
			this.pendingGroups.add(new IcqGroup(AgentRuntime.appContext.getString(R.string.icq_protocol_group_name_temp),
					this.roster, -1));
			for (Contact contact : (ArrayList<Contact>) this.pendingContacts) {
				contact.menuItem = ContactItem.findById(this.pendingGroups, ((IcqContact) contact).getGroupId());
				if (contact.menuItem == null) {
					contact.menuItem = defaultGroup;
				}
			}
			this.roster.onContactsLoaded(this.pendingContacts, this.pendingGroups);
			this.pendingContacts.clear();
			this.pendingGroups.clear();
			// Once the roster is handed over, this packet sends in order: 19/7, the status 1/30
			// with its SnacCode queued, presence 19/9, and the 1/2 family list.
			sendReadyNotification();
			buildPacket(2, buildSnac(19, 7, ++this.requestId, null)).sendTo(this.connection);
			DataBuffer rosterBuf = new DataBuffer();
			DataBuffer rosterBuf2 = new DataBuffer();
			// The high bit 0x10000000 is combined with the status flags in the low 16 bits, the
			// same way as buildOwnStatusPacket.
			rosterBuf2.writeInt(0x10000000 | IcqAccount.unsignedShort(statusToFlags(this.roster.getStatus())));
			rosterBuf.writeTlv(6, rosterBuf2);
			rosterBuf2.reset();
			rosterBuf.writeBytes(
					MiscUtils.fromHex("000C0025C0A800010000ABCD0000080000000000000050000000030000000000000000000000000000"));
			DataBuffer rosterPacket = buildSnac(1, 30, ++this.requestId, rosterBuf);
			this.pendingRequests.add(new SnacCode(this.requestId, this.roster.getStatus()));
			buildPacket(2, rosterPacket).sendTo(this.connection);
			sendPresence();
			DataBuffer featureBuf = new DataBuffer();
			featureBuf
					.writeBytes(
							MiscUtils
									.fromHex("00010004011008e400130004011008e400020001011008e400030001011008e400150001011008e4"
											+ "00040001011008e400060001011008e400090001011008e4000a0001011008e4000b0001011008e4"));
			buildPacket(2, buildSnac(1, 2, ++this.requestId, featureBuf)).sendTo(this.connection);
			// Each timer is removed before it is posted again, so repeated roster loads never
			// leave two copies queued.
			this.heartbeatHandler.removeCallbacks(this.heartbeatTask);
			this.heartbeatHandler.postDelayed(this.heartbeatTask, 90000L);
			// State 8 is what isConnected and sendTextMessage check. The pending roster command
			// runs only after it is set.
			this.state = 8;
			this.roster.runPendingCommand();
			this.syncHandler.removeCallbacks(this.syncTask);
			this.syncHandler.postDelayed(this.syncTask, 300000L);
		}
	}

	/**
	 * Maps roster status codes to presence flag bits. Codes not listed give 0, and code 1 gives
	 * -1, which unsignedShort narrows before it is sent.
	 */
	private static int statusToFlags(int statusCode) {
		int flags = 0;
		switch (statusCode) {
		case 1:
			flags = -1;
			break;
		case 3:
			flags = 1;
			break;
		case 4:
			flags = 256;
			break;
		case 6:
			flags = 2;
			break;
		case 9:
			flags = 4;
			break;
		case 10:
			flags = 16;
			break;
		default:
			break;
		}
		return flags;
	}

	public final void setStatusText(String text) {
		// The text goes into TLV 29 as sized UTF-8 followed by two shorts, 9 and 0. A SnacCode
		// with the current status code is queued for the 1/30 answer.
		DataBuffer body = new DataBuffer();
		DataBuffer textBuf = new DataBuffer();
		textBuf.writeSizedUtf8(text);
		textBuf.writeShort(9);
		textBuf.writeShort(0);
		body.writeTlv(29, textBuf);
		DataBuffer snac = buildSnac(1, 30, ++this.requestId, body);
		this.pendingRequests.add(new SnacCode(this.requestId, this.roster.getStatusCode()));
		buildPacket(2, snac).sendTo(this.connection);
	}

	public final void requestStatusList() {
		DataBuffer body = new DataBuffer();
		// Sends 2/4 holding an empty TLV 4.
		body.writeTlv(4, new DataBuffer());
		buildPacket(2, buildSnac(2, 4, ++this.requestId, body)).sendTo(this.connection);
	}

	public final void sendClientInfo() {
		DataBuffer body = new DataBuffer();
		DataBuffer capBuf = new DataBuffer();
		// The three fixed capabilities come first, then the optional clientCaps, a 16-byte version
		// block, and the extended-status capability when the status info code is non-negative.
		capBuf.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_typing_notification)));
		capBuf.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_utf8)));
		capBuf.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
		if (this.clientCaps != null) {
			capBuf.writeBytes(this.clientCaps);
		}
		String versionString = AgentRuntime.appContext.getString(R.string.app_version);
		// app_version must contain " (build"; the text before it forms "aa@mr<version>.<code>".
		// This is copied into a zero-filled 16-byte block.
		String shortVersion = versionString.substring(0, versionString.indexOf(" (build"));
		byte[] versionBytes = new StringBuffer("aa@mr").append(shortVersion).append(".")
				.append(AgentRuntime.imService.getAppVersionCode()).toString().getBytes();
		byte[] versionBlock = new byte[16];
		System.arraycopy(versionBytes, 0, versionBlock, 0, versionBytes.length);
		capBuf.writeBytes(versionBlock);
		int extIndex = this.roster.getStatusInfo().code;
		if (extIndex >= 0) {
			String extName = AgentRuntime.imService.getIcqService().getExtStatusCap(extIndex);
			if (extName != null) {
				capBuf.writeBytes(MiscUtils.fromHex(extName));
			}
		}
		body.writeTlv(5, capBuf);
		buildPacket(2, buildSnac(2, 4, ++this.requestId, body)).sendTo(this.connection);
	}

	private void sendPresence() {
		// Updates item 0 with the session flags as item id and type 4. Its 5 data bytes are TLV
		// 202 with a 2-byte type, a 2-byte length of 1 and the one phase byte.
		DataBuffer body = new DataBuffer();
		body.writeInt(0);
		body.writeShort(this.roster.getSessionFlags());
		body.writeShort(4);
		body.writeShort(5);
		body.writeShort(202);
		body.writeShort(1);
		body.writeByte(this.roster.getPhase());
		buildPacket(2, buildSnac(19, 9, ++this.requestId, body)).sendTo(this.connection);
	}

	public final void sendOwnStatus() {
		buildOwnStatusPacket().sendTo(this.connection);
	}

	public final int sendVisibilityRequest(IcqContact contact, boolean flag, int value1, int value2) {
		// Sends 19/8 when flag is true and 19/10 otherwise, using the given numbers as group and
		// item id. It returns the request id so the caller can match the 19/14 ack.
		DataBuffer body = new DataBuffer();
		String name = contact.getId();
		body.writeShort(name.length());
		body.writeUtf8(name);
		body.writeShort(0);
		body.writeShort(value2);
		body.writeShort(value1);
		body.writeShort(0);
		buildPacket(2, buildSnac(19, flag ? 8 : 10, ++this.requestId, body)).sendTo(this.connection);
		return this.requestId;
	}

	public final void requestContactStatus(IcqContact contact, boolean flag1, boolean flag2, boolean flag3) {
		// The task is stored under the current requestId without incrementing it, then run once
		// with 0. Later 19/14 acks with that id reach its run method with the result code.
		FileTransferTask task = new FileTransferTask(this.requestId, this, contact, flag1, flag2, flag3);
		this.pendingRequests.add(task);
		task.run(0);
	}

	public final void sendKeepAlive() {
		// Channel 5 with an empty body.
		buildPacket(5, null).sendTo(this.connection);
	}

	private int addContactRequest(String uin, IcqGroup group, String name, boolean withAuth) {
		// The item id comes from generateUniqueId and is also returned. Type 0 marks a contact
		// record, and the extra TLVs are an empty 102 when authorization is wanted, 347 with one
		// byte 32, and 305 with the name.
		int flagsValue = this.roster.generateUniqueId();
		DataBuffer body = new DataBuffer();
		DataBuffer tlvs = new DataBuffer();
		body.writeShort(uin.length());
		body.writeUtf8(uin);
		body.writeShort(group.getItemId());
		body.writeShort(flagsValue);
		body.writeShort(0);
		DataBuffer extras = new DataBuffer();
		if (withAuth) {
			extras.writeTlv(102, (DataBuffer) null);
		}
		tlvs.writeByte(32);
		extras.writeTlv(347, tlvs);
		tlvs.reset();
		tlvs.writeUtf8(name);
		extras.writeTlv(305, tlvs);
		tlvs.reset();
		// The data length is the size of the TLVs built so far, written before them.
		body.writeShort(extras.available());
		body.writeBuffer(extras);
		DataBuffer snac = buildSnac(19, 8, ++this.requestId, body);
		// The queued PendingContact keeps everything needed to retry or to update the group when
		// 19/14 arrives under width 5.
		this.pendingRequests.add(new PendingContact(this.requestId, uin, group, name, withAuth, flagsValue));
		buildPacket(2, snac).sendTo(this.connection);
		return flagsValue;
	}

	public final void addGroupContact(IcqGroup group, String uin, String name, String extra) {
		// Creates a group record of type 1 whose group id is a new unique id and whose item id is
		// 0, with no data. The SnacMessage queued for it is handled under width 13 in 19/14.
		int flagsValue = this.roster.generateUniqueId();
		DataBuffer body = new DataBuffer();
		DataBuffer nameBuf = new DataBuffer();
		nameBuf.writeUtf8(group.getName());
		body.writeShort(nameBuf.available());
		body.writeBuffer(nameBuf);
		body.writeShort(flagsValue);
		body.writeShort(0);
		body.writeShort(1);
		body.writeShort(0);
		DataBuffer snac = buildSnac(19, 8, ++this.requestId, body);
		SnacMessage request = new SnacMessage(this.requestId, group, flagsValue, uin, name, extra);
		this.pendingRequests.add(request);
		buildPacket(2, snac).sendTo(this.connection);
	}

	/**
	 * 19/17 and 19/18 bracket roster edits, and each returns the request id it used. The 19/14
	 * handlers for widths 10 and 11 send the closing 19/18.
	 */
	final int sendBeginSync() {
		DataBuffer body = new DataBuffer();
		buildPacket(2, buildSnac(19, 17, ++this.requestId, body)).sendTo(this.connection);
		return this.requestId;
	}

	final int sendEndSync() {
		buildPacket(2, buildSnac(19, 18, ++this.requestId, null)).sendTo(this.connection);
		return this.requestId;
	}

	private void sendAuthorizationReply(String uin, String text) {
		// 19/24 carries the uin, a short-length UTF-8 text and a zero short.
		DataBuffer body = new DataBuffer();
		body.writeByte(uin.length());
		body.writeUtf8(uin);
		DataBuffer textBuf = new DataBuffer();
		textBuf.writeUtf8(text);
		body.writeShort(textBuf.available());
		body.writeBuffer(textBuf);
		body.writeShort(0);
		buildPacket(2, buildSnac(19, 24, ++this.requestId, body)).sendTo(this.connection);
	}

	private void sendContactAdd(String uin, String name, IcqGroup group) {
		addContactRequest(uin, group, name, true);
	}

	public final void addContact(String uin, String name, IcqGroup group, String extra) {
		// A numeric uin is looked up with meta subtype 1202 and answered as 21/3. Any other id
		// goes to the directory search answered as 37/3.
		if (MiscUtils.isInteger(uin)) {
			DataBuffer body = new DataBuffer();
			DataBuffer tlvs = new DataBuffer();
			tlvs.writeShortLE(14);
			tlvs.writeIntLE(this.roster.getConnectionMode());
			tlvs.writeShortLE(2000);
			tlvs.writeShortLE(0);
			tlvs.writeShortLE(1202);
			tlvs.writeIntLE(Integer.parseInt(uin));
			body.writeTlv(1, tlvs);
			buildPacket(2, buildSnac(21, 2, ++this.requestId, body)).sendTo(this.connection);
		} else {
			buildSearchRequest(uin).sendTo(this.connection);
		}
		// Queued after the send, using the id that send just took. Both reply paths find it by
		// that SNAC id.
		this.pendingRequests.add(new SnacUserInfo(this.requestId, uin, this.roster, name, group, extra));
	}

	public final void renameContact(IcqContact contact, String name) {
		// The rename opens a 19/17 transaction. The 19/14 ack under width 11 applies or reverts
		// the name and sends 19/18.
		sendBeginSync();
		DataBuffer body = new DataBuffer();
		String uin = contact.getId();
		body.writeShort(uin.length());
		body.writeUtf8(uin);
		body.writeShort(contact.menuItem.getItemId());
		body.writeShort(contact.getItemId());
		body.writeShort(0);
		DataBuffer nameBuf = new DataBuffer();
		nameBuf.writeUtf8(name);
		// The data length counts the 4-byte TLV header written next. A 3-byte name gives 7.
		body.writeShort(nameBuf.available() + 4);
		body.writeTlv(305, nameBuf);
		nameBuf.recycle();
		buildPacket(2, buildSnac(19, 9, ++this.requestId, body)).sendTo(this.connection);
		SnacGroupNameRequest rename = new SnacGroupNameRequest(this.requestId, contact, name);
		this.pendingRequests.add(rename);
	}

	public final void removeContact(IcqContact contact) {
		// The removal opens a 19/17 transaction that the width-10 handler of 19/14 closes after
		// deleting or refreshing the contact.
		sendBeginSync();
		DataBuffer body = new DataBuffer();
		String uin = contact.getId();
		body.writeShort(uin.length());
		body.writeUtf8(uin);
		body.writeShort(contact.menuItem.getItemId());
		body.writeShort(contact.getItemId());
		body.writeShort(0);
		body.writeShort(0);
		buildPacket(2, buildSnac(19, 10, ++this.requestId, body)).sendTo(this.connection);
		SnacRequestInfo remove = new SnacRequestInfo(this.requestId, contact);
		this.pendingRequests.add(remove);
	}

	public final void allowContact(IcqContact contact) {
		// allowContact sends 4/20 with type 2 for the contact, and blockContact sends the same
		// with type 0.
		buildContactInfoRequest(contact, 2).sendTo(this.connection);
	}

	public final void blockContact(IcqContact contact) {
		buildContactInfoRequest(contact, 0).sendTo(this.connection);
	}

	public final void removeContactByUin(IcqContact contact) {
		// Sends 19/26 with the uin, a byte 1 and a zero short. removeUin sends the same for a bare
		// uin.
		buildSnacRequestInfo(contact.getId()).sendTo(this.connection);
	}

	public final void removeUin(String uin) {
		buildSnacRequestInfo(uin).sendTo(this.connection);
	}

	public final IcqMessage sendTextMessage(IcqContact contact, String text) {
		IcqMessage record = null;
		// A message is sent only in state 8; otherwise null is returned. The send time doubles as
		// the message cookie that a later 4/11 or 4/12 echoes.
		if (isConnected()) {
			long nowMillis = System.currentTimeMillis();
			buildMessageRequest(contact, text, nowMillis).sendTo(this.connection);
			record = new IcqMessage(1, 2, text, System.currentTimeMillis(), nowMillis);
		}
		return record;
	}

	public final void login() {
		// Any state other than idle is torn down first, so a repeated login starts over from state
		// 1.
		if ((this.state == 1 ? 1 : 0) == 0) {
			disconnect();
		}
		this.ready = false;
		// With a network, state 3 is set before LoginTask starts, so beginConnect can move to 2.
		// Without one, message 3 with arg1 = 1 goes to connectHandler instead.
		if (IMService.isNetworkAvailable()) {
			this.state = 3;
			new LoginTask(this).execute(new Void[0]);
		} else {
			this.connectHandler.obtainMessage(3, 1, 0, null).sendToTarget();
		}
	}

	public final void logout() {
		disconnect();
	}

	public final void onLoginSuccess() {
		// Status and capabilities are sent first. Only then is clientCaps chosen from status codes
		// 5 and 11 to 15, so it reaches the server only through the following sendClientInfo.
		if (isConnected()) {
			buildOwnStatusPacket().sendTo(this.connection);
			buildCapabilityPacket().sendTo(this.connection);
			int statusCode = this.roster.getStatusCode();
			if (statusCode == 5) {
				this.clientCaps = MiscUtils.getKeyOne();
			} else if (statusCode == 11) {
				this.clientCaps = MiscUtils.getKeyTwo();
			} else if (statusCode == 12) {
				this.clientCaps = MiscUtils.getKeyThree();
			} else if (statusCode == 13) {
				this.clientCaps = MiscUtils.getKeyFour();
			} else if (statusCode == 14) {
				this.clientCaps = MiscUtils.getKeyFive();
			} else if (statusCode == 15) {
				this.clientCaps = MiscUtils.getKeySix();
			} else {
				this.clientCaps = null;
			}
			sendClientInfo();
		}
	}

	final boolean isConnected() {
		return this.state == 8;
	}

	/**
	 * Returns to state 1 and clears the connection, counters, cookie and ready flag. The roster is
	 * then told it is offline.
	 */
	final void disconnect() {
		this.state = 1;
		ClientConnection conn = this.connection;
		if (conn != null) {
			conn.disconnect();
		}
		this.connection = null;
		this.sequenceNumber = 0;
		this.requestId = 0;
		this.cookie = null;
		this.ready = false;
		this.roster.goOffline();
	}

	private void failConnection(int kind, int code) {
		// Disconnects first, so handleLoginError runs with the session already cleared.
		disconnect();
		this.roster.handleLoginError(kind, code);
	}

	private void connectServer(String host, byte[] authBytes) throws IOException {
		String address = null;
		int port = 0;
		if (host != null) {
			// host has the form "address:port". A parse failure becomes an IOException, and a null
			// host leaves a null address and port 0.
			try {
				address = MiscUtils.beforeColon(host);
				port = MiscUtils.numberAfterColon(host);
			} catch (Exception e) {
				throw new IOException("cannot parse right ip address. details: " + e.getMessage());
			}
		}
		// Any previous connection is closed before the new FramedConnection replaces it. The
		// cookie is stored and state 6 set, so the next channel-1 hello sends the cookie.
		if (this.connection != null) {
			this.connection.disconnect();
		}
		this.connection = new FramedConnection(this.connectHandler);
		this.connection.connect(address, port);
		this.authKey = authBytes;
		this.state = 6;
	}

	private void showAuthRequest(SnacUserInfo request) {
		IcqAccount.notifyUserInfo(request);
	}

	public final void requestNickname(IcqContact contact) {
		// Mirrors addContact but with meta subtype 1210. The queued SnacGroupRequest is handled
		// under width 9 by 21/3 or 37/3.
		if (MiscUtils.isInteger(contact.getId())) {
			String uin = contact.getId();
			DataBuffer body = new DataBuffer();
			DataBuffer tlvs = new DataBuffer();
			tlvs.writeShortLE(14);
			tlvs.writeIntLE(this.roster.getConnectionMode());
			tlvs.writeShortLE(2000);
			tlvs.writeShortLE(0);
			tlvs.writeShortLE(1210);
			tlvs.writeIntLE(Integer.parseInt(uin));
			body.writeTlv(1, tlvs);
			buildPacket(2, buildSnac(21, 2, ++this.requestId, body)).sendTo(this.connection);
		} else {
			buildSearchRequest(contact.getId()).sendTo(this.connection);
		}
		this.pendingRequests.add(new SnacGroupRequest(this.requestId, contact));
	}

	public final void requestAuthorization() {
		new SettingsFetchTask(this).execute(new Void[0]);
	}

	public final boolean isConnecting() {
		// Connecting covers states 2 and 3. Logging in covers states 4 to 7.
		return this.state > 1 && this.state <= 3;
	}

	public final boolean isLoggingIn() {
		return this.state > 3 && this.state < 8;
	}

	public final void refreshPresence() {
		sendPresence();
	}

	public final void sendRawPayload(byte[] payload) {
		DataBuffer body = new DataBuffer();
		body.writeShort(payload.length);
		body.writeBytes(payload);
		// Sends 1/32 with the payload prefixed by its 2-byte length.
		buildPacket(2, buildSnac(1, 32, ++this.requestId, body)).sendTo(this.connection);
	}

	// Wraps a body into a FLAP frame on the given channel
	final DataBuffer buildPacket(int channel, DataBuffer body) {
		// A null body gives an empty frame. The 6-byte header is the start byte 42, the channel,
		// the sequence and the body length.
		int bodyLength;
		if (body != null) {
			bodyLength = body.available();
		} else {
			bodyLength = 0;
		}
		DataBuffer packet = new DataBuffer(bodyLength + 6);
		packet.writeByte(42);
		packet.writeByte(channel);
		// The sequence stays below 32768, so a counter at 32767 becomes 32768 and is sent as 0.
		packet.writeShort((++this.sequenceNumber & 0xffffff) % 32768);
		packet.writeShort(bodyLength);
		packet.writeBuffer(body);
		return packet;
	}

	// Prepends the SNAC header (family, subtype, flags, request id)
	private static DataBuffer buildSnac(int family, int subtype, int reqId, DataBuffer body) {
		// The buffer is sized for the 10-byte header plus the body. The SNAC flags are always 0.
		int length = body != null ? body.available() : 0;
		DataBuffer snac = new DataBuffer(length += 10);
		snac.writeShort(family);
		snac.writeShort(subtype);
		snac.writeShort(0);
		snac.writeInt(reqId);
		snac.writeBuffer(body);
		return snac;
	}

	/**
	 * Body layout: an 8-byte zero cookie, channel 1, the uin with a byte length, and the given
	 * type.
	 */
	private DataBuffer buildContactInfoRequest(IcqContact contact, int type) {
		DataBuffer body = new DataBuffer();
		body.writeInt(0);
		body.writeInt(0);
		body.writeShort(1);
		String uin = contact.getId();
		body.writeByte(uin.length());
		body.writeUtf8(uin);
		body.writeShort(type);
		return buildPacket(2, buildSnac(4, 20, ++this.requestId, body));
	}

	private DataBuffer buildSnacRequestInfo(String uin) {
		DataBuffer body = new DataBuffer();
		body.writeByte(uin.length());
		body.writeUtf8(uin);
		body.writeByte(1);
		body.writeShort(0);
		return buildPacket(2, buildSnac(19, 26, ++this.requestId, body));
	}

	/**
	 * Writes the family and version once for every matching entry in services. A null or empty
	 * list writes nothing.
	 */
	private static void appendSupported(int[] services, DataBuffer body, int family, int version) {
		if (services != null && services.length > 0) {
			for (int service : services) {
				if (service == family) {
					body.writeShort(family);
					body.writeShort(version);
				}
			}
		}
	}

	/**
	 * Directory search 37/2 with a fixed locale, three ints, then one TLV 210 holding the id. The
	 * trailing fields are fixed, and the reply arrives as 37/3.
	 */
	private DataBuffer buildSearchRequest(String uin) {
		DataBuffer body = new DataBuffer();
		body.writeShort(5);
		body.writeUtf8("ru-RU");
		body.writeByte(0);
		body.writeByte(0);
		body.writeInt(1);
		body.writeInt(2);
		body.writeInt(1);
		DataBuffer searchTlv = new DataBuffer();
		searchTlv.writeUtf8(uin);
		body.writeShort(1);
		body.writeTlv(210, searchTlv);
		body.writeInt(0);
		body.writeInt(0);
		body.writeInt(12);
		DataBuffer flagTlv = new DataBuffer();
		flagTlv.writeInt(1);
		body.writeTlv(1, flagTlv);
		return buildPacket(2, buildSnac(37, 2, ++this.requestId, body));
	}

	/**
	 * Rebuilds the group record of type 1 with TLV 200 listing member item ids plus the pending
	 * contact's id. Its 19/14 ack is handled under width 7.
	 */
	private DataBuffer buildGroupCreate(ArrayList list, PendingContact pending) {
		DataBuffer body = new DataBuffer();
		String groupName = pending.getGroup().getName();
		DataBuffer nameBuf = new DataBuffer();
		nameBuf.writeUtf8(groupName);
		body.writeShort(nameBuf.available());
		body.writeBuffer(nameBuf);
		nameBuf.reset();
		body.writeShort(pending.getGroup().getItemId());
		body.writeShort(0);
		body.writeShort(1);
		DataBuffer memberBuf = new DataBuffer();
		for (Contact member : (ArrayList<Contact>) list) {
			memberBuf.writeShort(member.getItemId());
		}
		memberBuf.writeShort(pending.getItemId());
		// The data length covers the member list plus the 4-byte TLV header. Two existing members
		// and the new one give 6 + 4 = 10.
		body.writeShort(memberBuf.available() + 4);
		body.writeTlv(200, memberBuf);
		DataBuffer snac = buildSnac(19, 9, ++this.requestId, body);
		this.pendingRequests.add(new GroupCreateRequest(this.requestId, pending.getUin(), pending.getName(),
				pending.getGroup(), pending.isAuthRequired(), pending.getItemId()));
		return buildPacket(2, snac);
	}

	private DataBuffer buildMessageRequest(IcqContact contact, String text, long time) {
		try {
			// Text for contacts where isMailRuAccount holds is passed through imToMrim first. Any
			// error there keeps the original text.
			if (contact.isMailRuAccount()) {
				text = this.smileyParser.imToMrim(text);
			}
		} catch (Throwable ignored) {
		}
		DataBuffer body = new DataBuffer();
		body.writeLong(time);
		body.writeShort(1);
		String uin = contact.getId();
		body.writeByte(uin.length());
		body.writeUtf8(uin);
		body.writeShort(2);
		DataBuffer fragment = new DataBuffer();
		// Written little-endian, 0x01000105 gives the bytes 05 01 00 01 for fragment id 0x0501
		// with length 1. The byte 1 that follows is that fragment's value.
		fragment.writeIntLE(0x01000105);
		fragment.writeByte(1);
		fragment.writeShort(0x101);
		DataBuffer textPart = new DataBuffer();
		// Little-endian 0x200 yields 00 02 00 00, which the big-endian reader at 284 sees as
		// charset 2 (UCS-2) and subset 0.
		textPart.writeIntLE(0x200);
		textPart.writeUcs2(text);
		fragment.writeSized(textPart);
		body.writeSized(fragment);
		// These two ints lay down empty TLV 3 and TLV 6 in the same little-endian way.
		body.writeIntLE(0x300);
		body.writeIntLE(0x600);
		return buildPacket(2, buildSnac(4, 6, ++this.requestId, body));
	}

	private DataBuffer buildOwnStatusPacket() {
		DataBuffer body = new DataBuffer();
		DataBuffer statusBuf = new DataBuffer();
		// Queues a SnacCode with the status so the 1/15 handler can apply it as the status code.
		statusBuf.writeInt(0x10000000 | IcqAccount.unsignedShort(statusToFlags(this.roster.getStatus())));
		body.writeTlv(6, statusBuf);
		statusBuf.reset();
		DataBuffer snac = buildSnac(1, 30, ++this.requestId, body);
		this.pendingRequests.add(new SnacCode(this.requestId, this.roster.getStatus()));
		return buildPacket(2, snac);
	}

	final DataBuffer buildCapabilityPacket() {
		// Builds the same capability TLV as sendClientInfo but without clientCaps, and returns the
		// frame for the caller to send.
		DataBuffer body = new DataBuffer();
		DataBuffer capBuf = new DataBuffer();
		capBuf.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_typing_notification)));
		capBuf.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_utf8)));
		capBuf.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
		String versionString = AgentRuntime.appContext.getString(R.string.app_version);
		byte[] versionBytes = ("aa@mr" + versionString.substring(0, versionString.indexOf(" (build")) + "."
				+ AgentRuntime.imService.getAppVersionCode()).getBytes();
		byte[] versionBlock = new byte[16];
		System.arraycopy(versionBytes, 0, versionBlock, 0, versionBytes.length);
		capBuf.writeBytes(versionBlock);
		int extIndex = this.roster.getStatusInfo().code;
		if (extIndex >= 0) {
			String extName = AgentRuntime.imService.getIcqService().getExtStatusCap(extIndex);
			if (extName != null) {
				capBuf.writeBytes(MiscUtils.fromHex(extName));
			}
		}
		body.writeTlv(5, capBuf);
		return buildPacket(2, buildSnac(2, 4, ++this.requestId, body));
	}

	public final void handleAuthorization(SnacUserInfo request) {
		String uin = request.getName();
		String nick = request.getStatus();
		// The display name comes from getStatus unless that is empty or equal to the uin. It then
		// falls back to getNickname, then the uin.
		if (nick == null || nick.length() == 0 || nick.equals(request.getName())) {
			nick = request.getNickname();
			if (nick == null || nick.length() == 0) {
				nick = request.getName();
			}
		}
		IcqGroup group = request.getGroup();
		boolean hasAuth = request.isEnabled();
		String authText = request.getNote();
		// Nothing is sent without a target group. Otherwise 19/20 goes out, then an authorization
		// reply when isEnabled holds, then the contact add with authorization.
		if (group != null) {
			DataBuffer body = new DataBuffer();
			body.writeByte(uin.length());
			body.writeUtf8(uin);
			body.writeInt(0);
			buildPacket(2, buildSnac(19, 20, ++this.requestId, body)).sendTo(this.connection);
			if (hasAuth) {
				sendAuthorizationReply(uin, authText);
			}
			sendContactAdd(uin, nick, group);
		}
	}

	public final void requestAuthorizationFor(IcqContact contact) {
		sendAuthorizationReply(contact.getId(),
				AgentRuntime.appContext.getString(R.string.authorization_request_text));
	}

	public final void startFileSend(IcqContact contact, File[] files) {
		// Only one transfer runs at a time. Starting one cancels the previous one before the new
		// FileTransfer prepares its files.
		if (this.activeFileTransfer != null) {
			this.activeFileTransfer.cancelTransfer();
		}
		this.activeFileTransfer = new FileTransfer(this.roster, this, contact, files);
		this.activeFileTransfer.prepareFiles();
	}

	public final void sendFileTransferRequest(long cookieValue, int kind, String text, byte[] bytes, int port, int flag1, int flag2,
			String name) {
		// The rendezvous proposal goes in TLV 5, holding type 0, the cookie and the file-transfer
		// capability. Inner TLVs follow: 10 with kind, empty 16 and 15, the address in 2 and 3
		// with its inverse in 22, port 5 with its inverse in 23, file info 10001, and charset
		// 10002.
		DataBuffer body = new DataBuffer();
		body.writeLong(cookieValue);
		body.writeShort(2);
		body.writeByte(text.length());
		body.writeUtf8(text);
		DataBuffer info = new DataBuffer();
		info.writeShort(0);
		info.writeLong(cookieValue);
		info.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
		info.writeShort(10);
		info.writeShort(2);
		info.writeShort(kind);
		info.writeShort(16);
		info.writeShort(0);
		info.writeShort(15);
		info.writeShort(0);
		info.writeShort(2);
		info.writeShort(4);
		info.writeBytes(bytes);
		// Each address byte is XORed with 0xFF; byte 10 becomes 0xF5. The port at 2130 is inverted
		// the same way, so 1234 (0x04D2) becomes 0xFB2D.
		byte[] mask = { (byte) (bytes[0] ^ 0xFF), (byte) (bytes[1] ^ 0xFF), (byte) (bytes[2] ^ 0xFF), (byte) (bytes[3] ^ 0xFF) };
		info.writeShort(22);
		info.writeShort(4);
		info.writeBytes(mask);
		info.writeShort(3);
		info.writeShort(4);
		info.writeBytes(bytes);
		info.writeShort(5);
		info.writeShort(2);
		info.writeShort(port);
		info.writeShort(23);
		info.writeShort(2);
		info.writeShort(0xFFFF ^ port);
		info.writeShort(10001);
		DataBuffer extra = new DataBuffer();
		// The file info fields come in the order the receiver reads them at 346 to 348: a short,
		// flag1, then flag2 as an int. When flag1 is 1 the name is added with a terminating zero
		// byte.
		extra.writeShort(flag1 == 1 ? 1 : 2);
		extra.writeShort(flag1);
		extra.writeInt(flag2);
		if (flag1 == 1) {
			extra.writeUtf8(name);
			extra.writeByte(0);
		} else {
			extra.writeByte(0);
		}
		info.writeShort(extra.available());
		info.writeBuffer(extra);
		info.writeShort(10002);
		info.writeShort("utf-8".length());
		info.writeUtf8("utf-8");
		body.writeTlv(5, info);
		body.writeShort(3);
		body.writeShort(0);
		buildPacket(2, buildSnac(4, 6, ++this.requestId, body)).sendTo(this.connection);
	}

	public final void sendFileAccept(long cookieValue, String text, byte[] bytes, int port) {
		// An acceptance reuses the proposal layout with kind 2 in TLV 10 and without TLVs 10001
		// and 10002.
		DataBuffer body = new DataBuffer();
		body.writeLong(cookieValue);
		body.writeShort(2);
		body.writeByte(text.length());
		body.writeUtf8(text);
		DataBuffer info = new DataBuffer();
		info.writeShort(0);
		info.writeLong(cookieValue);
		info.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
		info.writeShort(10);
		info.writeShort(2);
		info.writeShort(2);
		info.writeShort(16);
		info.writeShort(0);
		info.writeShort(15);
		info.writeShort(0);
		info.writeShort(2);
		info.writeShort(4);
		info.writeBytes(bytes);
		byte[] mask = { (byte) (bytes[0] ^ 0xFF), (byte) (bytes[1] ^ 0xFF), (byte) (bytes[2] ^ 0xFF), (byte) (bytes[3] ^ 0xFF) };
		info.writeShort(22);
		info.writeShort(4);
		info.writeBytes(mask);
		info.writeShort(3);
		info.writeShort(4);
		info.writeBytes(bytes);
		info.writeShort(5);
		info.writeShort(2);
		info.writeShort(port);
		info.writeShort(23);
		info.writeShort(2);
		info.writeShort(0xFFFF ^ port);
		body.writeTlv(5, info);
		body.writeShort(3);
		body.writeShort(0);
		buildPacket(2, buildSnac(4, 6, ++this.requestId, body)).sendTo(this.connection);
	}

	public final FileTransfer getFileTransfer() {
		return this.activeFileTransfer;
	}

	public final void attachFileTransfer(FileTransfer transfer) {
		IcqAccount.releaseFileTransfer(transfer);
	}

	public final void notifyIcqStatus(int value) {
		IcqAccount.notifyFileEvent(value);
	}

	public final void detachFileTransfer(FileTransfer transfer) {
		this.roster.finishFileTransfer(transfer);
	}

	public final void cancelFileTransfer() {
		if (this.activeFileTransfer != null) {
			this.activeFileTransfer.cancelTransfer();
			this.activeFileTransfer = null;
		}
	}

	public final void setDirectConnectionState(DirectConnection connection, int value) {
		IcqAccount.notifyDirectConnection(connection, value);
	}

	public final DirectConnection getDirectConnection() {
		return this.activeDirectConnection;
	}

	public final void setDirectConnection(DirectConnection connection) {
		IcqAccount.releaseDirectConnection(connection);
	}

	public final void sendFileRequest(long cookieValue, IcqContact contact) {
		// Sends only the rendezvous header, type 2 with the cookie and capability, with no inner
		// TLVs.
		DataBuffer body = new DataBuffer();
		body.writeLong(cookieValue);
		body.writeShort(2);
		body.writeByte(contact.getId().length());
		body.writeUtf8(contact.getId());
		DataBuffer info = new DataBuffer();
		info.writeShort(2);
		info.writeLong(cookieValue);
		info.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
		body.writeTlv(5, info);
		body.writeShort(3);
		body.writeShort(0);
		buildPacket(2, buildSnac(4, 6, ++this.requestId, body)).sendTo(this.connection);
	}

	public final void closeFileTransfer() {
		// Tells the peer with rendezvous type 1, the value the receive path treats as a cancel.
		// The active direct connection is then closed and forgotten.
		if (this.activeDirectConnection != null) {
			long sessionId = this.activeDirectConnection.getSessionId();
			IcqContact contact = this.activeDirectConnection.getContact();
			DataBuffer body = new DataBuffer();
			body.writeLong(sessionId);
			body.writeShort(2);
			body.writeByte(contact.getId().length());
			body.writeUtf8(contact.getId());
			DataBuffer info = new DataBuffer();
			info.writeShort(1);
			info.writeLong(sessionId);
			info.writeBytes(MiscUtils.fromHex(AgentRuntime.appContext.getString(R.string.icq_protocol_cap_file_transfer)));
			body.writeTlv(5, info);
			body.writeShort(3);
			body.writeShort(0);
			buildPacket(2, buildSnac(4, 6, ++this.requestId, body)).sendTo(this.connection);
			this.activeDirectConnection.close();
			this.activeDirectConnection = null;
		}
	}

	public final void removeDirectConnection(DirectConnection connection) {
		this.roster.saveReceivedFiles(connection);
	}

	public final void closeDirectConnection() {
		if (this.activeDirectConnection != null) {
			this.activeDirectConnection.close();
			this.activeDirectConnection = null;
		}
	}

	public final void closeDirectConnectionQuietly() {
		if (this.activeDirectConnection != null) {
			this.activeDirectConnection.close();
			this.activeDirectConnection = null;
		}
	}

	public final String getSessionKey() {
		// Returns the local host of the current connection, or null when not connected.
		return this.connection != null ? this.connection.getLocalHost() : null;
	}
}
