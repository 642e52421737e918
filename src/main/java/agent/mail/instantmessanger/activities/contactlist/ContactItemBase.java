/*
 * Base for contact-list row views, built on the shared app context; each subclass reports a type
 * id so rows can be reused.
 */
package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.AgentRuntime;

import android.view.View;

public abstract class ContactItemBase
extends View
{
  public ContactItemBase()
  {
    super(AgentRuntime.appContext);
  }

  public abstract int getViewType();
}
