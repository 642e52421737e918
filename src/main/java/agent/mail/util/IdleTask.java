package agent.mail.util;

import agent.mail.AgentRuntime;

class IdleTask implements Runnable {
  final ScreenIdleMonitor owner;
  
  IdleTask(ScreenIdleMonitor owner) {
    this.owner = owner;
  }

  public void run() {
    this.owner.cancelIdle();
    if (AgentRuntime.c2dmRegistrar.getState() == 4) {
      AgentRuntime.imService.goOffline();
    }
  }
}
