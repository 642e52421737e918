/*
 * Plain holder for two strings, a key and a name.
 */
package agent.mail.instantmessanger.search;

class StringPair {
	public String key,name;
	public StringPair(String a,String b){
		key=a;
		name=b;
	}
}
