/*
 * Finds and clears the on-disk mailbox cache of the current account, and writes lists of mailbox
 * entries to a stream. Each account gets its own subfolder inside the app's private mailbox
 * directory, named by the MD5 hex digest of its login. That subfolder holds two message-list page
 * files and one folders file. The path helpers create the subfolder on demand and return null when
 * there is no manager or account, or when a runtime exception occurs.
 */
package agent.mail.mailbox;

import agent.mail.mailbox.listing.MailboxEntry;
import agent.mail.util.Md5;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

public class MailboxCache {

    public static final void clearCache(MailBoxManager mgr) {
        // A null first-page file means there is no manager or account, and then nothing is
        // deleted.
        File cacheFile1 = getPageFile(mgr, CACHE_PAGE_FIRST);
        if (cacheFile1 != null) {
            if (cacheFile1.exists())
                cacheFile1.delete();
            cacheFile1 = getPageFile(mgr, CACHE_PAGE_SECOND);
            if (cacheFile1.exists())
                cacheFile1.delete();
            
            File cacheFolderFile = getFoldersFile(mgr);
            if (cacheFolderFile.exists())
                cacheFolderFile.delete();
        }
    }
    
    private static File getPageFile(MailBoxManager mgr, int page) {
        File directory = null;
        
        try {
            if (mgr == null || mgr.getAccount() == null)  {
                return null;
            }
            
            directory = mgr.getDir("mailbox", Context.MODE_PRIVATE);
            // Hashing the login gives each account its own folder name, so caches of different
            // logins stay apart.
            directory = new File(directory, Md5.digestHex(mgr.getAccount().getLogin()));
            
            if (!directory.exists())
                directory.mkdir();

            // Page 1 becomes maillist_cache_page_1 and page 2 becomes maillist_cache_page_2.
            return new File(directory, CACHE_PAGE_NAME_BASE + page);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static final File getFoldersFile(MailBoxManager mgr) {
        File directory = null;
        
        try {
            if (mgr == null || mgr.getAccount() == null)  {
                return null;
            }
            
            directory = mgr.getDir("mailbox", Context.MODE_PRIVATE);
            directory = new File(directory, Md5.digestHex(mgr.getAccount().getLogin()));

            if (!directory.exists())
                directory.mkdir();

            return new File(directory, "mailfolders_cache");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the entry count as an int, then each entry in Vector order through
     * MailboxEntry.writeTo. A null vector is written as a count of 0 with no entries, so a reader
     * can always read the count first. IOExceptions from the stream propagate.
     */
    public static final void writeEntries(Vector entries, DataOutputStream dataout) throws IOException {
        int count = 0;
        if (entries != null)
            count = entries.size();
    
        dataout.writeInt(count);
    
        if (entries != null) {
            Enumeration enu = entries.elements();
            while (enu.hasMoreElements()) {
                MailboxEntry entry = (MailboxEntry)enu.nextElement();
                entry.writeTo(dataout);
            }
        }
    }
    
    private static final String CACHE_PAGE_NAME_BASE = "maillist_cache_page_";
    /**
     * clearCache deletes exactly these two pages.
     */
    private static final int CACHE_PAGE_FIRST = 1;
    private static final int CACHE_PAGE_SECOND = 2;
}
