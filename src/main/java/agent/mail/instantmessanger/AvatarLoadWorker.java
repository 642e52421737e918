/*
 * A background loop drains the loader's pending queue. For each request it reads the cached
 * bitmap, then either publishes it at once or moves the request to the save queue for a network
 * check. It sleeps on its own monitor while the queue is empty, and requestAvatar and stop wake it
 * with notifyAll on this object. It ends when running is false or the wait is interrupted.
 */
package agent.mail.instantmessanger;

import android.graphics.Bitmap;

class AvatarLoadWorker implements Runnable
{
    final AvatarLoader loader;

    AvatarLoadWorker(AvatarLoader avatarLoader)
    {
        loader = avatarLoader;
    }

    @Override
    public void run()
    {
        while(loader.running)
        {
            synchronized(this)
            {
                if(loader.pendingQueue.isEmpty())
                {
                    try
                    {
                        wait();
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        return;
                    }
                    continue;
                }
            }
            AvatarRequest avatarrequest = loader.takeNextRequest(loader.pendingQueue);
            if(avatarrequest == null || avatarrequest.contact == null)
                continue;
            Bitmap bitmap = loader.readCachedBitmap(avatarrequest);
            if(bitmap != null)
            {
                avatarrequest.bitmap = bitmap;
            } else
            {
                // With no cache file, the last access time is set to zero so downloadAvatar sends
                // no If-Modified-Since header and fetches the full image.
                avatarrequest.contact.setLastAccess(avatarrequest.big, 0L);
            }
            // Temp avatars found in the cache are never checked against the network.
            if(avatarrequest.temp && avatarrequest.bitmap != null)
            {
                avatarrequest.publish();
                continue;
            }
            long l = System.currentTimeMillis();
            // checks the server for a newer avatar at most once a day
            long l1 = 0x5265c00L;
            if(IMNetworkStateReceiver.isWifiConnected())
            {
                l1 = 0x5265c00L;
                if(avatarrequest.big)
                    l1 = 0x5265c00L;
            } else
            if(avatarrequest.big);
            // The request goes to the save worker only when the interval since the last check has
            // passed and a network is up. Otherwise any cached bitmap is published, and publish
            // does nothing when there is none.
            if(l >= l1 + avatarrequest.contact.getLastCheck(avatarrequest.big) && IMNetworkStateReceiver.isNetworkConnected())
            {
                if(!loader.running)
                    return;
                if(!loader.saveQueue.contains(avatarrequest))
                {
                    loader.saveQueue.add(avatarrequest);
                    synchronized(loader.saveWorker)
                    {
                        loader.saveWorker.notifyAll();
                    }
                }
            } else
            {
                avatarrequest.publish();
            }
        }
    }
}
