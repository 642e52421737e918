/*
 * Runs on the thread that created the adapter and applies the loader's results to the list.
 */
package agent.mail.instantmessanger;

import android.os.Handler;
import android.os.Message;

class HistoryHandler2 extends Handler {
    final HistoryAdapter adapter;

    HistoryHandler2(HistoryAdapter adapter1) {
        adapter = adapter1;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 2 means the loader queue drained: newItems is appended to items and cleared,
            // and loading is reset so loadNextPage can ask again. Other codes, such as the
            // per-record 1, are ignored.
            case 2:
                if (adapter.chatHistory != null) {
                    adapter.chatHistory.hideProgress();
                }

                adapter.items.addAll(adapter.newItems);
                adapter.newItems.removeAllElements();
                adapter.loading = false;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Drops the record reference carried by the message.
        msg.obj = null;
    }
}
