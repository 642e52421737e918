/*
 * Maps ICQ accounts and contacts to the icons, labels and extended-status strings shown in the UI.
 * loadResources starts an IcqDataLoader that fills the package-private tables below in the
 * background. getClientImageId, getExtStatusCap, getExtStatusByImage and sendToContact read those
 * tables, and so does getStatusIconId on its plain-status path; all of them fail on null until the
 * loader has run. getStatusName and getStatusDrawable need no loaded state. They branch first on
 * the pending and unauthorized flags, then on the contact's position value, and choose the mrim or
 * icq drawable set by isMailRuAccount.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.ServiceComponent;
import agent.mail.instantmessanger.icq.status.StatusInfo;
import agent.mail.instantmessanger.icq.status.StatusTextList;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Vector;

public class IcqStatusProvider extends ServiceComponent
{
  final Vector pending = new Vector();
  
  /**
   * Plain status code to Integer drawable id, filled by IcqDataLoader.
   */
  HashMap statusIconIds;
  
  /**
   * Indexed by extended-status number. The same index selects the capsManager text in
   * getExtStatusByImage.
   */
  TypedArray statusBigImages;
  
  /**
   * Translates an extended-status image index into an index of statusCaps. A negative entry means
   * that status has no cap string.
   */
  int[] statusImageIndexToCapIndex;
  
  String[] statusCaps;
  
  TypedArray clientImages;
  
  ClientDetector statusHelper;
  
  StatusTextList capsManager;
  
  ClientRule contactHelper;
  
  public IcqStatusProvider(IMService svc)
  {
    super(svc);
  }
  
  /**
   * Returns at once. The tables are filled asynchronously, so readers must wait until
   * IcqDataLoader.onPostExecute has flushed the contact list.
   */
  public final void loadResources()
  {
    new IcqDataLoader(this).execute(new Void[0]);
  }
  
  /**
   * Picks the account's own icon. An online account whose extended status code is not -1 gets the
   * entry at that index of icq_ext_status_images, or icq_status_online when that entry holds no
   * resource. Any other account is looked up by its plain status code in statusIconIds.
   */
  public final int getStatusIconId(IcqAccount account)
  {
    StatusInfo statusInfo = account.getStatusInfo();
    int result;
    if ((statusInfo.code != -1) && (account.isOnline()))
    {
      if (statusInfo.code != -1) {
        int index = statusInfo.code;
      }
      
      result = AgentRuntime.appContext.getResources()
          .obtainTypedArray(
              agent.mail.R.array.icq_ext_status_images)
          .getResourceId(statusInfo.code,
              agent.mail.R.drawable.icq_status_online);
    }
    else
    {
      // For example, status code 3 yields the away avatar. An offline account that still carries
      // an extended status also lands here and shows its plain-status icon.
      Integer iconId = (Integer) statusIconIds.get(account.getStatusCode());
      if (iconId == null) {
        return agent.mail.R.drawable.icq_status_online_ava;
      }
      return iconId.intValue();
    }
    return result;
  }
  
  /**
   * Label precedence: pending beats unauthorized, and both beat the position value.
   */
  public final String getStatusName(IcqContact contact)
  {
    String statusName;
    if (contact.isPending()) {
      statusName = service
          .getString(agent.mail.R.string.contact_mrim_status_temporary);
    } else if (contact.isUnauthorized()) {
      statusName = service
          .getString(agent.mail.R.string.contact_mrim_status_unathorized);
    } else {
      // Position values are matched exactly, so an unlisted value such as 8 or 64 falls to the
      // default online label.
      switch (contact.getPosition())
      {
      case -1:
        statusName = service
            .getResources()
            .getString(
                agent.mail.R.string.mrim_contact_status_name_offline);
        
        break;
      case 0: 
        statusName = service
            .getResources()
            .getString(agent.mail.R.string.mrim_contact_status_name_online);
        
        break;
      case 1: 
        statusName = service
            .getResources()
            .getString(agent.mail.R.string.mrim_contact_status_name_away);
        
        break;
      case 2: 
        statusName = service
            .getResources()
            .getString(agent.mail.R.string.mrim_contact_status_name_dnd);
        
        break;
      case 4: 
        statusName = service.getResources().getString(
            agent.mail.R.string.icq_contact_status_name_na);
        break;
      case 16: 
        statusName = service.getResources().getString(
            agent.mail.R.string.icq_contact_status_name_busy);
        break;
      
      case 32: 
        statusName = service
            .getResources()
            .getString(
                agent.mail.R.string.mrim_contact_status_name_chatready);
        
        break;
      case 256: 
        statusName = service
            .getResources()
            .getString(
                agent.mail.R.string.mrim_contact_status_name_invisible);
        
        break;
      case 8193: 
        statusName = service.getResources().getString(
            agent.mail.R.string.icq_contact_status_name_lunch);
        break;
      case 12288: 
        statusName = service.getResources().getString(
            agent.mail.R.string.icq_contact_status_name_evil);
        break;
      case 16384: 
        statusName = service.getResources().getString(
            agent.mail.R.string.icq_contact_status_name_depression);
        break;
      case 20480: 
        statusName = service.getResources().getString(
            agent.mail.R.string.icq_contact_status_name_home);
        break;
      case 24576: 
        statusName = service.getResources().getString(
            agent.mail.R.string.icq_contact_status_name_work);
        break;
      default: 
        statusName = service
            .getResources()
            .getString(agent.mail.R.string.mrim_contact_status_name_online);
      }
    }
    return statusName;
  }
  
  /**
   * Uses the same precedence and position values as getStatusName. Where a case has two icon sets,
   * isMailRuAccount picks the mrim drawable. Positions 4 and 8193 through 24576 always use the icq
   * drawable, and a mail.ru contact at position 16 reuses the mrim dnd icon.
   */
  public final Drawable getStatusDrawable(IcqContact contact)
  {
    boolean isMailRu = contact.isMailRuAccount();
    Drawable statusDrawable;
    // Pending and unauthorized contacts share one neutral icon per set.
    if (contact.isPending() || contact.isUnauthorized()) {
      statusDrawable = isMailRu ? service
          .getResources()
          .getDrawable(
              agent.mail.R.drawable.mrim_contact_status_undetermined) : service
          .getResources().getDrawable(
              agent.mail.R.drawable.icq_status_grey);
    } else {
      switch (contact.getPosition())
      {
      case -1:
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_offline) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_offline);
        
        break;
      case 0: 
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_online) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_online);
        
        break;
      case 1: 
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_away) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_away);
        
        break;
      case 2: 
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_dnd) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_dnd);
        
        break;
      case 4: 
        statusDrawable = service.getResources().getDrawable(
            agent.mail.R.drawable.icq_status_na);
        
        break;
      case 16: 
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_dnd) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_busy);
        
        break;
      case 32: 
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_chat) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_chat);
        
        break;
      case 256: 
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_invisible) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_invisible);
        
        break;
      case 8193: 
        statusDrawable = service.getResources().getDrawable(
            agent.mail.R.drawable.icq_status_hungry);
        
        break;
      case 12288: 
        statusDrawable = service.getResources().getDrawable(
            agent.mail.R.drawable.icq_status_evil);
        
        break;
      case 16384: 
        statusDrawable = service.getResources().getDrawable(
            agent.mail.R.drawable.icq_status_depression);
        
        break;
      case 20480: 
        statusDrawable = service.getResources().getDrawable(
            agent.mail.R.drawable.icq_status_home);
        
        break;
      case 24576: 
        statusDrawable = service.getResources().getDrawable(
            agent.mail.R.drawable.icq_status_work);
        
        break;
      // Unknown positions show as online, matching the default label in getStatusName.
      default: 
        statusDrawable = isMailRu ? service
            .getResources()
            .getDrawable(
                agent.mail.R.drawable.mrim_contact_status_online) : service
            .getResources().getDrawable(
                agent.mail.R.drawable.icq_status_online);
      }
    }
    return statusDrawable;
  }
  
  /**
   * Returns -1 when the entry at type holds no resource. Requires clientImages from the loader.
   */
  public final int getClientImageId(int type)
  {
    return clientImages.getResourceId(type, -1);
  }
  
  /**
   * Example: for guid 2 the table entry at index 2 is read. If it is 5 the result is
   * statusCaps[5]; if it is -1 the result is null, the same as for any guid outside the table.
   */
  public final String getExtStatusCap(int guid)
  {
    if ((guid >= 0) && (guid < statusImageIndexToCapIndex.length))
    {
      int capsIndex = statusImageIndexToCapIndex[guid];
      if (capsIndex >= 0) {
        return statusCaps[capsIndex];
      }
    }
    return null;
  }
  
  /**
   * Reverse lookup from a big-image resource id to the status text at the same index. The first
   * matching index wins, and null is returned when nothing matches.
   */
  public final String getExtStatusByImage(int resId)
  {
    int j = -1;
    int extStatusCount = statusBigImages.length();
    for (int i = 0; i < extStatusCount; i++) {
      // Entries without a resource read as -2, so they never match a caller's -1.
      if (statusBigImages.getResourceId(i, -2) == resId)
      {
        j = i;
        break;
      }
    }
    if (j >= 0) {
      return capsManager.getText(j);
    }
    return null;
  }
  
  /**
   * Hands the contact, the info vector and the four ints unchanged to the ClientDetector created
   * by the loader, with this provider as the first argument.
   */
  public final void sendToContact(IcqContact contact, Vector info, int first, int second, int third, int fourth)
  {
    statusHelper.detect(this, contact, info, first, second, third, fourth);
  }
}
