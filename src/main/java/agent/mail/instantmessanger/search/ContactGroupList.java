/*
 * Key and name pair carrying its own untyped list of items, empty at construction.
 */
package agent.mail.instantmessanger.search;

import java.util.ArrayList;

class ContactGroupList extends StringPair {
	public ArrayList items=new ArrayList();
	public ContactGroupList(String a,String b){
		super(a,b);
	}
}
