/*
 * Item click handler for the folder list: finds the tapped entry in the fragment's adapter and
 * either records it as the picked folder or opens it.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.listing.MailboxEntry;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderListFragment folderFragment;

    FolderItemClickListener(FolderListFragment folderListFragment) {
        folderFragment = folderListFragment;
    }

    public void onItemClick(AdapterView av, View item, int index, long id) {
        if (folderFragment.folderAdapter != null) {
            MailboxEntry entry = folderFragment.folderAdapter.getEntry(index);
            if (null != entry) {
                Intent data = folderFragment.buildIntent();
                // A non-null intent from buildIntent gets the entry's message id and subject as
                // folder_id and folder_name, then refreshActivity runs and nothing opens;
                // otherwise entries of type 0, or ones the manager has session state for, open as
                // a MailboxListFragment and the rest go to openFolder.
                if (data != null) {
                    data.putExtra("folder_id", entry.getMessageId());
                    data.putExtra("folder_name", entry.getSubject());
                    folderFragment.refreshActivity();
                    return;
                } else if ((entry.type == 0) ||
                        (folderFragment.boxManager.findSessionState(entry.getMessageId()) != null))
                    folderFragment.switchTo(new MailboxListFragment(entry.getMessageId(), entry.getSubject()));
                else
                    folderFragment.openFolder(entry.getMessageId());
            }
        }
    }
}
