/*
 * Receives push notifications and routes them by event type. Type 1 goes to the IM service as a
 * push message, type 4 goes to the mailbox manager as new mail, and type 5 leads either to going
 * online or to a missed-call notification. Each event is tied to an account found by its
 * lowercased account string, and is acted on only when that account is authorized for the relevant
 * service and, for types 1 and 5, idle. Any parsing or lookup failure, including a missing event
 * or an account that is not an MrimAccount, is swallowed and the push is dropped.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;

import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.util.c2dm.PushStateListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PushMessageHandler implements PushStateListener
{
  @Override
  public final void onStateChanged(int oldState, int newState) {
    // Registrations are synced only on the transition into state 4, not while already in it and
    // not when leaving it.
    if (oldState == 4 || newState != 4) {
      ;
    } else {
      AgentRuntime.imService.syncPushRegistrations();
    }
  }

  @Override
  public final void onReset() {}

  @Override
  public final void onIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    PushMessage message = new PushMessage();
    try {
      message.eventType = Integer.parseInt(extras.getString("event"));
      if (message.eventType == 1
              || message.eventType == 4
              || message.eventType == 5) {
        String uts = extras.getString("uts");
        if (TextUtils.isEmpty(uts)) {
          message.timestamp = System.currentTimeMillis();
        } else {
          // uts is in seconds, so "12" gives 12000 ms. An empty or missing value uses the local
          // clock instead, and either way toServerTime then adjusts the result.
          message.timestamp = Long.parseLong(uts) * 1000L;
        }
        message.timestamp = AgentRuntime.toServerTime(message.timestamp);
        message.account = extras.getString("account");
        if (message.account != null) {
          message.account = message.account.toLowerCase();
          Account contact = AgentRuntime.imService.findContact(1, message.account);
          if (contact != null) {
            message.sender = extras.getString("sender");
            if (message.sender == null) {
              message.sender = "";
            }
            message.text = extras.getString("text");
            if (message.text == null) {
              message.text = "";
            }
            message.counter = 1;
            try {
              // A missing or non-numeric counter leaves the default of 1.
              message.counter = Integer.parseInt(extras.getString("counter"));
            } catch (Throwable e) {}

            switch (message.eventType) {
              case 1: {
                if (((MrimAccount)contact).mrimAuthorized
                        && contact.updated
                        && !contact.isOnline()
                        && !contact.isVisible()
                        && !contact.isConnecting()) {
                  AgentRuntime.imService.onPushMessage(message);
                }
                break;
              }
              case 4: {
                if (!((MrimAccount) contact).mailAuthorized) {
                  break;
                }

                message.messageId = extras.getString("id");
                if (!TextUtils.isEmpty(message.messageId)) {
                  AgentRuntime.mailBoxManager.handleNewMail(message);
                }
                break;
              }
              case 5: {
                if (!((MrimAccount) contact).mrimAuthorized
                        || !contact.updated
                        || contact.isOnline()
                        || contact.isVisible()
                        || contact.isConnecting()) {
                  break;
                }

                boolean goOnline = false;
                // Going online needs a known time offset and an event within 30 seconds of now.
                // For example, events 12 s apart go online, while 45 s apart shows the missed-call
                // notice.
                if (AgentRuntime.hasTimeOffset()) {
                  long timeDiff = Math.abs(System.currentTimeMillis() - message.timestamp);
                  if (timeDiff >= 0L && timeDiff < 30000L) {
                    goOnline = true;
                  }
                }
                if (goOnline) {
                  AgentRuntime.imService.goOnline();
                } else {
                  AgentRuntime.imService.showMissedCallNotification(message);
                }
                break;
              }
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
