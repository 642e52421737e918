/*
 * Schedules KeepAliveTask for one account on a Handler tied to the constructing thread. State 2 is
 * stopped and is the initial state, 1 is suspended and 3 is active; only resume enters or keeps
 * state 3. Each scheduling removes any pending task first, so at most one is queued.
 */
package agent.mail.instantmessanger;

import android.os.Handler;

public class KeepAliveTimer {
    int idleTicks;
    int state;
    private Handler handler;
    private Runnable task;
    Account contact;

    public KeepAliveTimer(Account target) {
        state = 2;
        handler = new Handler();
        task = new KeepAliveTask(this);
        contact = target;
    }

    private void schedule() {
        handler.removeCallbacks(task);
        int delay = 10000;
        // The delay is 10 s up to 12 ticks, 20 s for 13 to 47 and 30 s above 48; exactly 48 falls
        // back to 10 s.
        if (idleTicks > 12 && idleTicks < 48) {
            delay = 20000;
        } else if (idleTicks > 48) {
            delay = 30000;
        }

        handler.postDelayed(task, delay);
    }

    private void cancel() {
        handler.removeCallbacks(task);
    }

    public final void stop() {
        state = 2;
        idleTicks = 0;
        cancel();
    }

    public final void suspend() {
        state = 1;
        idleTicks = 0;
        cancel();
    }

    public final void resume() {
        // From state 2 nothing happens; state 1 must be reached first, for example through
        // suspend.
        if (state == 1) {
            state = 3;
            idleTicks = 0;
            schedule();
        } else if (state == 3) {
            schedule();
        }

    }

    public final boolean isActive() {
        return state == 3;
    }
}
