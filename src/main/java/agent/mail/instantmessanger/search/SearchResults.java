package agent.mail.instantmessanger.search;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.activities.contactlist.IMContactViewImplementation;
import agent.mail.util.BitmapMessage;
import agent.mail.util.list.ProgressController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists search results. The repeat and more buttons run a new search, and message 19 swaps the
 * list in place.
 */
public class SearchResults extends IMServiceConnectedActivity {
    // Current account and busy indicator
    public static Account account;
    ProgressController busyHelper = null;

    // UI components and search parameters
    ListView resultsList;
    private Button moreButton;
    SavedSearchProfile searchRequest;
    private ArrayList results = null;

    // Clears avatars held by the current adapter
    private void refreshAdapter() {
        if (resultsList != null) {
            SearchResultsAdapter adapter = (SearchResultsAdapter)resultsList.getAdapter();

            if (adapter != null) {
                adapter.clearAvatars();
            }
        }
    }

    // Called when the activity is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busyHelper = new ProgressController(this);

        // Initialize the UI based on the selected theme
        setContentView(R.layout.search_results);
        resultsList = (ListView)findViewById(R.id.list);

        int themeColor = R.color.contact_list_background_dark_theme;

        if (AgentRuntime.themeMode == 0) {
            themeColor = R.color.contact_list_background;
        }

        getWindow().setBackgroundDrawableResource(themeColor);
        resultsList.setCacheColorHint(getResources().getColor(themeColor));

        // Handle list item clicks
        resultsList.setOnItemClickListener(new SearchItemClickListener(this));

        resultsList.setOnItemLongClickListener(new SearchItemLongClickListener(this));

        // Buttons for loading more results and repeating the search
        moreButton = (Button)findViewById(R.id.more);
        findViewById(R.id.repeat).setOnClickListener(new SearchCloseListener(this));
    }

    // Called when the activity is destroyed
    @Override
    protected void onDestroy() {

        super.onDestroy();
        refreshAdapter();
    }

    // Entry point when the service is ready
    @Override
    protected final void onServiceReady() {
        // Receive search request and results from the intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        searchRequest = (SavedSearchProfile)extras.getSerializable("request");

        // Taken from the intent only the first time. After message 19 sets results, onServiceReady
        // keeps that new list.
        if (results == null) {
            results = (ArrayList)extras.getSerializable("results");
        }

        // Replace the previous adapter with a new one
        refreshAdapter();
        SearchResultsAdapter adapter = new SearchResultsAdapter(account, results);
        resultsList.setAdapter(adapter);

        // Enable the more button only when there are at least 50 results
        moreButton.setEnabled(results.size() >= 50);
        moreButton.setOnClickListener(new SearchStartListener(this));

        // Avatars are requested per result only when the contact list shows photos. They arrive as
        // message 6.
        if (AgentRuntime.prefs.getBoolean("contactlist_show_photo", false)) {
            int count = adapter.getCount();

            for (int i = 0; i < count; i++) {
                service.setStatus((Contact)adapter.getItem(i), false, true);
            }
        }
    }

    // Handler for service messages
    @Override
    protected final void onServiceMessage(Message message) {
        switch (message.what) {
            // Message 201 passes every listed contact to the service. RESULT_OK then closes the
            // search form behind this screen too.
            case 201:
                int count = resultsList.getAdapter().getCount();

                for (int i = 0; i < count; ++i) {
                    // Update the item in the IM service
                    Contact contact = (Contact)resultsList.getAdapter().getItem(i);
                    AgentRuntime.imService.updateContactFlags(contact, false, true);
                }

                setResult(Activity.RESULT_OK);
                finish();

                // Pass the chosen contact on to the IM service
                if (message.obj != null) {
                    Contact ci = (Contact)message.obj;
                    AgentRuntime.imService.notifyEvent(24, 0, 0, new CallFailDump(account, ci));
                }
                break;

            case 19:
                // Handled only while the busy dialog is up, meaning a search started from this
                // screen.
                if (busyHelper.isShowing()) {
                    // Handle a repeated search request
                    busyHelper.dismiss();
                    results = (ArrayList)message.obj;
                    onServiceReady();
                }
                break;

            case 190:
                if (busyHelper.isShowing()) {
                    busyHelper.dismiss();

                    // Display a message indicating no search results were found
                    if (message.arg1 == 0) {
                        Toast.makeText(this, R.string.search_nothing_found, Toast.LENGTH_LONG).show();
                    } else {
                        // Display an error message for all other errors
                        new AlertDialog.Builder(this).setMessage(R.string.search_failed).setTitle(R.string.app_name).show();
                    }
                }
                break;

            case 6:
                // Receive a new contact avatar
                BitmapMessage bitmapMessage = (BitmapMessage)message.obj;
                Contact contact = bitmapMessage.getSource();

                // The avatar is used only when it belongs to this account and protocol and its
                // flag is unset.
                if ((contact != null) && (bitmapMessage.getBitmap() != null) && !bitmapMessage.flag && contact.getAccountName().equalsIgnoreCase(account.getLogin()) && (contact.getFlags() == account.getProtocolType())) {
                    contact.setAvatar(bitmapMessage.getBitmap());
                    int childCount = resultsList.getChildCount();

                    // Only on-screen rows are child views. The first row of type 1 with a matching
                    // id is updated.
                    for (int i = 0; i < childCount; i++) {
                        IMContactViewImplementation contactView = (IMContactViewImplementation)resultsList.getChildAt(i);

                        if ((contactView != null) && (contactView.getItemType() == 1) && contact.getId().equalsIgnoreCase(contactView.getContactId())) {
                            contactView.setAvatar(bitmapMessage.getBitmap());
                            break;
                        }
                    }
                }
                break;
        }
    }
}
