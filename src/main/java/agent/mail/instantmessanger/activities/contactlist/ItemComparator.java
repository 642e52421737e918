/*
 * Orders list items by ascending sortKey and breaks ties by comparing the contacts' sort names.
 */
package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Contact;

import java.util.Comparator;

class ItemComparator
implements Comparator
{
  private ItemComparator() {}

  ItemComparator(byte paramByte)
  {
    this();
  }

  @Override
  public int compare(Object paramObject1, Object paramObject2)
  {
    ContactListItem2 localContactListItem21 = (ContactListItem2)paramObject1;
    ContactListItem2 localContactListItem22 = (ContactListItem2)paramObject2;
    if (localContactListItem21.sortKey < localContactListItem22.sortKey) {
      return -1;
    }
    if (localContactListItem21.sortKey > localContactListItem22.sortKey) {
      return 1;
    }
    // Equal keys cast both items to Contact, so ties are resolved only between contacts.
    return ((Contact)localContactListItem21).getSortName().compareTo(((Contact)localContactListItem22).getSortName());
  }
}
