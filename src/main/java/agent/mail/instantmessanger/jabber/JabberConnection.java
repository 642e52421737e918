package agent.mail.instantmessanger.jabber;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.BaseEntity;
import agent.mail.networking.PrefixedConnection;
import agent.mail.util.Base64Codec;
import agent.mail.mailbox.crypto.Blowfish;
import agent.mail.util.ByteSlice;
import agent.mail.util.DataBuffer;
import agent.mail.util.Dialogs;
import agent.mail.util.Md5;
import agent.mail.util.MiscUtils;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Vector;

public class JabberConnection extends BaseEntity implements XmlNames {

	private static final String TAG = JabberConnection.class.getSimpleName();
	
	JabberAccount account;
	String accountName;
	public long lastActivityTime = System.currentTimeMillis();
	PrefixedConnection connection;
	final private Handler messageHandler = new ConnectionHandler(this);
	int state = 0;
	String defaultId = "adffff";
	Vector features;
	private Handler handler = new Handler();
	private Runnable keepAliveTask = new KeepAliveTask(this);
	
	public JabberConnection(JabberAccount jabberAccount) {
		accountName = jabberAccount.getLogin();
		account = jabberAccount;
	}
	
	private static String getNamespace(int themeIndex) {
		return "http://jabber.org/protocol/" + discoFeatures[themeIndex];
	}

	public final void connect() {
		ConnectionManager manager = ConnectionManager.getInstance();
		manager.connections.add(this);
		if (manager.idleChecker == null) {
			manager.idleChecker = new IdleSweeper(manager);
			manager.idleChecker.start();
		}
		connection = new PrefixedConnection(messageHandler, accountName);
		connection.connect(account.server != null ? account.server : account.getGroupName(), account.getGroupId());
		state = 1;
	}
	
