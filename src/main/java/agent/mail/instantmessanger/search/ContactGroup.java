/*
 * Key and name pair that also holds an untyped list of items, empty at construction.
 */
package agent.mail.instantmessanger.search;

import java.util.ArrayList;

class ContactGroup extends StringPair {
	public ArrayList items=new ArrayList();
	public ContactGroup(String a,String b){
		super(a,b);
	}
}
