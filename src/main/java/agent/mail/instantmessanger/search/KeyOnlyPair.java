/*
 * String pair built from a key alone, with its name left null.
 */
package agent.mail.instantmessanger.search;

class KeyOnlyPair extends StringPair {
	public KeyOnlyPair(String a){
		super(a,null);
	}
}
