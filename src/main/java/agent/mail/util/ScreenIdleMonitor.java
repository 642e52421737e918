package agent.mail.util;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.PushMessageHandler;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public class ScreenIdleMonitor {
  public static volatile boolean screenOn = true;

  private boolean timerPending = false;
  private boolean receiverRegistered = false;
  private Handler handler = new Handler();
  private BroadcastReceiver receiver = new ScreenReceiver(this);
  private IdleTask idleTask = null;
  private PushMessageHandler listener = new PushMessageHandler();

  public final void register() {
    if (!receiverRegistered) {
      IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      AgentRuntime.appContext.registerReceiver(receiver, filter);
      AgentRuntime.c2dmRegistrar.addListener(listener);
      receiverRegistered = true;
    }
  }

  public final void unregister() {
    if (receiverRegistered) {
      cancelIdle();
      AgentRuntime.c2dmRegistrar.removeListener(listener);
      AgentRuntime.appContext.unregisterReceiver(receiver);
      receiverRegistered = false;
    }
  }

  public final void scheduleIdle() {
    if (receiverRegistered) {
      cancelIdle();
      idleTask = new IdleTask(this);
      timerPending = true;
      handler.postDelayed(idleTask, 5 * 60 * 1000);
    }
  }

  public final void cancelIdle() {
    if (receiverRegistered) {
      if (timerPending) {
        timerPending = false;
        handler.removeCallbacks(idleTask);
      }
    }
  }
}