	public final void disconnect() {
		ConnectionManager manager = ConnectionManager.getInstance();
		manager.connections.remove(this);
		if (manager.connections.size() == 0) {
			manager.idleChecker.stop();
			manager.idleChecker = null;
		}
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	final void advanceState(int msgType, Object args) {
		switch (msgType) {
			
		case 1: {
			if (state == 1) {
				state = 2;
				processPacket(args);
			}
			return;
		}
		case 2: {
			switch (state) {
				
				case 2: {
					sendStreamHeader(false);
					sendXml(new XmlBuilder(3).indexedAttribute(0, namespaceUris[1])
							.indexedAttribute(1, "bind_1")
							.openChild(11).indexedAttribute(2, "urn:ietf:params:xml:ns:xmpp-bind")
							.openChild("resource").escapedText("android_agent").build());
					state = 5;
					account.incrementPending();
					break;
				}
			}
			break;
		}
		case 3: {
			switch (state) {
				
				case 5: {
					sendXml(new XmlBuilder(3).indexedAttribute(0, namespaceUris[1])
							.indexedAttribute(1, defaultId)
							.openChild(12).indexedAttribute(2, "urn:ietf:params:xml:ns:xmpp-session")
							.build());
					state = 6;
					break;
				}
				
				case 6: {
					sendXml(new XmlBuilder(3).indexedAttribute(0, namespaceUris[2])
							.indexedAttribute(1, defaultId)
							.openChild(5).indexedAttribute(2, namespaceUris[0])
							.build());
					state = 3;
					break;
				}
				
				case 3: {
					state = 4;
					account.applyPendingStatus();
					sendXml(new XmlBuilder(3).indexedAttribute(1, defaultId)
							.indexedAttribute(4, account.getDomain())
							.indexedAttribute(0, namespaceUris[2])
							.openChild(5).indexedAttribute(2, getNamespace(0))
							.build());
					break;
				}
			}
			break;
		}
		}
		processPacket(args);
	}

	static String stripResource(String from) {
		int slashIndex = from.indexOf('/');
		return slashIndex > 0 ? from.substring(0, slashIndex) : from;
	}

	private void processPacket(Object args) {
		try {
			if (args == null) {
				return;
			}
			Packet packet = (Packet) args;
			String response;
			switch (packet.packetType) {
				case TYPE_PRESENCE:
					account.handleContactUpdate((PresencePacket) args);
					break;
				
				case TYPE_FAILURE:
					FailurePacket failurePacket = (FailurePacket) args;
					if (namespaceUris[6].equals(failurePacket.errorText)) {
						account.onDisconnected(ConnectionResult.AUTORIZATION_FAILED);
					}
					break;
					
				case TYPE_BIND:
					BindResponse bindResponse = (BindResponse) args;
					if (bindResponse.resource != null && bindResponse.resource.length() > 0) {
						accountName = bindResponse.resource;
					}
					break;
					
				case TYPE_CHALLENGE:
					ChallengePacket challengePacket = (ChallengePacket) args;
					if (challengePacket.challenge != null && challengePacket.challenge.length() > 10) {
						switch (account.getServiceType()) {
							case 2: {
								sendXml(encodeAuthResponse(buildChallengeResponse(challengePacket.challenge)));
								break;
							}
							case 3: {
								response = buildDigestAuth(challengePacket.challenge);
								if (TextUtils.isEmpty(response)) {
									account.onDisconnected(ConnectionResult.AUTORIZATION_FAILED);
									break;
								} 
								sendXml(response);
								break;
							}
						}
					}
					break;
					
				case TYPE_FEATURES:
					boolean startTls = false;
					boolean pseudoBlowfish = false;
					boolean hashedMd5 = false;
					Iterator iterator = ((FeaturesPacket) args).features.iterator();
					while (iterator.hasNext()) {
						String feature = (String) iterator.next();
						if (feature.equals(namespaceUris[5])) {
							pseudoBlowfish = true;
							continue;
						}
						if (feature.equals(namespaceUris[12])) {
							startTls = true;
							continue;
						}
						if (feature.equals(namespaceUris[4])) {
							hashedMd5 = true;
						}
					}
					if (startTls) {
						sendXml(new XmlBuilder(10).indexedAttribute(2, namespaceUris[6]).indexedAttribute(8, namespaceUris[12]).build());
					} else if (pseudoBlowfish) {
						byte[] authKey = padToBlock(account.login).getBytes();
						Blowfish.encryptBlocks("BlowBlow!".getBytes(), "BlowBlow!".length(), authKey, authKey.length);
						sendXml(encodeAuthResponse(Base64Codec.encode(authKey, 0, authKey.length)));
					} else if (hashedMd5) {
						String loginName = account.getLoginName();
						response = null;
						if (loginName != null) {
							byte[] raw = (account.getLogin() + "\u0000" + loginName + "\u0000" + account.getStatusText()).getBytes();
							response = new XmlBuilder(10).indexedAttribute(2, namespaceUris[6])
									.indexedAttribute(8, namespaceUris[4]).escapedText(Base64Codec.encode(raw, 0, raw.length)).build();
						}
						sendXml(response);
					}
					break;
					
				case TYPE_MESSAGE:
					account.handleMessage((MessagePacket) args);
				    break;
					
				case TYPE_ROSTER:
					account.updateContacts((RosterPacket) args);
					handler.removeCallbacks(keepAliveTask);
					handler.postDelayed(keepAliveTask, 300000L);
					break;
					
				case TYPE_VCARD:
					account.handleVCard((VCardPacket) args);
					break;
					
				case TYPE_PING:
					IqPacket iqPacket = (IqPacket) args;
					sendXml(new XmlBuilder(3).indexedAttribute(4, account.getDomain())
							.indexedAttribute(1, iqPacket.id == null ? defaultId : iqPacket.id)
							.indexedAttribute(0, namespaceUris[8]).endOpenTag(true));
					break;
					
				case TYPE_DISCO_INFO:
				    features = ((DiscoInfoPacket) args).featureIndexes;
					break;
					
				case TYPE_VERSION_INFO:
					JabberAccount.dispatchUpdate((VersionInfoPacket) args);
					break;
					
				case TYPE_VERSION:
					IqPacket versionPacket = (IqPacket) args;
					sendXml(new XmlBuilder(3).indexedAttribute(4, versionPacket.from != null ? versionPacket.from : account.getDomain())
							.indexedAttribute(1, versionPacket.id != null ? versionPacket.id : defaultId)
							.indexedAttribute(0, namespaceUris[8])
							.openChild(5).indexedAttribute(2, namespaceUris[10])
							.rawText(XmlBuilder.element(24, AgentRuntime.appContext.getString(R.string.app_name)))
							.rawText(XmlBuilder.element(23, AgentRuntime.appContext.getString(R.string.app_version)))
							.rawText(XmlBuilder.element(30, "Android " + Build.VERSION.RELEASE))
							.build());
					break;
						
				default:
					break;
			}
		} catch (Throwable ignore) {
			Dialogs.release();
		}
	}

	private void sendXml(String xml) {
		lastActivityTime = System.currentTimeMillis();
		if (connection != null) {
			try {
				connection.sendText(xml);
			} catch (Throwable ignore) {
			}
		}
	}
	
	public final void sendMessage(String theirLogin) {
		sendXml(new XmlBuilder(3).indexedAttribute(4, theirLogin).indexedAttribute(3, accountName)
				.indexedAttribute(1, defaultId).indexedAttribute(0, namespaceUris[2])
				.openChild(5).indexedAttribute(2, namespaceUris[10])
				.build());
	}
	
	private static String encodeAuthResponse(String value) {
		return new XmlBuilder(10).indexedAttribute(2, namespaceUris[6]).indexedAttribute(8, namespaceUris[5]).escapedText(value).build();
	}
	
	// pads with zero chars up to a multiple of 8
	private static String padToBlock(String s) {
		for (; s.length() % 8 > 0; s = s + '\u0000') {
		}
		return s;
	}

	private String buildChallengeResponse(String challenge) {
		String str_random = challenge.substring(3, challenge.indexOf(','));
		String str_challenge = challenge.substring(challenge.indexOf("key=") + 4);
		String effectiveLogin = account.login;
		while (effectiveLogin.length() < 56) {
			int generatedLength = 56 - effectiveLogin.length();
			if (generatedLength < effectiveLogin.length()) {
				effectiveLogin = effectiveLogin + effectiveLogin.substring(0, generatedLength);
			} else {
				effectiveLogin = effectiveLogin + effectiveLogin;
			}
		}
		byte[] key = MiscUtils.fromHex(str_random);
		Blowfish.decryptBlocks(effectiveLogin.getBytes(), effectiveLogin.length(), key, key.length);
		ByteSlice part1 = new ByteSlice(key, 0, 4).append(new ByteSlice(account.getStatusText()));
		byte[] part1Hash = Md5.digest(part1.data, part1.length);
		byte[] challengeKey = MiscUtils.fromHex(str_challenge);
		ByteSlice challengeSecret = new ByteSlice(key, 0, 4).append(new ByteSlice(part1Hash));
		Blowfish.decryptBlocks(challengeSecret.data, challengeSecret.length, challengeKey, challengeKey.length);
		byte[] passwordBytes = padToBlock(account.getStatusText()).getBytes();
		Blowfish.encryptBlocks(challengeKey, challengeKey.length, passwordBytes, passwordBytes.length);
		return Base64Codec.encode(passwordBytes, 0, passwordBytes.length);
	}

	public final boolean sendSubscription(String who, boolean accept) {
		sendXml(new XmlBuilder(14).indexedAttribute(0, namespaceUris[3]).indexedAttribute(4, who)
				.indexedAttribute(1, defaultId)
				.openChild(accept ? 26 : 27).indexedAttribute(2, getNamespace(1))
				.build());
		return true;
	}
	
	public final void sendNickname(String who, String nickname) {
		sendXml(new XmlBuilder(14).indexedAttribute(0, namespaceUris[3]).indexedAttribute(4, who)
				.indexedAttribute(1, defaultId)
				.rawText(new XmlBuilder(20).indexedAttribute(2, namespaceUris[9]).endOpenTag(true))
				.openChild(15).escapedText(nickname)
				.build());
	}
	
	final void sendPresence(int newStatus) {
		String statusText = account.findStatusByCode(newStatus).name;
		if (newStatus == 2) {
			statusText = "avaliable";
		}
		XmlBuilder builder = new XmlBuilder(8, false).indexedAttribute(3, accountName);
		if (newStatus == 1) {
			builder.indexedAttribute(0, statusText);
		}
		if (newStatus > 2) {
			builder.openChild(9);
			builder.escapedText(statusText);
		}
		sendXml(builder.build());
	}
	
	private String buildDigestAuth(String challenge) {
		String response = null;
		String decoded;
		try {
			decoded = new String(Base64Codec.decode(challenge));
		} catch (Exception ignore) {
			return response;
		}
		if (decoded.startsWith("rspauth=")) {
			response = new XmlBuilder(32).indexedAttribute(2, namespaceUris[6]).build();
		} else {
			int nonceStart = decoded.indexOf("nonce=\"");
			if (nonceStart != -1) {
				nonceStart += 7;
				int nonceEnd = decoded.indexOf("\"", nonceStart);
				if (nonceEnd > nonceStart) {
					String nonce = decoded.substring(nonceStart, nonceEnd);
					String realm = "vk.com";
					int realmStart = decoded.indexOf("realm=\"");
					if (realmStart > -1) {
						realmStart += 7;
						int realmEnd = decoded.indexOf("\"", realmStart);
						if (realmEnd > realmStart) {
							realm = decoded.substring(realmStart, realmEnd);
						}
					}
					
					String clientNonce = VkTokenAuth.generateNonce();
					DataBuffer dataBuffer = new DataBuffer();
					dataBuffer.writeUtf8(account.getLoginName() + ":" + realm + ":");
					dataBuffer.writeUtf8(account.getStatusText());
					byte[] secret = Md5.digest(dataBuffer.toByteArray(), dataBuffer.available());
					dataBuffer.reset();
					dataBuffer.writeBytes(secret);
					dataBuffer.writeUtf8(":" + nonce + ":" + clientNonce);
					String auth = MiscUtils.toHex(Md5.digest(dataBuffer.toByteArray(), dataBuffer.available()));
					dataBuffer.reset();
					dataBuffer.writeUtf8("AUTHENTICATE:xmpp/jabber.ru");
					String authDigest = MiscUtils.toHex(Md5.digest(dataBuffer.toByteArray(), dataBuffer.available()));
					dataBuffer.reset();
					dataBuffer.writeUtf8(auth + ":" + nonce + ":00000001:" + clientNonce + ":auth:" + authDigest);
					String encrypted = MiscUtils.toHex(Md5.digest(dataBuffer.toByteArray(), dataBuffer.available()));
					
					String textResponse = "username=\"" + account.getLoginName() + "\",realm=\"" + realm
							+ "\",nonce=\"" + nonce + "\",cnonce=\"" + clientNonce
							+ "\",nc=00000001,qop=auth,digest-uri=\"xmpp/jabber.ru\",charset=utf-8,response="
							+ encrypted;
					response = new XmlBuilder(32).indexedAttribute(2, namespaceUris[6])
							.escapedText(Base64Codec.encode(textResponse.getBytes(), 0, textResponse.length())).
							build();
				}
			}
		}
		return response;
	}

	final void sendStreamHeader(boolean xmlInitiation) {
		String xml = "";
		if (xmlInitiation) {
			xml = xml + "<?xml version=\"1.0\"?>";
		}
		xml = xml + new XmlBuilder(0).attribute("xmlns:stream", "http://etherx.jabber.org/streams")
				.indexedAttribute(2, "jabber:client").indexedAttribute(4, account.getDomain())
				.attribute("version", "1.0").endOpenTag(false);
		sendXml(xml);
	}
	
	final void requestVCard(String who, boolean full) {
		sendXml(new XmlBuilder(3).indexedAttribute(3, accountName).indexedAttribute(4, who)
				.indexedAttribute(1, defaultId)
				.indexedAttribute(0, namespaceUris[2])
				.openChild(28).indexedAttribute(2, full ? "vcard-full" : namespaceUris[11])
				.build());
	}

	public final void sendVCardQuery() {
		String domain = account.getDomain();
		sendXml(new XmlBuilder(3).indexedAttribute(3, accountName)
				.indexedAttribute(4, domain)
				.indexedAttribute(1, defaultId).indexedAttribute(0, namespaceUris[2])
				.openChild(19)
				.indexedAttribute(2, namespaceUris[7])
				.build());
	}
}
