package agent.mail.instantmessanger.mrim;

class MrimKeepAliveTask implements Runnable
{

    final MrimProtocol connection;
    MrimKeepAliveTask(MrimProtocol protocol)
    {
        connection = protocol;
    }

    /**
     * Pings and reschedules itself while connected and the interval is positive
     */
    @Override
    public void run()
    {
        // The interval is read on each run. A zero or negative value, or a state other than 4,
        // stops the loop, and it must be posted again to restart.
        int ping = connection.pingTimeoutMs;
        if(connection.connectionState == 4 && ping > 0)
        {
            connection.sendPing();
            connection.handler.postDelayed(this, ping);
        }
    }
}
