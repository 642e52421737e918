/*
 * Describes one client-detection rule for ClientDetector. It holds optional filters on a type, a
 * capability count and three indexes; prefix patterns that must or must not appear; an optional
 * version-extraction action with its parameters; and the description and client index to report.
 * Each optional filter and the action has a has-flag that only its setter turns on, so an unset
 * criterion is skipped rather than compared with 0.
 */
package agent.mail.instantmessanger.icq;

import java.util.Vector;

public class ClientRule {
	private boolean hasType;
	private int type;
	private boolean hasSize;
	private int size;
	private boolean hasIndex;
	private int index;
	private boolean hasIndex2;
	private int index2;
	private boolean hasIndex3;
	private int index3;
	private boolean hasAction;
	private int action;
	// High nibble is the offset, low nibble the length
	private int nibbles;
	private byte[] matchBytes;
	private String description;
	/**
	 * Defaults to 0; ClientDetector treats only negative values as no icon.
	 */
	private int clientIndex;
	/**
	 * Include and exclude patterns are byte-array prefixes; the getters return these live vectors,
	 * so adding through a getter changes the rule.
	 */
	private Vector includes = new Vector();
	private Vector excludes = new Vector();

	public final void setType(int i) {
		hasType = true;
		type = i;
	}

	public final boolean hasType() {
		return hasType;
	}

	public final int getType() {
		return type;
	}

	public final void setSize(int i) {
		hasSize = true;
		size = i;
	}

	public final boolean hasSize() {
		return hasSize;
	}

	public final int getSize() {
		return size;
	}

	public final void setIndex(int i) {
		hasIndex = true;
		index = i;
	}

	public final boolean hasIndex() {
		return hasIndex;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex2(int i) {
		hasIndex2 = true;
		index2 = i;
	}

	public final boolean hasIndex2() {
		return hasIndex2;
	}

	public final int getIndex2() {
		return index2;
	}

	public final void setIndex3(int i) {
		hasIndex3 = true;
		index3 = i;
	}

	public final boolean hasIndex3() {
		return hasIndex3;
	}

	public final int getIndex3() {
		return index3;
	}

	public final void addInclude(byte pattern[]) {
		includes.addElement(pattern);
	}

	public final Vector getIncludes() {
		return includes;
	}

	public final void addExclude(byte pattern[]) {
		excludes.addElement(pattern);
	}

	public final Vector getExcludes() {
		return excludes;
	}

	public final void setAction(int i) {
		hasAction = true;
		action = i;
	}

	public final boolean hasAction() {
		return hasAction;
	}

	public final int getAction() {
		return action;
	}

	public final void setNibbles(int i) {
		nibbles = i;
	}

	public final int getNibbles() {
		return nibbles;
	}

	public final void setMatchBytes(byte bytes[]) {
		matchBytes = bytes;
	}

	public final byte[] getMatchBytes() {
		return matchBytes;
	}

	public final void setClientIndex(int i) {
		clientIndex = i;
	}

	public final int getClientIndex() {
		return clientIndex;
	}

	public final void setDescription(String s) {
		description = s;
	}

	public final String getDescription() {
		return description;
	}
}
