/*
 * Mutable holder of three strings and a count, which start as empty strings and zero.
 */
package agent.mail.fragments;

class ResultHolder {

	public String primary = "";
	public String secondary = "";
	public int count = 0;
	public String tertiary = "";

	private ResultHolder() {
	};

	ResultHolder(byte unused) {
		this();
	}
}
