/*
 * Runnable over the owner account's pendingReconnects vector. Each run scans the vector from the
 * end and times out entries whose opened time is more than 6000 ms old, then decides whether to
 * post reconnectTask again. reconnectPending records whether a further run is scheduled.
 */
package agent.mail.instantmessanger.mrim;

import java.util.Vector;

/**
 * Drops pending contacts that waited longer than six seconds and
 * reschedules itself while any remain.
 */
class MrimTimeoutTask implements Runnable
{
    final MrimAccount owner;
    MrimTimeoutTask(MrimAccount account)
    {
        owner = account;
    }

    @Override
    public void run()
    {
        Vector pendingReconnects = owner.pendingReconnects;
        long currentTime = System.currentTimeMillis();
        int nCount = pendingReconnects.size();
        // Walks backwards so that removeElementAt(i) shifts only entries already visited.
        for(int i = nCount - 1; i >= 0; i--)
        {
            MrimContact2 mc = (MrimContact2)pendingReconnects.elementAt(i);
            // The comparison is strict: an entry opened at time t is dropped by a run at t+6500,
            // but kept by a run at exactly t+6000.
            if((currentTime - mc.getOpenedTime()) > 6000L)
            {
                // Clears the opened mark and notifies the account before the entry leaves the
                // vector.
                mc.setOpened(false);
                MrimAccount.onContactTimeout(mc);
                pendingReconnects.removeElementAt(i);
            }
        }

        if(pendingReconnects.size() > 0)
        {
            // Removes any earlier post of reconnectTask before posting it again, so exactly one
            // run is queued 2000 ms later.
            owner.reconnectHandler.removeCallbacks(owner.reconnectTask);
            owner.reconnectHandler.postDelayed(owner.reconnectTask, 2000L);
            owner.reconnectPending = true;
        }
        else
        {
            owner.reconnectPending = false;
        }
    }
}
