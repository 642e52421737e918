/*
 * Picks a client description, an icon id and an optional version string for a contact by testing
 * ordered rules against its capability byte arrays and three integer values. Rules are tried in
 * the order addRule added them. The first rule whose set filters, include patterns and exclude
 * patterns all pass is applied and ends the search, even if it yields no version. Capabilities are
 * matched by prefix throughout.
 */
package agent.mail.instantmessanger.icq;

import java.util.Enumeration;
import java.util.Vector;

public class ClientDetector {
	private Vector rules = new Vector();

	// Applies the first rule matching the contact's capabilities and values
	public final void detect(IcqStatusProvider icqstatusprovider, IcqContact icqcontact, Vector vector, int i, int j, int k, int l) {
		Vector ruleList = rules;
		// Cleared first, so when no rule matches the contact keeps a null version and a null
		// description with icon -1, not data from an earlier detection.
		icqcontact.setClientVersion(null);
		icqcontact.setClientInfo(null, -1);
		Enumeration enumeration = ruleList.elements();
		ClientRule clientrule;
		int includeCount;
		do {
			if (!enumeration.hasMoreElements()) {
				break;
			}

			clientrule = (ClientRule) enumeration.nextElement();
			// A filter is checked only if its has-flag is set: l against the type, the capability
			// count against the size, and i, j and k against the three indexes.
			if ((!clientrule.hasType() || l == clientrule.getType()) && (!clientrule.hasSize() || vector.size() == clientrule.getSize()) && (!clientrule.hasIndex() || i == clientrule.getIndex()) && (!clientrule.hasIndex2() || j == clientrule.getIndex2()) && (!clientrule.hasIndex3() || k == clientrule.getIndex3())) {
				Vector includePatterns = clientrule.getIncludes();
				includeCount = includePatterns.size();
				boolean missing = false;
				int includeIndex = 0;
				// Every include pattern must prefix some capability; an empty include list passes.
				do {
					if (includeIndex >= includeCount) {
						break;
					}

					if (!containsPattern((byte[]) includePatterns.elementAt(includeIndex), vector)) {
						missing = true;
					} else {
						missing = false;
					}
					if (missing) {
						break;
					}
					includeIndex++;
				} while (true);
				if (!missing) {
					Vector excludePatterns = clientrule.getExcludes();
					int excludeCount = excludePatterns.size();
					boolean excluded = false;
					int excludeIndex = 0;
					// Any exclude pattern that is present rejects the rule, and the search
					// continues with the next one.
					do {
						if (excludeIndex >= excludeCount) {
							break;
						}
						excluded = containsPattern((byte[]) excludePatterns.elementAt(excludeIndex), vector);
						if (excluded) {
							break;
						}
						excludeIndex++;
					} while (true);
					if (!excluded) {
						
						if (clientrule.hasAction()) {
							int action = clientrule.getAction();
							switch (action) {
							case 0: // '\0'
							case 1: // '\001'
							case 2: // '\002'
								// Finds the first capability that starts with the match bytes; if
								// there is none, capIndex becomes -1 and the version stays null.
								byte pattern[] = clientrule.getMatchBytes();
								int capCount = vector.size();
								int capIndex = 0;
								for (; capIndex < capCount; capIndex++) {
									byte capability[] = (byte[]) vector.elementAt(capIndex);
									int patternLength = pattern.length;
									if (capability.length < patternLength) {
										continue;
									}
									int pos = 0;
									for (; pos < patternLength && capability[pos] == pattern[pos]; pos++) {
										;
									}
									if (pos == patternLength) {
										break;
									}
								}
								if (capIndex == capCount) {
									capIndex = -1;
								}

								if (capIndex != -1) {
									int nibbles = clientrule.getNibbles();
									// Nibbles 0x34 gives offset 3 and length 4, so bytes 3 to 6
									// are used; a capability too short for that slice leaves the
									// version null.
									int offset = nibbles >> 4 & 0xf;
									int length = nibbles & 0xf;
									String s = null;
									if (action == 0) {
										byte capBytes[] = (byte[]) vector.elementAt(capIndex);
										if (capBytes.length >= offset + length) {
											s = (new String(capBytes, offset, length)).trim();
										}
									} else if (1 == action) {
										// Action 1 joins the slice's signed byte values with dots,
										// e.g. bytes 1, 2, 3 give "1.2.3".
										byte capBytes[] = (byte[]) vector.elementAt(capIndex);
										if (capBytes.length >= offset + length) {
											s = "";
											for (int part = 0; part < length; part++) {
												if (part > 0) {
													s = s + ".";
												}
												s = s + capBytes[offset + part];
											}
										}

									} else {
										byte capData[] = (byte[]) vector.elementAt(capIndex);
										byte firstByte = capData.length > 0 ? capData[0] : 0;
										if (105 == firstByte || 115 == firstByte || 101 == firstByte) {
											if (capData.length >= 8) {
												s = formatVersion(capData[4] & 0x7f, capData[5], capData[6], capData[7]);
												if ((capData[4] & 0x80) != 0) {
													s = s + "a";
												}
											}
										} else if (capData.length >= 2 && 77 == capData[0] && 105 == capData[1]) {
											if (capData.length >= 16) {
												// Bytes 12 to 15 equal to 0, 0, 0, 1 give a fixed
												// version; byte 12 zero with bytes 13 to 15 at most
												// 3, 3 and 1 gives a version led by 0; otherwise
												// bytes 8 to 11 are used.
												if (capData[12] == 0 && capData[13] == 0 && capData[14] == 0 && capData[15] == 1) {
													s = "0.1.2.0";
												} else if (capData[12] == 0 && capData[13] <= 3 && capData[14] <= 3 && capData[15] <= 1) {
													s = formatVersion(0, capData[13], capData[14], capData[15]);
												} else {
													s = formatVersion(capData[8] & 0x7f, capData[9], capData[10], capData[11]);
													if ((capData[8] & 0x80) != 0) {
														s = s + "a";
													}
												}
											}
										} else if (capData.length >= offset + 4) {
											s = formatVersion(capData[offset + 0] & 0x7f, capData[offset + 1], capData[offset + 2], capData[offset + 3]);
											if ((capData[offset + 0] & 0x80) != 0) {
												s = s + "a";
											}
										}
									}
									icqcontact.setClientVersion(s);
								}
								break;
							case 3: // '\003'
							case 4: // '\004'
							case 5: // '\005'
								// Here nibbles selects i, j or k, and it must be 0, 1 or 2 to
								// index the array.
								int valueIndex = clientrule.getNibbles();
								int value = (new int[] { i, j, k })[valueIndex];
								String version;
								switch (action) {
								default:
									version = null;
									break;
								case 3: // '\003'
									version = formatVersion(value >> 24 & 0xff, value >> 16 & 0xff, value >> 8 & 0xff, value >> 0 & 0xff);
									break;

								case 4: // '\004'
									version = "" + (value >> 24 & 0xff) + (value >> 16 & 0xff) + (value >> 8 & 0xff) + (value >> 0 & 0xff);
									break;

								case 5: // '\005'
									version = String.valueOf(value);
									break;
								}
								icqcontact.setClientVersion(version);
								break;
							}
						}
						int clientIndex = clientrule.getClientIndex();
						// A negative client index means no icon; IcqContact.getOverlay draws only
						// for a positive id.
						int imageId = clientIndex < 0 ? -1 : icqstatusprovider.getClientImageId(clientIndex);
						icqcontact.setClientInfo(clientrule.getDescription(), imageId);
						break;
					}
				}
			}
		} while (true);
	}

	/**
	 * True when some capability is at least as long as the pattern and starts with it; an empty
	 * vector gives false.
	 */
	private static boolean containsPattern(byte pattern[], Vector vector) {
		int i = vector.size();
		boolean flag = false;
		int k = 0;
		do {
			if (k >= i) {
				break;
			}

			byte capability[] = (byte[]) vector.elementAt(k);
			int j = pattern.length;
			if (capability.length < j) {
				k++;
				continue;
			}
			int l = 0;
			for (; l < j && capability[l] == pattern[l]; l++) {
				;
			}
			if (l == j) {
				flag = true;
				break;
			}
			k++;
		} while (true);
		return flag;
	}

	/**
	 * Negative trailing parts are dropped: (1,2,-1,-1) gives "1.2" and (1,2,3,-1) gives "1.2.3";
	 * bytes 0x80 to 0xFF passed without a mask arrive negative.
	 */
	private static String formatVersion(int i, int j, int k, int l) {
		String s = i + "." + j;
		if (k >= 0 || l >= 0) {
			s = s + "." + k;
			if (l >= 0) {
				s = s + "." + l;
			}
		}
		return s;
	}

	public final void addRule(ClientRule clientrule) {
		rules.addElement(clientrule);
	}
}
