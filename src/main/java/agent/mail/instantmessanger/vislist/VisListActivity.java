/*
 * Hosts three tabbed pages of contacts gathered from every account (always visible, never visible
 * and ignored), with a count on each tab. refreshLists rebuilds the three lists, updates the tab
 * counters and tells the pager adapter to refresh. It runs in onCreate and again when the handler
 * receives message 81. Tab taps and page swipes keep each other in step through onTabSelected and
 * onPageSelected. The service is bound in onStart and unbound in onDestroy, where the handler is
 * also removed from the service.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.tabcontrol.accordionview.TabHostView;
import agent.mail.fragments.tabcontrol.accordionview.TabSelectionListener;
import agent.mail.fragments.utils.MyViewPager;
import agent.mail.fragments.utils.PageChangeListener;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.IMService;
import agent.mail.util.list.ProgressController;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class VisListActivity extends FragmentActivity implements TabSelectionListener, PageChangeListener {
    VisListPagerAdapter pagerAdapter;
    public ProgressController progress;
    /**
     * Static flag, true between onResume and onPause.
     */
    public static boolean visible = false;
    public ArrayList alwaysVisible = new ArrayList();
    public ArrayList neverVisible = new ArrayList();
    public ArrayList ignoredContacts = new ArrayList();
    /**
     * Contact whose change failed, set by the handler on message 82 and read by dialog 1 for its
     * title.
     */
    Contact pendingContact;
    private TabHostView tabHost;
    private MyViewPager viewPager;
    final Handler handler = new VisListHandler(this);
    private final ServiceConnection serviceConnection = new VisListServiceConnection(this);

    public void onCreate(Bundle paramBundle) {
        this.progress = new ProgressController(this);
        super.onCreate(paramBundle);

        setContentView(R.layout.tabs_frame);
        // Lists are filled before the tabs are built, so each tab starts with its count. tabHost
        // and pagerAdapter are still null at this point, so refreshLists skips their updates.
        refreshLists();

        float f = getResources().getDisplayMetrics().density;

        tabHost = (TabHostView) findViewById(R.id.tab_host_view);
        tabHost.setControlHeight(this, 32);
        tabHost.setHandler(this);
        // Tab views take ids 1 to 3 but sit at indexes 0 to 2, which refreshLists uses for
        // setCounter.
        tabHost.addView(new VisListTabView(this.tabHost, 1, f, this.alwaysVisible.size()));
        tabHost.addView(new VisListTabView(this.tabHost, 2, f, this.neverVisible.size()));
        tabHost.addView(new VisListTabView(this.tabHost, 3, f, this.ignoredContacts.size()));

        pagerAdapter = new VisListPagerAdapter(getSupportFragmentManager(), this);
        viewPager = (MyViewPager)findViewById(R.id.fragments_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        return;
    }

    protected void onDestroy() {
        AgentRuntime.imService.removeHandler(this.handler);
        unbindService(this.serviceConnection);
        this.alwaysVisible.clear();
        this.neverVisible.clear();
        this.ignoredContacts.clear();

        super.onDestroy();
        return;
    }

    protected void onPause() {
        visible = false;
        super.onPause();
        return;
    }

    protected void onResume() {
        visible = true;
        super.onResume();
        return;
    }

    protected Dialog onCreateDialog(int paramInt) {
        AlertDialog localObject;
        switch (paramInt)
        {
        case 1:
            // With no pending contact, case 1 falls through to default and returns null.
            if (this.pendingContact != null) {
                localObject = new AlertDialog.Builder(this)
                        .setTitle(this.pendingContact.getTitle())
                        .setMessage(R.string.vislist_set_failed)
                        .create();
                break;
            }
        default:
            localObject = null;
            break;
        }

        return localObject;
    }

    protected void onStart() {
        super.onStart();
        // Flags 0 means the binding does not create the service. It connects only once the service
        // exists.
        bindService(new Intent(this, IMService.class), this.serviceConnection, 0);
        return;
    }

    public final void refreshLists() {
        this.alwaysVisible.clear();
        this.neverVisible.clear();
        this.ignoredContacts.clear();

        // The service's getContacts is walked as a collection of accounts, each yielding its own
        // contacts.
        Iterator localIterator1 = AgentRuntime.imService.getContacts().iterator();
        while(localIterator1.hasNext()) {
            Iterator localIterator2 = ((Account)localIterator1.next()).getContacts().iterator();
            while(localIterator2.hasNext()) {
                Contact localContact = (Contact)localIterator2.next();
                // highlighted wins over muted, so a contact with both lands only in alwaysVisible.
                // typing is checked on its own, so a contact can sit in ignoredContacts and in one
                // of the other two lists as well.
                if (localContact.highlighted)
                    this.alwaysVisible.add(localContact);

                else if (localContact.muted)
                    this.neverVisible.add(localContact);

                if (localContact.typing)
                    this.ignoredContacts.add(localContact);
            }
        }

        // Null while refreshLists runs from onCreate, before the tab host is found.
        if (tabHost != null) {
            ((VisListTabView) this.tabHost.getTabView(0)).setCounter(this.alwaysVisible.size());
            ((VisListTabView) this.tabHost.getTabView(1)).setCounter(this.neverVisible.size());
            ((VisListTabView) this.tabHost.getTabView(2)).setCounter(this.ignoredContacts.size());
            this.tabHost.invalidate();
        }

        if (pagerAdapter != null)
            pagerAdapter.refreshTabs();

        return;
    }

    @Override
    public final void onTabSelected(int selectedTab) {
        // Tab indexes and pager pages share the same numbering.
        this.viewPager.setCurrentItem(selectedTab);
        return;
    }

    @Override
    public final void onPageSelected(int position) {
        this.tabHost.setActiveTabViewWithAnimation(position);
    }
}
