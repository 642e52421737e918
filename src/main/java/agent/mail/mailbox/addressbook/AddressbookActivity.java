package agent.mail.mailbox.addressbook;

import agent.mail.R;
import agent.mail.mailbox.MailMessage2;
import agent.mail.mailbox.MailboxItemStyles;
import agent.mail.mailbox.MailboxListener;
import agent.mail.mailbox.MaiboxManagerConnectedActivity;
import agent.mail.mailbox.request.Credentials;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.Vector;

import org.json.JSONObject;

public class AddressbookActivity extends MaiboxManagerConnectedActivity implements MailboxListener, AddressbookToolBarListener {

    private AddressbookBottomToolBar bottomToolBar;
    private MailboxItemStyles theme;
    private ListView listView;
    private AddressbookHeaderBarView headerView;
    private LinearLayout searchToolbar;
    private EditText searchEdit;
    private ProgressDialog progressDialog;
    private int pendingRequestId;
    private Credentials account;
    AddressbookAdapter mAdapter;
    private AdapterView.OnItemClickListener itemClickListener = new AutoCompleteItemClickListener(this);
    public static boolean needsRefresh = false;
    int backKeyCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int curTheme = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String themeName = sp.getString("theme_preference", "light");
        if ("light".equals(themeName)) {
            curTheme = 0;
        }else if ("dark".equals(themeName)) {
            curTheme = 1;
        }
        
        int rid = R.layout.mailbox_addressbook_activity;
        switch(curTheme){
            case 0:
                rid = R.layout.mailbox_addressbook_activity;
                break;
            case 1:
                rid = R.layout.mailbox_addressbook_activity_dark;
                break;
        }
        setContentView(rid);

        listView = (ListView) findViewById(R.id.addressbook_list);
        theme = new MailboxItemStyles(curTheme);
        mAdapter = new AddressbookAdapter(this, theme);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemClickListener);
        
        bottomToolBar = (AddressbookBottomToolBar)findViewById(R.id.addressbook_bottom_toolbar_view);
        bottomToolBar.setHandler(this);
        
        headerView = (AddressbookHeaderBarView)findViewById(R.id.addressbook_header_veiw);
        searchToolbar = (LinearLayout)findViewById(R.id.addressbook_search_toolbar);
        searchEdit = (EditText)findViewById(R.id.addressbook_search_toolbar_edit);
        searchEdit.addTextChangedListener(searchWatcher);
        
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected final void onManagerConnected() {
        if(connected && mailboxManager != null){
            account = mailboxManager.getAccount();
            mailboxManager.addCallback(this);
            headerView.set(account.getLogin());
            
            mailboxManager.refreshAddressBook();
        }
        
        super.onManagerConnected();
    }

    @Override
    protected final void onManagerDisconnected() {
    }

    @Override
    public final void onAddressBookChanged(Vector ab) {
        if(ab != null && ab.size() > 0){
            mAdapter.setItems(ab);
        }else if(connected && mailboxManager != null){
            Activity activity = getParent();
            if(activity != null){
                progressDialog = ProgressDialog.show(activity, null,
                        getResources().getText(R.string.loading), true, true);
                progressDialog.setOnCancelListener(cancelListener);
            }else{
                progressDialog = ProgressDialog.show(this, null,
                        getResources().getText(R.string.loading), true, true);
                progressDialog.setOnCancelListener(cancelListener);
            }
            pendingRequestId = mailboxManager.startSyncTask();
        }
    }
    
    @Override
    public final void onRefresh(){
        if(needsRefresh){
            needsRefresh = false;
            (new AddressbookLoader(mailboxManager)).execute();
        }
    }

    @Override
    public final void onList(Credentials account, int requestId, Vector folders){
    }

    @Override
    public final void onSecurityImage(int requestId, String status, String message){};

    @Override
    public final void onImage(int requestId, Bitmap image) {};

    @Override
    public final void onMessage(int requestId, MailMessage2 message) {};

    @Override
    public final void onAddressBook(int requestId, Vector messages) {
        if(pendingRequestId == requestId){
            mAdapter.setItems(messages);
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    @Override
    public final void onListPage(int requestId, Vector messages, int lastSyncSize) {};

    @Override
    public final void onListRange(int requestId, Vector messages, int start, int numMessages) {};

    @Override
    public final void onError(int requestId) {};

    @Override
    public final void onFailure(String uri) {};

    @Override
    public final void onSuccess(int requestId) {};

    @Override
    public final void onCancel(int requestId){};

    @Override
    public final void onJson(int requestId, JSONObject json){};

    @Override
    public final void onProfilesChanged(){};

    @Override
    public final void onProgress(int requestId, int uploaded) {};

    @Override
    public final void onFile(File f) {};

    private TextWatcher searchWatcher = new SearchTextHandler(this);

    @Override
    public final void onRefreshClicked(){
        if(connected && mailboxManager != null){
            Activity activity = getParent();
            if(activity != null){
                progressDialog = ProgressDialog.show(activity, null,
                        getResources().getText(R.string.loading), true, true);
                progressDialog.setOnCancelListener(cancelListener);
            }else{
                progressDialog = ProgressDialog.show(this, null,
                        getResources().getText(R.string.loading), true, true);
                progressDialog.setOnCancelListener(cancelListener);
            }
            pendingRequestId = mailboxManager.startSyncTask();
        }
    };

    @Override
    public final void onSearchClicked(){
        if (headerView.getVisibility() == View.VISIBLE){
            headerView.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            
        }else{
            headerView.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchEdit.setText("");
        }
    };


    @Override
    public final void onSelectClicked(){
        StringBuffer sb = new StringBuffer();

        if(mAdapter != null){
            int count = mAdapter.getCount();
            if(count > 0){
                for(int i=0; i < count; i++){
                    ContactEntry ce = (ContactEntry) mAdapter.getItem(i);
                    if(ce.isSelected()){
                        String n = ce.name;
                        String a = ce.address;
                        if(n != null && n.length() > 0){
                            sb.append(n).append(' ').append('<').append(a).append('>').append(", ");
                        }else{
                            sb.append(a).append(", ");
                        }
                    }
                }
            }
        }
        
        if(sb.length() > 0){
            Intent result = new Intent();
            result.putExtra("addresses", sb.toString());
            setResult(RESULT_OK, result);
        }else{
            setResult(RESULT_CANCELED);
        }

        finish();
    };
    
    private DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);
    
    protected final void toggleSelection(ContactEntry item){
        item.setSelected(!item.isSelected());
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyCode == backKeyCode) {
            finish();
            return true;
        } else {
            backKeyCode = 0;
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        backKeyCode = keyCode;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (headerView.getVisibility() == View.GONE) {
                headerView.setVisibility(View.VISIBLE);
                searchToolbar.setVisibility(View.GONE);
                searchEdit.setText("");
                backKeyCode = 0;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
