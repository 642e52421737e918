/*
 * Feeds the contact list with rows for an opened-chats header, a contacts header, accounts,
 * contact groups and contacts. refresh reads display preferences and gets the accounts and active
 * chats from imService. rebuildItems then gives every item an integer sortKey and inserts the rows
 * to show into visibleItems, a SortedContactList ordered by ItemComparator, while sortedItems
 * holds every listed contact. getView builds or reuses a row view by item type. onContactChanged
 * and onAccountUpdated re-key and re-insert a single contact without a full rebuild.
 */
package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Comparator;

public class ContactListAdapter
  extends BaseAdapter
  implements Filterable
{
  /**
   * Sort key bands, smallest first: opened-chats header 1000; contacts in locked chats, rank +
   * 1000 or + 1200; contacts header and ungrouped contacts, 2000 (+ rank); accounts, 3000 online
   * or 33000 offline, plus 1000 per account index; groups 15 apart after their account.
   */
  protected static int onlineGroupOrder = 3000;
  protected static int offlineGroupOrder = 33000;
  protected static int itemIndentStep = 15;
  protected boolean showingFilterResults;
  protected boolean initialized = false;
  protected SortedContactList visibleItems;
  protected SortedContactList sortedItems;
  protected ContactFilter filter;
  protected ContactGroupItem contactsGroup;
  private static int onlineContactBase = 1200;
  private static int offlineContactBase = 2000;
  private static int openedChatsGroupOrder = 1000;
  private static int contactSpacing = 1000;
  public ContactListFlags settings = new ContactListFlags();
  private ContactGroupItem openedChatsGroup;
  /**
   * Ranks added to a base key; a lower rank sorts first within its band.
   */
  private static int offlineMessageRank = 8;
  private static int callRank = 10;
  private static int unreadRank = 12;
  private static int onlineRank = 2;
  private static int offlineRank = 6;
  private static int onlineMessageRank = 4;
  /**
   * Row size mode passed on to every row view the adapter creates.
   */
  private int viewMode;
  private final ContactListStyle listStyle;

  public ContactListAdapter(ContactListStyle paramContactListStyle, int paramInt)
  {
    this.listStyle = paramContactListStyle;
    String str1 = AgentRuntime.appContext.getString(R.string.contact_list_group_name_openned_chats);
    ContactGroupItem localContactGroupItem1 = new ContactGroupItem(str1);
    this.openedChatsGroup = localContactGroupItem1;
    ContactGroupItem localContactGroupItem2 = this.openedChatsGroup;
    int i = openedChatsGroupOrder;
    localContactGroupItem2.sortKey = i;
    String str2 = AgentRuntime.appContext.getString(R.string.contact_list_group_name_contacts);
    ContactGroupItem localContactGroupItem3 = new ContactGroupItem(str2);
    this.contactsGroup = localContactGroupItem3;
    ContactGroupItem localContactGroupItem4 = this.contactsGroup;
    int j = offlineContactBase;
    localContactGroupItem4.sortKey = j;
    this.viewMode = paramInt;
  }

  /**
   * Reads the four display flags; showStatus can be true only when showName is, and showAvatar
   * defaults to true.
   */
  protected void loadSettings()
  {
    this.settings.showName = AgentRuntime.prefs.getBoolean("contactlist_show_profiles", false);
    this.settings.showStatus = (this.settings.showName) && (AgentRuntime.prefs.getBoolean("contactlist_show_groups", false));
    this.settings.showAvatar = AgentRuntime.prefs.getBoolean("contactlist_show_offline", true);
    this.settings.showPhoto = AgentRuntime.prefs.getBoolean("contactlist_show_photo", false);
  }

  /**
   * Must run before the list queries the adapter, since getCount and getItem read visibleItems,
   * which only rebuildItems sets.
   */
  public void refresh()
  {
    loadSettings();
    ArrayList localArrayList1 = AgentRuntime.imService.getContacts();
    boolean bool2 = this.settings.showName;
    boolean bool3 = this.settings.showStatus;
    boolean bool1 = this.settings.showAvatar;
    ArrayList localArrayList2 = AgentRuntime.imService.getActiveChats((Account)null);
    rebuildItems(localArrayList1, bool2, bool3, localArrayList2);
    // While a filter is active it re-runs with its current text, so the filtered result is
    // published instead of the full list.
    if (isFiltering()) {
      this.filter.filter(this.filter.getFilterText());
    } else {
      notifyDataSetChanged();
    }
  }

  protected static Comparator createComparator()
  {
    return new ItemComparator((byte)0);
  }

  /**
   * Keys each account by its online state and position, its groups after it, and then each of its
   * contacts. For example, the second account (j = 1), online, gets 3000 + 1000 = 4000. Its third
   * group (i1 = 2) gets 4000 + 3*15 = 4045. An online contact in that group, with groups shown,
   * gets 4045 + 2 = 4047.
   */
  protected void assignSortKeys(ArrayList paramArrayList, boolean paramBoolean1, boolean paramBoolean2)
  {
    int i = paramArrayList.size();
    for (int j = 0; j < i; j++)
    {
      Account localAccount = (Account)paramArrayList.get(j);
      int m = localAccount.sortKey = (localAccount.isOnline() ? onlineGroupOrder : offlineGroupOrder) + contactSpacing * j;
      ArrayList localArrayList1 = localAccount.getRawContacts();
      int n = localArrayList1.size();
      for (int i1 = 0; i1 < n; i1++) {
        ((ContactItem)localArrayList1.get(i1)).sortKey = (i1 + 1) * itemIndentStep + m;
      }
      ArrayList localArrayList2 = localAccount.getContacts();
      if (localArrayList2 != null) {
        for (Contact localContact1 : (ArrayList<Contact>)localArrayList2) {
          assignContactSortKey(localContact1, paramBoolean1, paramBoolean2);
        }
      }
    }
  }

  /**
   * Chooses a rank, with later checks overriding earlier ones: online 2 or offline 6; then 4 or 8
   * if the contact can message and invite; then 12 for listed-with-history or unread-with-voice;
   * then 10 for a callable phone. The rank is added to a base chosen by chat state and display
   * settings. A typing contact gets key 0 directly.
   */
  private static void assignContactSortKey(Contact paramContact, boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramContact.typing)
    {
      paramContact.sortKey = 0;
      return;
    }
    // Contacts with flags 3 ignore group placement, so they key off their account or the contacts
    // header.
    if (paramContact.getFlags() == 3) {
      paramBoolean2 = false;
    }
    int i;
    if (paramContact.isOnlineNow()) {
      i = onlineRank;
    } else {
      i = offlineRank;
    }
    if ((paramContact.canMessage()) && (paramContact.canInvite()))
    {
      if (paramContact.isOnlineNow()) {
        i = onlineMessageRank;
      } else {
        i = offlineMessageRank;
      }
    }
    if (((paramContact.isVisibleInList()) && (paramContact.hasHistory())) || ((paramContact.hasUnread()) && (paramContact.supportsVoice()))) {
      i = unreadRank;
    }
    if ((paramContact.canCall()) && (paramContact.isPhone())) {
      i = callRank;
    }
    // A locked node puts the contact in the opened-chats band: with a count above 0 an online
    // contact gets 2 + 1000 = 1002, otherwise 2 + 1200 = 1202.
    ContactListNode localContactListNode = AgentRuntime.imService.createMessage(paramContact.getFlags(), paramContact.getAccountName(), paramContact.getId());
    if ((localContactListNode != null) && (localContactListNode.isLocked())) {
      paramContact.sortKey = (localContactListNode.getCount() > 0 ? i + openedChatsGroupOrder : i + onlineContactBase);
    } else if ((paramBoolean1) && (!paramBoolean2)) {
      paramContact.sortKey = (i + paramContact.getAccount().sortKey);
    } else if ((paramBoolean1) && (paramBoolean2)) {
      // With groups shown, a contact without a menuItem falls back to its account's key.
      paramContact.sortKey = (paramContact.menuItem != null ? i + paramContact.menuItem.sortKey : i + paramContact.getAccount().sortKey);
    } else {
      // Without account rows, the contact goes under the contacts header at 2000 + rank.
      paramContact.sortKey = (i + offlineContactBase);
    }
  }

  /**
   * True when any node in the list matches the contact and is locked; such contacts are listed
   * under opened chats and skipped elsewhere.
   */
  private static boolean isInActiveAccount(Contact paramContact, ArrayList paramArrayList)
  {
    for (ContactListNode localContactListNode : (ArrayList<ContactListNode>)paramArrayList) {
      if ((localContactListNode.matches(paramContact)) && (localContactListNode.isLocked())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Recomputes all keys and builds a fresh list of rows; visibleItems is replaced only at the end,
   * so the old list is served until the new one is complete.
   */
  protected void rebuildItems(ArrayList paramArrayList1, boolean paramBoolean1, boolean paramBoolean2, ArrayList paramArrayList2)
  {
    Comparator localComparator = createComparator();
    SortedContactList localSortedContactList = new SortedContactList(this, localComparator);
    // sortedItems collects every listed contact, visibleItems only the shown rows
    this.sortedItems = new SortedContactList(this, localComparator);
    assignSortKeys(paramArrayList1, paramBoolean1, paramBoolean2);
    // Hide-empty-groups preference, true by default.
    boolean bool1 = PreferenceManager.getDefaultSharedPreferences(AgentRuntime.appContext).getBoolean("contactlist_hide_empty_groups", true);
    // The opened-chats header appears only when there are active chats, and its contacts only
    // while the header is expanded.
    if (paramArrayList2.size() > 0)
    {
      localSortedContactList.insertSorted(this.openedChatsGroup);
      if (this.openedChatsGroup.isExpanded()) {
        for (ContactListNode localContactListNode : (ArrayList<ContactListNode>)paramArrayList2) {
          localSortedContactList.insertSorted(localContactListNode.getContact());
        }
      }
    }
    // The contacts header is shown only without account rows and with active chats. Otherwise it
    // is forced expanded, so the ungrouped contacts below still show.
    if ((!paramBoolean1) && (!paramArrayList2.isEmpty())) {
      localSortedContactList.insertSorted(this.contactsGroup);
    } else {
      this.contactsGroup.setExpanded(true);
    }
    for (Account localAccount : (ArrayList<Account>)paramArrayList1)
    {
      // With account rows, a collapsed account shows only its own row.
      if (paramBoolean1)
      {
        localSortedContactList.insertSorted(localAccount);
        if (!localAccount.isExpanded()) {
          continue;
        }
      }
      boolean bool3;
      // Group rows are used only for protocol types other than 3, and only when showStatus is set.
      if (localAccount.getProtocolType() == 3) {
        bool3 = false;
      } else {
        bool3 = paramBoolean2;
      }
      if (bool3)
      {
        ArrayList localArrayList1 = localAccount.getRawContacts();
        if (localArrayList1 != null) {
          for (ContactItem localContactItem : (ArrayList<ContactItem>)localArrayList1) {
            // A group starts as empty when empty groups are hidden or its id is not positive; each
            // contact shown below clears the flag on its group.
            localContactItem.setEmpty((bool1) || (localContactItem.getItemId() <= 0));
          }
        }
      }
      ArrayList localArrayList2 = localAccount.getContacts();
      if (localArrayList2 != null)
      {
        boolean bool6 = this.contactsGroup.isExpanded();
        for (Contact localContact : (ArrayList<Contact>)localArrayList2)
        {
          if (!localContact.typing)
          {
            ContactItem localContactItem1 = localContact.menuItem;
            // A contact needs a group item, and a type-1 contact in group -6 is left out of both
            // lists.
            if ((localContactItem1 != null) && ((localContact.getFlags() != 1) || (localContactItem1.getItemId() != -6)))
            {
              // Every contact passing the group check goes into sortedItems, even if it is hidden
              // from the visible rows below.
              this.sortedItems.insertSorted(localContact);
              // Left out of the visible rows: contacts of a collapsed account, contacts already
              // under opened chats, and, when showAvatar is off, contacts with voice or history
              // and offline non-phone contacts.
              if (((paramBoolean1) && (!localAccount.isExpanded())) || (isInActiveAccount(localContact, paramArrayList2)) || ((!this.settings.showAvatar) && ((localContact.supportsVoice()) || (localContact.hasHistory()))) || ((!this.settings.showAvatar) && (!localContact.isPhone()) && (!localContact.isOnlineNow()))) {
                continue;
              }
              // Without groups, the contact shows only while the contacts header is expanded.
              if (!bool3)
              {
                if (bool6)
                {
                  localSortedContactList.insertSorted(localContact);
                  localContactItem1.setEmpty(false);
                }
                continue;
              }
              // With groups, the contact shows if its group is expanded, but the group is marked
              // non-empty either way so a collapsed group keeps its row.
              if (localContactItem1.isExpanded()) {
                localSortedContactList.insertSorted(localContact);
              }
              localContactItem1.setEmpty(false);
            }
          }
        }
      }
      if (bool3)
      {
        ArrayList localArrayList3 = localAccount.getRawContacts();
        if (localArrayList3 != null) {
          for (ContactItem localContactItem2 : (ArrayList<ContactItem>)localArrayList3) {
            // Group -6 is never shown; an empty group appears only if hiding is off and its id is
            // positive.
            if ((localContactItem2.getItemId() != -6) && ((!localContactItem2.isEmpty()) || ((!bool1) && (localContactItem2.getItemId() > 0)))) {
              localSortedContactList.insertSorted(localContactItem2);
            }
          }
        }
      }
    }
    this.visibleItems = localSortedContactList;
  }

  @Override
  public int getCount()
  {
    return this.visibleItems.size();
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.visibleItems.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return 0L;
  }

  /**
   * Contact item types 3 to 6 get an IMContactViewImplementation, type 2 a GroupHeaderItem and
   * type 1 a ContactItemView. A recycled view is rebound only when its getViewType is 1, 2 or 3
   * respectively; otherwise a new view is built.
   */
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ContactItemBase localContactItemBase = null;
    if (paramView != null) {
      localContactItemBase = (ContactItemBase)paramView;
    }
    ContactListItem2 localContactListItem2 = (ContactListItem2)getItem(paramInt);
    int i = localContactListItem2.getItemType();
    if ((i == 4) || (i == 3) || (i == 5) || (i == 6))
    {
      Contact localContact = (Contact)localContactListItem2;
      Bitmap localBitmap1 = localContact.getAvatar();
      Bitmap localBitmap2 = null;
      int j = localContact.getStatus();
      // getStatus returns a drawable id, and a value of 0 or less means no status bitmap.
      if (j > 0) {
        localBitmap2 = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(j)).getBitmap();
      }
      Bitmap localBitmap3 = localContact.getOverlay();
      localContact.getTitle();
      String str1 = localContact.getStatusText();
      boolean bool1 = localContact.isOpened();
      Bitmap localBitmap4 = localContact.getIcon();
      if ((localContactItemBase != null) && (localContactItemBase.getViewType() == 1))
      {
        IMContactViewImplementation localIMContactViewImplementation = (IMContactViewImplementation)localContactItemBase;
        Bitmap localBitmap5 = localContact.getAvatar();
        int k = localContact.getStatus();
        Bitmap localBitmap6 = k > 0 ? ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(k)).getBitmap() : null;
        Bitmap localBitmap7 = localContact.getOverlay();
        String str2 = localContact.getStatusText();
        boolean bool2 = localContact.isOpened();
        localIMContactViewImplementation.bind(localBitmap5, localContact.getIcon(), localBitmap6, localBitmap7, localContact, str2, bool2, (this.settings.showPhoto) && (localContact.hasPhoto()));
        localIMContactViewImplementation.setContact(localContact);
      }
      else
      {
        IMContactViewImplementation localIMContactViewImplementation2 = createContactView(localContact, this.viewMode, this.listStyle, (this.settings.showPhoto) && (localContact.hasPhoto()));
        localContactItemBase = localIMContactViewImplementation2;
        localIMContactViewImplementation2.bind(localBitmap1, localBitmap4, localBitmap2, localBitmap3, localContact, str1, bool1, (this.settings.showPhoto) && (localContact.hasPhoto()));
      }
      // find the chat of this contact, searching from the end
      ArrayList localArrayList = AgentRuntime.imService.getChats();
      ContactListNode localContactListNode = null;
      for (int n = localArrayList.size() - 1; n >= 0; n--)
      {
        ContactListNode localContactListNode2 = (ContactListNode)localArrayList.get(n);
        if ((localContactListNode2.getKind() == localContact.getFlags()) && (localContactListNode2.getKey().equals(localContact.getAccountName())) && (localContactListNode2.getLabel().equals(localContact.getId())))
        {
          localContactListNode = localContactListNode2;
          break;
        }
      }
      // The row state is the chat's count, or 0 when no chat matches; setLevel runs only when a
      // chat was found.
      int i2 = localContactListNode == null ? 0 : localContactListNode.getCount();
      ((ContactListEntry)localContactItemBase).setState(i2);
      if (localContactListNode != null) {
        ((ContactListEntry)localContactItemBase).setLevel(localContactListNode.getPriority());
      }
      return localContactItemBase;
    }
    if (i == 2)
    {
      ContactItem localContactItem = (ContactItem)localContactListItem2;
      if ((localContactItemBase != null) && (localContactItemBase.getViewType() == 2)) {
        ((GroupHeaderItem)localContactItemBase).updateGroup(localContactItem);
      } else {
        localContactItemBase = new GroupHeaderItem(localContactItem, this.listStyle, this.viewMode);
      }
    }
    else if (i == 1)
    {
      Account localAccount = (Account)localContactListItem2;
      if ((localContactItemBase != null) && (localContactItemBase.getViewType() == 3)) {
        ((ContactItemView)localContactItemBase).bindContact(localAccount);
      } else {
        localContactItemBase = new ContactItemView(localAccount, this.listStyle, this.viewMode);
      }
    }
    return localContactItemBase;
  }

  /**
   * Only paramContact is read from the arguments; view mode, style and the photo, filter and
   * initialized flags come from the adapter's fields.
   */
  protected IMContactViewImplementation createContactView(Contact paramContact, int paramInt, ContactListStyle paramContactListStyle, boolean paramBoolean)
  {
    return new IMContactViewImplementation(paramContact, this.viewMode, this.listStyle, (this.settings.showPhoto) && (paramContact.hasPhoto()), this.showingFilterResults, this.initialized, false);
  }

  /**
   * Redraws only if the changed contact is currently a visible row.
   */
  public final void onItemChanged(MrimContact2 paramMrimContact2)
  {
    SortedContactList localSortedContactList = this.visibleItems;
    if ((localSortedContactList != null) && (localSortedContactList.contains(paramMrimContact2))) {
      notifyDataSetChanged();
    }
  }

  /**
   * Moves a contact into the opened-chats band when its node is a current, locked chat. The test
   * sortKey - 1000 >= 1000 means the key is 2000 or more, so the contact is not yet in the 1000 to
   * 1999 band; for example, an online contact at 2002 becomes 2 + 1000 = 1002. It is re-inserted
   * only if it was already a visible row, and the header is added if missing.
   */
  public final void onAccountUpdated(ContactListNode paramContactListNode)
  {
    SortedContactList localSortedContactList1 = this.visibleItems;
    if (localSortedContactList1 != null)
    {
      SortedContactList localSortedContactList2 = localSortedContactList1;
      Contact localContact = paramContactListNode.getContact();
      if ((AgentRuntime.imService.getChats().contains(paramContactListNode)) && (localContact.sortKey - openedChatsGroupOrder >= contactSpacing) && (paramContactListNode.isLocked()))
      {
        if (localSortedContactList2.remove(localContact))
        {
          localContact.sortKey = ((localContact.isOnlineNow() ? onlineRank : offlineRank) + openedChatsGroupOrder);
          localSortedContactList2.insertSorted(localContact);
        }
        if (!localSortedContactList2.contains(this.openedChatsGroup)) {
          localSortedContactList2.insertSorted(this.openedChatsGroup);
        }
      }
      notifyDataSetChanged();
    }
  }

  /**
   * The flag is read when new contact views are created.
   */
  public final void setShowingFilterResults(boolean paramBoolean)
  {
    this.showingFilterResults = paramBoolean;
    notifyDataSetChanged();
  }

  @Override
  public Filter getFilter()
  {
    return this.filter;
  }

  /**
   * Filtering is on exactly while filter is non-null, and refresh routes its updates through it.
   */
  public final void startFilter()
  {
    ContactFilter localContactFilter = new ContactFilter(this);
    this.filter = localContactFilter;
  }

  /**
   * Clearing the filter and refreshing restores the full list.
   */
  public final void stopFilter()
  {
    this.filter = null;
    refresh();
  }

  public final boolean isFiltering()
  {
    return this.filter != null;
  }

  /**
   * Item types 1 to 6 map to view types 0 to 5, which matches getViewTypeCount of 6.
   */
  @Override
  public int getItemViewType(int paramInt)
  {
    return ((ContactListItem2)getItem(paramInt)).getItemType() - 1;
  }

  @Override
  public int getViewTypeCount()
  {
    return 6;
  }

  /**
   * Updates one contact in place: it is removed, re-keyed and re-inserted using the same
   * visibility rules as rebuildItems. The contact is kept when showAvatar is on, when it is
   * online, or when it has a locked chat. A contact with a locked chat is shown under opened chats
   * only while that header is expanded.
   */
  public final void onContactChanged(Contact paramContact)
  {
    SortedContactList localSortedContactList = this.visibleItems;
    if (localSortedContactList != null)
    {
      localSortedContactList.remove(paramContact);
      boolean bool1 = this.settings.showName;
      boolean bool2 = this.settings.showStatus;
      AgentRuntime.imService.getChats();
      assignContactSortKey(paramContact, bool1, bool2);
      ArrayList localArrayList = AgentRuntime.imService.getChats();
      boolean bool7 = isInActiveAccount(paramContact, localArrayList);
      boolean bool3 = this.contactsGroup.isExpanded();
      boolean bool4 = this.openedChatsGroup.isExpanded();
      ContactItem localContactItem = paramContact.menuItem;
      bool1 = this.settings.showName;
      bool2 = this.settings.showStatus;
      Account localAccount = paramContact.getAccount();
      if ((this.settings.showAvatar) || (paramContact.isOnlineNow()) || (bool7))
      {
        if ((bool7) && (bool4))
        {
          localSortedContactList.insertSorted(paramContact);
        }
        else if ((localContactItem != null) && ((!bool1) || (localAccount.isExpanded())))
        {
          // Without groups, the contact goes under the contacts header only if the header is
          // expanded. With groups, it shows only if its group is expanded, and the group is marked
          // non-empty.
          if (!bool2)
          {
            if ((bool3) && (!bool7))
            {
              localSortedContactList.insertSorted(paramContact);
              localContactItem.setEmpty(false);
            }
            else if ((bool7) && (bool4))
            {
              localSortedContactList.insertSorted(paramContact);
              localContactItem.setEmpty(false);
            }
          }
          else if ((!bool7) || (bool4))
          {
            if (localContactItem.isExpanded()) {
              localSortedContactList.insertSorted(paramContact);
            }
            localContactItem.setEmpty(false);
          }
          // The group row is added when groups are shown, the row is missing, and the group is
          // either non-empty or empty groups are allowed.
          boolean bool6 = AgentRuntime.prefs.getBoolean("contactlist_hide_empty_groups", true);
          if ((bool2) && (!localSortedContactList.contains(localContactItem)) && ((!bool6) || (!localContactItem.isEmpty()))) {
            localSortedContactList.insertSorted(localContactItem);
          }
        }
      }
      notifyDataSetChanged();
    }
  }
}
