/*
 * An ArrayList pre-sized and filled with the constructor arguments in the order given.
 */
package agent.mail;

import java.util.ArrayList;

public class VarargList extends ArrayList {
	public VarargList(Object... entries) {
		super(entries.length);
		for (Object e : entries) {
			add(e);
		}
	}
}
