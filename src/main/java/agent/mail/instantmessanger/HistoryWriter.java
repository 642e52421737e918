/*
 * The writer thread for ChatHistoryStore waits on its own monitor until enqueue adds a record. It
 * then appends records one at a time, oldest first, and posts each finished record to the store's
 * handler.
 */
package agent.mail.instantmessanger;

import java.io.IOException;

class HistoryWriter
  implements Runnable
{
  boolean running;
  final ChatHistoryStore owner;

  HistoryWriter(ChatHistoryStore paramChatHistoryStore)
  {
    this.owner = paramChatHistoryStore;
  }

  @Override
  public void run()
  {
    this.running = true;
    while (this.running)
    {
      synchronized (this)
      {
        if (this.owner.pendingWrites.isEmpty())
        {
          try
          {
            wait();
            continue;
          }
          catch (InterruptedException localInterruptedException)
          {
            // An interrupted wait is logged, and the loop goes on to the peek, which may find
            // nothing.
            localInterruptedException.printStackTrace();
          }
        }
      }

      // The record is peeked, not polled, so it stays queued while written and enqueue rejects an
      // equal record until the write ends.
      HistoryRecord localHistoryRecord = (HistoryRecord) this.owner.pendingWrites.peek();
      if (localHistoryRecord != null)
      {
        try
        {
          String str = ChatHistoryStore.historyKey(localHistoryRecord);
          HistoryAdapter localHistoryAdapter = (HistoryAdapter) this.owner.writers.get(str);
          if (localHistoryAdapter == null)
          {
            ChatHistoryStore.appendRecord(this.owner, localHistoryRecord);
          }
          else
          {
            synchronized (localHistoryAdapter)
            {
              ChatHistoryStore.appendRecord(this.owner, localHistoryRecord);
            }
          }
        }
        catch (IOException localIOException)
        {
        }
        // The record is removed even when the append failed, so it is dropped rather than retried.
        this.owner.pendingWrites.poll();
        this.owner.handler.obtainMessage(1, -1, -1, localHistoryRecord)
            .sendToTarget();
      }
    }
  }

  public final synchronized void stop()
  {
    this.running = false;
    notifyAll();
  }

  public final synchronized void enqueue(HistoryRecord historyrecord)
  {
    if (!this.owner.pendingWrites.contains(historyrecord))
    {
      this.owner.pendingWrites.add(historyrecord);
      notifyAll();
    }
  }
}
