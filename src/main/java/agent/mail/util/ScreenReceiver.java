package agent.mail.util;

import agent.mail.AgentRuntime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {
  final ScreenIdleMonitor owner;

  ScreenReceiver(ScreenIdleMonitor owner) {
    this.owner = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ScreenIdleMonitor.screenOn = intent.getAction().equals(Intent.ACTION_SCREEN_ON);
    if (AgentRuntime.c2dmRegistrar != null) {
      if (AgentRuntime.c2dmRegistrar.getState() == 4) {
        if (ScreenIdleMonitor.screenOn) {
          owner.cancelIdle();
        }
        else {
          owner.scheduleIdle();
        }
      }
    }
  }
}
