/*
 * Builds a list of attachment descriptions from a JSON array and keeps it under a caller-supplied
 * id. Lookups by part id scan this list.
 */
package agent.mail.mailbox.attachment;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentList {
	
	private String listId; //ид списка
	private Vector items; //вложения

	public AttachmentList(JSONArray json, String id){
		listId = id;
		items = new Vector();
		int len = json.length();
		// An element that is not an object, or that lacks a key AttachmentInfo requires, throws
		// JSONException and is left out. The list can therefore be shorter than the array.
		for (int i = 0; i < len; i++){
			try {
				JSONObject obj = json.getJSONObject(i);
				items.addElement(new AttachmentInfo(obj));
			} catch (JSONException e) {
			}
		}
	}
	
	public final String getId(){
		return listId;
	}
	
	/**
	 * Returns the internal Vector itself, so changes made by callers show up in this list.
	 */
	public final Vector getItems(){
		return items;
	}
	
	public final AttachmentInfo findById(String part_id){
		AttachmentInfo ai = null;
		// Returns the first entry whose part id matches. It returns null for a null id, an empty
		// list, or no match.
		if (part_id != null && items != null && items.size() > 0){
			Iterator iter = items.iterator();
			while (iter.hasNext()){
				AttachmentInfo tmp = (AttachmentInfo) iter.next();
				if (tmp.getPartId().equals(part_id)){
					ai = tmp;
					break;
				}
			}
		}
		return ai;
	}

}
