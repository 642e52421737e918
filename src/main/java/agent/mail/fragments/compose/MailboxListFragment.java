/*
 * Shows one mail folder, or search results, as a paged list and wires it to the mailbox manager.
 * Once the manager is bound, attachManager picks an account and then either builds an adapter for
 * the folder or opens search results. The list, scroll and dialog listeners write back into this
 * fragment's package-visible fields. Actions on messages go to the manager as tasks, and its
 * callbacks clear the selection, reload the adapter and refresh the header and bottom bar. The
 * manager's getContactCache list holds the selected message ids that the bottom bar, the back key
 * and the bulk actions read.
 */
package agent.mail.fragments.compose;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.FragmentSwitchRequest;
import agent.mail.instantmessanger.Account;
import agent.mail.mailbox.BottomBar;
import agent.mail.mailbox.BottomBarListener;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.MailListToolbarHandler;
import agent.mail.mailbox.MailMessage;
import agent.mail.mailbox.MailMessage2;
import agent.mail.mailbox.MailMessagesScrollBarView;
import agent.mail.mailbox.MailboxAdapter;
import agent.mail.mailbox.MailboxCache;
import agent.mail.mailbox.MailboxListener;
import agent.mail.mailbox.MailboxListener2;
import agent.mail.mailbox.MailboxMailListActiveModeRightToolbarView;
import agent.mail.mailbox.MailboxMaillistTopHeaderView;
import agent.mail.mailbox.MessageIdList;
import agent.mail.mailbox.listing.MailboxEntry;
import agent.mail.mailbox.request.CheckNewMessagesTask;
import agent.mail.mailbox.request.Credentials;
import agent.mail.util.Dialogs;
import agent.mail.util.c2dm.PushManager;
import agent.mail.util.c2dm.PushNotificationTracker;
import agent.mail.util.c2dm.PushRequest;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailboxListFragment extends BaseMailFragment 
		implements SharedPreferences.OnSharedPreferenceChangeListener, 
		MailListToolbarHandler, MailboxListener, BottomBarListener, MailboxListener2 {
    
    private static final String TAG = MailboxListFragment.class.getSimpleName();

	/**
	 * When true, the next onLoadComplete shows a success toast; reloadAfterAction sets it and
	 * setShowResultToast can clear it.
	 */
	private boolean showResultToast;
    /** Credentials of the current account*/
	private Credentials currentFolder;
	/**
	 * True while the list shows search results; openFolder passes it to the adapter filter.
	 */
	boolean searchMode;
    /*Holds current folder id*/
    long folderId;
	String title;
	private MailboxMaillistTopHeaderView header;
	private MailboxMailListActiveModeRightToolbarView activeToolbar;
    /** Result of the last started operation*/
    int lastOperationResult;
	/**
	 * Scroll state written by ScrollListener and read by updateScrollBar and the adapter load
	 * calls.
	 */
	int visibleItemCount;
	int firstVisibleItem;
	int firstChildTop;
	BottomBar bottomBar;
    MailboxAdapter adapter;
    MailMessagesScrollBarView scrollBar;
	ListView listView;
	/**
	 * Folder id and title saved when a search starts.
	 */
	long savedFolderId;
	String savedTitle;
	String searchQuery;
	/**
	 * Set by bottom bar button 5 so that onResult passes on the next finished new mail check
	 * instead of dropping it.
	 */
	boolean ignoreNextUpdate = false;
	/**
	 * Listeners are created with the fragment and attached to the list in onCreateView.
	 */
	private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
	
	public MailboxListFragment(long folderId, String title) {
		this.folderId = folderId;
		this.title = title;
	}
	
	/**
	 * Search constructor: attachManager sees the non-null query and opens the search results
	 * instead of a folder.
	 */
	public MailboxListFragment(String searchQuery) {
		this.folderId = 0;
		this.title = AgentRuntime.appContext.getString(R.string.search_results);
		
		this.searchQuery = searchQuery;
	}

	@Override
	protected final void attachManager() {
		super.attachManager();
		
		// Nothing happens until the base class has bound a manager.
		if(bound && boxManager != null) {
			currentFolder = boxManager.getAccount();
			boxManager.addCallback((MailboxListener) this);
			
			// If the manager has no account set, the first account of type 1 is used. If there is
			// none, currentFolder stays null and no adapter is built.
			if(currentFolder == null) {
				List<Account> items = AgentRuntime.imService.getAccountsOfType(1);
				if(items.size() > 0) {
					Account first = items.get(0);
					currentFolder = new Credentials(first.getLogin(), first.getStatusText());
					boxManager.switchAccount(currentFolder);
				}
			}
			
			// A query given at construction takes precedence; the search is saved against folder 0
			// with the incoming folder title.
			if(searchQuery != null) {
				searchMode = true;
				savedFolderId = 0;
				savedTitle = getString(R.string.mailbox_incoming);
				openFolder(getString(R.string.search_results));
			} else if(currentFolder != null) {
		        adapter = new MailboxAdapter(listView, this, mailbox, folderId);
	            listView.setAdapter(adapter);

	            updateHeader();            
			}
		}
	}

	@Override
	protected final void onDisconnected() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup preferences
        preferences.registerOnSharedPreferenceChangeListener(this);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View layout;
		// Theme 1 selects the dark layout; any other value uses the default one.
		if(themeId == 1) {
			layout = inflater.inflate(R.layout.mailbox_maillist_activity_dark, container, false);
		} else {
			layout = inflater.inflate(R.layout.mailbox_maillist_activity, container, false);
		}
		
		listView = (ListView) layout.findViewById(R.id.content_view);
		scrollBar = (MailMessagesScrollBarView) layout.findViewById(R.id.mailbox_maillistscrollbar);
		
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
        
        registerForContextMenu(listView);
        
        header = (MailboxMaillistTopHeaderView) layout.findViewById(R.id.mailbox_header_veiw); 
        // The count stays 0 until updateHeader reads the folder entry after binding.
        header.set(title, 0);
        
        activeToolbar = (MailboxMailListActiveModeRightToolbarView) layout.findViewById(R.id.mailbox_maillist_active_mode_right_toolbar);
        activeToolbar.setHandler(this);
        
        bottomBar = (BottomBar) layout.findViewById(R.id.bottom_bar);
        bottomBar.set(BottomBar.ButtonsMailList, this);
        
        return layout;
	}
	
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /** Places the custom scroll bar according to the current list position*/
    void updateScrollBar() {
        // The thumb height is the visible share of an estimated full list height, with each row
        // counted as 56 density-scaled pixels, and the position adds 50 items per earlier page.
        // Example with density 2, 100 items and a 1000 px list: rows are 112.5, the full height is
        // 11250 and the thumb is 88.9. On page 2 at item 10 with a top of -20, position 60 gives
        // (6750 + 20) * 1000 / 11250 = 601.8.
        if(listView != null && adapter != null) {
        	float viewHeight = listView.getHeight();
        	float maxHeight = density * 56 + 0.5f;
        	float fullHeight = adapter.getTotalCount()*maxHeight;
        	if(fullHeight > viewHeight) {
        		float fitHeight = viewHeight*viewHeight/fullHeight;
        		// A minimum thumb height of 10 pixels keeps it visible on long lists.
        		if(fitHeight < 10) {
        			fitHeight = 10;
        		}
            	float position = firstVisibleItem + (adapter.getCurrentPage() - 1)*50;
            	float lastPosition  = (position*maxHeight-firstChildTop)*viewHeight/fullHeight;
            	// Clamps the thumb so its bottom never passes the list's bottom.
            	if(lastPosition + fitHeight > viewHeight) {
            		lastPosition = viewHeight - fitHeight;
            	}
            	
            	scrollBar.setHeightAndPosition((int) (fitHeight), (int)lastPosition);
        	} else {
        		// The whole list fits on screen, so the thumb gets zero height.
        		scrollBar.setHeightAndPosition(0, 0);
        	}
        }
    }
    
    final void openMessage(MailMessage item) {
        if(item != null) {
        	switchTo(new MailContentFragment(item.getMessageUid(), folderId, item.isSeen()));
        }
    }
    
    final void showMessageMenu(MailMessage item) {
    	if (item != null) {
            // The entry order here fixes the indexes that ActionMenuCallback switches on, so
            // adding or reordering entries needs matching case changes.
            ArrayAdapter<CharSequence> menu = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.select_dialog_item);
            // The first two labels follow the message's attached and seen state.
            menu.add(getString(item.isAttached()?R.string.mailbox_mailmessage_action_remove_flag :R.string.mailbox_mailmessage_action_set_flag));
            menu.add(getString(item.isSeen() ? R.string.mailbox_mailmessage_action_set_read : R.string.mailbox_mailmessage_action_set_unread));
            menu.add(getString(R.string.mailbox_mailmessage_action_move_to_folder));
            menu.add(getString(R.string.mailbox_mailmessage_action_delete));
            menu.add(getString(R.string.mailbox_mailmessage_action_move_forvard));
            menu.add(getString(R.string.mailbox_mailmessage_action_reply));
            menu.add(getString(R.string.mailbox_mailmessage_action_mark_as_spam));
            Dialogs.showListDialog(getActivity(), menu, null, new ActionMenuCallback(this, item));
        }
	}

	/**
	 * Opens the message composer for the given message
	 * @param state - true selects action 2, false selects action 3
	 */
	final void applyMessageFlag(boolean state, MailMessage item) {
		switchTo(new MailboxCreateNewFragment(state ? 2 : 3, item.getMessageUid()));
	}
	
	final void launchMessageIntent(String msgUid) {
		// Opens FolderListFragment type 2 with the message uid in the msgid extra.
		// handleSwitchRequest reads the same extra to choose between moving that one message and
		// moving the whole selection.
		Intent switchIntent = new Intent();
		if (msgUid != null) {
			switchIntent.putExtra("msgid", msgUid);
		}
		getActivity2().addFragmentEntry(new FragmentSwitchRequest(switchIntent, this, new FolderListFragment(2)));
	}

	@Override
	public final void onForwardClicked() {
		// A null uid leaves msgid out, so the chosen folder applies to the whole selection.
		launchMessageIntent((String) null);
	}

	@Override
	public final void onMarkReadClicked() {
		// Acts on every selected message id.
		boxManager.startSetFlagTask(boxManager.getContactCache(), folderId);
	}
	
	@Override
	public final void onMarkUnreadClicked() {
		boxManager.startClearFlagTask(boxManager.getContactCache(), folderId);
	}
	
	
    @Override
	public final void onItemClick(int buttonIndex) {
    	// Dispatches bottom bar and toolbar buttons by index; unknown indexes do nothing.
    	switch (buttonIndex) {
		case 4:
			if(activity != null) {
				switchTo(new FolderListFragment(1));
			}
			break;

		case 1:
			switchTo(new MailboxCreateNewFragment(1, null));
			break;

		case 3:
            // Builds the find dialog. The positive button hands the inflated view to
            // FindDialogListener, which reads the query from it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            View findView = getActivity().getLayoutInflater().inflate(R.layout.blogostatus_my, null);
            dialog.setView(findView);
            dialog.setTitle(R.string.mailbox_find);
            dialog.setPositiveButton(R.string.find, new FindDialogListener(this, findView)).setNegativeButton(R.string.cancel, new DismissListener(this));
            dialog.create().show();
			break;

		case 5:
			// Lets the next new mail check result through, then clears the cache and reloads the
			// first page without a toast.
			ignoreNextUpdate = true;
			setShowResultToast(false);
			break;

		case 6:
			clearSelection();
			break;
			
		case 7:
			boxManager.startMoveMessagesTask(boxManager.getContactCache(), 500002L);
			break;
		case 8:
			boxManager.startSpamReportTask(boxManager.getContactCache());
			break;

		case 9:
			// Toggles the active mode toolbar.
			setActiveToolbarVisible(activeToolbar.getVisibility() != View.VISIBLE);
			break;
			
		default:
			break;
		}
    }
    
    @Override
    public final boolean consumeKey(int keyCode, boolean keyDown) {
    	boolean consume;
    	// Key-down events go straight to the base class; search and back are handled only on
    	// key-up.
    	if(keyDown) {
    		consume = super.consumeKey(keyCode, keyDown);
    	} else {
	    	switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				consume = true;
				onItemClick(3);
				break;
			case KeyEvent.KEYCODE_BACK:
				// Back first clears a non-empty selection and reaches the base class only when
				// nothing is selected.
				if(boxManager.getContactCache().size() > 0) {
	    			consume = true;
	    			clearSelection();
	    		} else {
	    			consume = super.consumeKey(keyCode, keyDown);
	    		}
				break;
			default:
				consume = super.consumeKey(keyCode, keyDown);
				break;
			}
    	}
    	return consume;
	}

	private void setActiveToolbarVisible(boolean state) {
		if(state) {
			if(activeToolbar.getVisibility() != View.VISIBLE) {
				activeToolbar.setVisibility(View.VISIBLE);
			}
		} else {
			if(activeToolbar.getVisibility() == View.VISIBLE) {
				activeToolbar.setVisibility(View.GONE);
			}			
		}
	}

	@Override
	public final void hide() {
		setActiveToolbarVisible(false);
		super.hide();
	}

    private void updateHeader() {
    	int count = 0;
    	// Outside search, the title and count come from the manager's entry for the folder.
    	// Otherwise the current title is kept and the count is shown as 0.
    	if(bound && boxManager != null) {
    		MailboxEntry msg = boxManager.getMessage(folderId);
    		if(msg != null && searchQuery == null) {
    			title = msg.getSubject();
    			count = msg.getCount();
    		}
    	}
    	header.set(title, count);
	}

	public final void setShowResultToast(boolean b) {
		// Besides storing the flag, this cancels the new mail notification, clears the mailbox
		// cache and reloads the first page, so the list restarts from the top.
		showResultToast = b;
    	if(bound && boxManager != null) {
    		boxManager.cancelNewMailNotification();
    		MailboxCache.clearCache(boxManager);
    	}
    	if(adapter != null) {
    		adapter.reloadFirstPage();
    	}
	}
	
    /**
     * Runs after a task succeeds or is cancelled. It clears the selection, arms the success toast
     * for onLoadComplete, clears the cache and reloads the current page rather than the first.
     */
    private void reloadAfterAction() {
    	clearSelection();
	    	
    	showResultToast = true;
    	
    	if(bound && boxManager != null) {
    		MailboxCache.clearCache(boxManager);
    	}
    	if(adapter != null) {
    		adapter.reloadCurrent();
    	}

	}
    
    
    /**
     * Unselects every selected id that the adapter holds and empties the shared selection list. It
     * then calls onSelectionChanged even when nothing was selected.
     */
    private void clearSelection() {
    	if(bound && boxManager != null && adapter != null) {
        	MessageIdList items = boxManager.getContactCache();
        	if(items.size() > 0) {
        		// Ids the adapter cannot find are skipped.
        		for (String id : (Vector<String>) items.getIds()) {
                	MailMessage item = adapter.findItem(id);
    				if(item != null) {
    					item.setSelected(false);
    				}
				}
        		
        		adapter.notifyDataSetChanged();
        		
        		items.clear();
        	}
    	}
    	onSelectionChanged();
    }

	@Override
	public void onResume() {
		// Redraws the rows before the base class resumes.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Replaces the adapter with a new one for folder id 0, filtered by searchMode and searchQuery,
	 * resets the scroll fields and empties the selection. Nothing happens until a manager is
	 * bound.
	 */
	void openFolder(String title) {
		long newId = 0;
		if(newId >= 0 && bound && boxManager != null) {
    		folderId = newId;
    		this.title = title;
    		
    		header.set(this.title, 0);
			
			// The old adapter is detached before the new one is built.
			listView.setAdapter(null);
			firstVisibleItem = visibleItemCount = firstChildTop = 0;
			
	        adapter = new MailboxAdapter(listView, this, mailbox, folderId);
	        adapter.setFilter(searchMode, searchQuery);
	        listView.setAdapter(adapter);
	        
	        boxManager.getContactCache().clear();
		}
	}
	
	@Override
	public final void handleSwitchRequest(FragmentSwitchRequest request) {
		switch (request.type) {
		case 1:
			if(request.keepState) {
				// A value of -1 marks a result without a chosen folder, which is ignored.
				long resultFolderId = request.intent.getLongExtra("folder_id", -1L);
				if(resultFolderId != -1L) {
					String messageUid = request.intent.getStringExtra("msgid");
					if(messageUid != null) {
						boxManager.startMoveMessagesTask(messageUid, resultFolderId);
					} else {
						boxManager.startMoveMessagesTask(boxManager.getContactCache(), resultFolderId);
					}
				}
			}
			break;
		}
	}

    @Override
    public void onDestroy() {
        unregisterForContextMenu(listView);
        if(bound && boxManager != null) {
        	boxManager.getContactCache().clear();
        }
        if(bound && boxManager != null) {
        	boxManager.removeCallback((MailboxListener) this);
        }
        super.onDestroy();
    }
    

    @Override
    public final void onJson(int taskId, JSONObject item) {
    	// Each key is a message id mapped to an array of flagged and read strings. An empty string
    	// leaves that flag unchanged, and 1 sets it.
    	if(adapter != null) {
	    	Iterator<String> keys = item.keys();
	    	while (keys.hasNext()) {
				String key = keys.next();
				
				try {
					JSONArray value = item.getJSONArray(key);
					if(value != null) {
						//[0]-Flagged , [1]-Read
						String flagged = value.getString(0);
						String seen = value.getString(1);
						
						boolean doFlagged = false;
						boolean updateFlags = false;
						
						if(flagged != null && flagged.length() > 0) {
							doFlagged = flagged.equals("1");
							updateFlags = true;
						}
						
						boolean doSeen = false;
						boolean updateSeen = false;
						
						if(seen != null && seen.length() > 0) {
							doSeen = seen.equals("1");
							updateSeen = true;
						}
						
						MailMessage item1 = adapter.findItem(key);
						if(item1 != null) {
							if(updateFlags) {
								item1.setAttached(doFlagged);
							}
							
							if(updateSeen) {
								// When the row's seen flag already equals the reported read value,
								// the folder entry's count drops by one if both are set and rises
								// by one if both are clear, and the header is redrawn.
								if(item1.isSeen() && doSeen) {
									if(bound && boxManager != null) {
						    			MailboxEntry msg = boxManager.getMessage(folderId);
						    			if(msg != null) {
						    				msg.setCount(msg.getCount() - 1);
						    				updateHeader();
						    			}
						    		}
								} else if(!item1.isSeen() && !doSeen) {
									if(bound && boxManager != null) {
						    			MailboxEntry msg = boxManager.getMessage(folderId);
						    			if(msg != null) {
						    				msg.setCount(msg.getCount() + 1);
						    				updateHeader();
						    			}
						    		}
								}
								
								
								// The stored seen flag is set to the opposite of the reported read
								// value.
								item1.setSeen(!doSeen);
							}
						}
					}
				} catch (JSONException e) {
				}
			}
    		
			// After all keys are applied, the selection is cleared and the normal bottom bar
			// restored.
			clearSelection();
	    	adapter.notifyDataSetChanged();
	    	bottomBar.set(BottomBar.ButtonsMailList, this);
    	}
	}


    @Override
    public final void onAddressBookChanged(Vector items) {
    }

	@Override
	public final void onSuccess(int result) {
		// Both success and cancel reload the list and arm the success toast.
		reloadAfterAction();
	}

	@Override
	public final void onCancel(int result) {
		reloadAfterAction();
	}


	@Override
	public final void onImage(int index, Bitmap bmp) {
	}


	@Override
	public final void onFile(File file) {
	}


	@Override
	public final void onListPage(int count, Vector items, int flags) {
	}


	@Override
	public final void onAddressBook(int count, Vector items) {
	}


	@Override
	public final void onMessage(int operationType, MailMessage2 message) {
	}


	@Override
	public final void onSecurityImage(int type, String eventName, String dataJson) {
	}


	@Override
	public final void onProgress(int progress, int handle) {
	}


	@Override
	public final void onProfilesChanged() {
		updateHeader();
        // Drops the current login from the push notifier state and asks for a fresh push count
        // with the account's credentials.
        if(bound && boxManager != null && boxManager.c2dmNotifier != null && currentFolder != null) {
			boxManager.c2dmNotifier = PushNotificationTracker.removeKey(boxManager.c2dmNotifier, currentFolder.getLogin());
			PushManager.pushCount(new PushRequest(currentFolder.getLogin(), currentFolder.getPassword()));
        }
	}


	@Override
	public final void onListRange(int start, Vector items, int count, int handle) {
	}


	@Override
	public final void onRefresh() {
	}



	@Override
	public final void onList(Credentials credentials, int created, Vector items) {
	}
	
	@Override
	public final void onSelectionChanged() {
		if(bound && boxManager != null) {
			if (adapter != null) {
				// The selection decides the button set: active buttons when any id is selected,
				// the normal list buttons otherwise.
				boolean result = boxManager.getContactCache().size() > 0;
				bottomBar.set(result ? BottomBar.ButtonsMailListActive : BottomBar.ButtonsMailList, this);
			}
		} 
	}


	@Override
	public final void onFailure(String result) {
        Toast.makeText(getActivity(), result, 700).show();
	}


	@Override
	public final void onError(int param) {
		Toast.makeText(AgentRuntime.appContext, R.string.operation_unsuccess, 700).show();
	}


	@Override
	public final void onItemRemoved(MailMessage item) {
		// Same choice as menu index 0 in ActionMenuCallback: a move task for attached messages, a
		// mark-read task otherwise.
		lastOperationResult = item.isAttached() ? boxManager.startMoveTask(item.getMessageUid(),
		    folderId) : boxManager.startMarkReadTask(item.getMessageUid(), folderId);
	}


	@Override
	public final void onLoadComplete() {
		// The toast shows only when reloadAfterAction armed it; the header is refreshed on every
		// load.
		if (showResultToast) {
			Toast.makeText(AgentRuntime.appContext, R.string.operation_success, Toast.LENGTH_LONG).show();
		}
		updateHeader();
	}

	@Override
	public final void onResult(MailBoxManager manager, int event, Object data) {
		// Event 1 hides the active toolbar. If it comes from a new mail check on a non-empty list,
		// it is dropped here unless ignoreNextUpdate was set; that flag is then cleared, so only
		// one result gets through.
		if (event == 1) {
			setActiveToolbarVisible(false);
			// A finished new mail check only passes on when the user asked for it
			if (data instanceof CheckNewMessagesTask && adapter != null && adapter.getCount() > 0) {
				if (!ignoreNextUpdate) {
					return;
				}
				ignoreNextUpdate = false;
			}
		}
		// Event 5 reloads from the first page without the success toast.
		if (event == 5) {
			setShowResultToast(false);
		}
		super.onResult(manager, event, data);
	}
}
