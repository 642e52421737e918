/*
 * Lets the user browse directories and either select files for sending or open a file in another
 * app, as chosen by the intent's "action" extra. loadDirectory resets the lists and starts a
 * DirectoryLoader that is given the activity's handler; handleScanMessage takes a finished scan
 * and builds the list adapter. Taps descend into folders and toggle or open files, while goUp and
 * the back key climb. depth counts the levels below the start folder and drives the back button.
 * Selections build up in selectedFiles and selectedSize, which feed the confirmation dialog.
 */
package agent.mail.instantmessanger.filebrowser;

import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FileBrowserActivity extends ListActivity {
	
	private View.OnClickListener buttonClickListener = new ButtonClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
	
	private String externalRoot = "";
	private File currentDir = new File("");
	/**
	 * The directory left by the last load; its name is used to highlight, in the new listing, the
	 * entry the user came from.
	 */
	File previousDir;
	private Handler handler;
	/**
	 * The adapter's backing list: folders first, then the two file lists. It is cleared and
	 * refilled on every load.
	 */
	ArrayList allItems = new ArrayList();
	List files = new ArrayList();
	List hiddenFiles = new ArrayList();
	
	List folders = new ArrayList();
	/**
	 * Maps each selected entry's path to its FileEntry in selection order; it survives directory
	 * changes and is passed to each loader.
	 */
	LinkedHashMap selectedFiles;
	private String recipient;
	
	ProgressBar scanProgress;
	DirectoryLoader scanTask;
	TextView emptyText;
	private TextView filesCountText;
	/**
	 * The running total of getSize() over the selected entries.
	 */
	private int selectedSize;
	private Button okButton;
	private Button cancelButton;
	private Button backButton;
	private FileEntry selectedItem;
	private HashMap mimeTypes;
	/**
	 * 1 selects files and 2 opens them; set in onStart.
	 */
	private int mode;
	/**
	 * The number of levels below the start folder; at 0, the back key closes the browser.
	 */
	int depth;

	/**
	 * A message with what 1 carries a finished scan as a FileScanResult in obj; other message
	 * codes are ignored.
	 */
	static void handleScanMessage(FileBrowserActivity activity, Message msg) {
		switch (msg.what) {
		case 1: {
			FileScanResult result = (FileScanResult) msg.obj;
			// Clearing scanTask marks that no scan is running.
			activity.scanTask = null;
			activity.folders = result.folders;
			activity.files = result.hiddenFiles;
			activity.hiddenFiles = result.files;
			// Reserves room once for all three lists before they are appended.
			activity.allItems.ensureCapacity(activity.folders.size() + activity.files.size() + activity.hiddenFiles.size());
			appendAll(activity.allItems, activity.folders);
			appendAll(activity.allItems, activity.files);
			appendAll(activity.allItems, activity.hiddenFiles);

			FileListAdapter adapter = new FileListAdapter(activity);
			adapter.setItems(activity.allItems);
			activity.setListAdapter(adapter);

			// select the entry of the directory we came from
			String name = activity.previousDir.getName();
			// After climbing, the folder just left is an entry of the new listing, so it is
			// matched by name and scrolled to; when no entry matches, the selection is left
			// unchanged.
			FileListAdapter listAdapter = (FileListAdapter) activity.getListAdapter();
			for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
				if (((FileEntry) listAdapter.getItem(i)).getName().equals(name)) {
					activity.getListView().setSelection(i);
					break;
				}
			}

			// UI
			activity.setProgressBarIndeterminateVisibility(false);
			activity.scanProgress.setVisibility(View.GONE);
			activity.emptyText.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}
	
	private void loadDirectory(File directory) {
	    
	    if (!directory.isDirectory()) {
	     return;   
	    }
	    	
	    if (directory.equals(currentDir)) {
	        return;
		}	
	    
	    previousDir = currentDir;
		currentDir = directory;
		
		// Cleared before the new scan. After the first scan these fields hold the result's own
		// lists, so those lists are the ones emptied.
		allItems.clear();
		files.clear();
		hiddenFiles.clear();
		folders.clear();
                
		// UI
		setProgressBarIndeterminateVisibility(true);
		emptyText.setVisibility(View.GONE);
		scanProgress.setVisibility(View.GONE);
		// Detaches the old adapter so the previous listing isn't shown or tapped while the scan
		// runs.
		setListAdapter(null);
		
		// Запукаем обнову файлового дерева
		scanTask = new DirectoryLoader(this, currentDir, handler, externalRoot, selectedFiles, this);
		scanTask.start();
	}
	
	static void appendAll(List to, List from) {
		for (int i = 0, count = from.size(); i < count; i++) {
			Object obj = from.get(i);
			
			to.add(obj);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created first because loadDirectory passes the handler to the loader.
		handler = new MessageHandler(this);
		
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.filebrowser);
                
		// These views are looked up before loadDirectory, which changes the visibility of
		// emptyText and scanProgress.
		emptyText = (TextView) findViewById(R.id.empty_text);
		filesCountText = (TextView) findViewById(R.id.files_count);
		scanProgress = (ProgressBar) findViewById(R.id.scan_progress);
		okButton = (Button) findViewById(R.id.action_ok);
		cancelButton = (Button) findViewById(R.id.action_cancel);
		backButton = (Button) findViewById(R.id.action_back);
		
		okButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		backButton.setOnClickListener(buttonClickListener);
		getListView().setOnCreateContextMenuListener(this);
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().requestFocus();
		getListView().requestFocusFromTouch();
                
		getListView().setOnItemLongClickListener(itemLongClickListener);
                
		externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		File bookmark = new File("/");
    	// Starts at the external storage root, or at "/" when that path is empty; a "browsto"
    	// extra overrides both.
    	File defaultDir = TextUtils.isEmpty(externalRoot)? bookmark : new File(externalRoot);
    	
    	Intent t = getIntent();
    	if (t != null && t.getStringExtra("browsto") != null)
    		defaultDir = new File(t.getStringExtra("browsto"));
    	
    	depth = 0;
    	selectedFiles = new LinkedHashMap();
    		    	        
		loadDirectory(defaultDir);
		
		// file extension and mimetypes
		mimeTypes = new HashMap();
		// Filled after the load starts; only getMimeType reads this table, when a file is opened.
		mimeTypes.put(".png", "image/png");
		mimeTypes.put(".gif", "image/gif");
		mimeTypes.put(".jpg", "image/jpg");
		mimeTypes.put(".jpeg", "image/jpeg");
		mimeTypes.put(".bmp", "image/bmp");
		mimeTypes.put("", "audio/mp3");
		mimeTypes.put(".wav", "audio/wav");
		mimeTypes.put(".ogg", "audio/x-ogg");
		mimeTypes.put(".mid", "audio/mid");
		mimeTypes.put(".midi", "audio/midi");
		mimeTypes.put("", "audio/AMR");
		mimeTypes.put("", "");
		mimeTypes.put(".mpeg", "video/mpeg");
		mimeTypes.put("", "audio/video/3gpp");
		mimeTypes.put(".jar", "application/java-archive"); 
		mimeTypes.put(".zip", "application/zip");
		mimeTypes.put("", "application/x-rar-compressed");
                mimeTypes.put("", "application/gzip");
		mimeTypes.put("", "text/html");
		mimeTypes.put(".html", "text/html");
		mimeTypes.put("", "");
		mimeTypes.put("txt", "text/plain");
		mimeTypes.put(".csv", "text/plain");
		mimeTypes.put(".xml", "text/plain");
		mimeTypes.put("", "text/plain");
		mimeTypes.put(".doc", "text/plain");
		mimeTypes.put(".xml", "text/plain");
                mimeTypes.put(".apk", "application/vnd.android.package-archive");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
                
		FileListAdapter adapter = (FileListAdapter) getListAdapter();
		if (adapter != null) {
			FileEntry entry = (FileEntry) adapter.getItem(position);
			String name = entry.getName();
			String path = currentDir.getAbsolutePath();
			// Joins with "/" unless the path already ends with one: "/" + "sdcard" gives
			// "/sdcard", and "/mnt/sdcard" + "a" gives "/mnt/sdcard/a".
			String p = path.endsWith("/")? "" : "/";
			File selFile = new File(path + p + name);

			if (selFile.isDirectory()) {
				// descent to another directory
                                
				++depth;
				loadDirectory(selFile);
				// depth has just been incremented from 0 or more, so the back button is enabled
				// here.
				if (depth > 0) {
					if (!backButton.isEnabled())
						backButton.setEnabled(true);
				} else {
					if (backButton.isEnabled())
						backButton.setEnabled(false);
				}
			} else {
				if (mode == 1) {
					// toggle file selection

					if (entry.isSelected()) {
						// Flag, map and total size change together, so a second tap exactly undoes
						// the first.
						entry.setSelected(false);
						selectedFiles.remove(entry.getPath());
						selectedSize -= entry.getSize();
					} else {
						entry.setSelected(true);
						selectedFiles.put(entry.getPath(), entry);
						selectedSize += entry.getSize();
					}
					int count = selectedFiles.size();

					String text = new StringBuffer()
							.append(getString(R.string.filebrowser_files_selected_count))
							.append(" ")
							.append(count).toString();

					filesCountText.setText(text);

					// OK stays enabled only while at least one file is selected.
					if (count > 0) {
						if (!okButton.isEnabled())
							okButton.setEnabled(true);
					}	else if (okButton.isEnabled()) {
						okButton.setEnabled(false);
					}

					FileListAdapter fileList = (FileListAdapter) getListAdapter();
					// Redraws the rows so the selection highlight follows the entry's flag.
					fileList.notifyDataSetChanged();

				} else if (mode == 2) {

					File file = new File(entry.getPath());

					openFile(file);
				}
			}
		}
	}
	
	final void goUp() {
		// depth never drops below 0, but the parent is loaded even when depth is already 0.
		if (depth > 0) {
			--depth;
		}
		// The filesystem root has no parent, so the browser stays where it is.
		if (currentDir.getParent() != null) {
			loadDirectory(currentDir.getParentFile());
		}
		
		if (depth > 0) {
			if (!backButton.isEnabled())
				backButton.setEnabled(true);
		} else {
			if (backButton.isEnabled())
				backButton.setEnabled(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed on key down so that its action runs only once, in onKeyUp.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK ) {
			
			// At the start folder, back closes the browser; deeper, it climbs one level.
			if (depth <= 0) {
				finish();
			} else {
				goUp();
			}
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		
		case 1: // Сделать диалоговое окно
			AlertDialog.Builder builder;
			
			// Если идет запуск из основного активити
			if (getParent() != null)
				builder = new AlertDialog.Builder(ContactsListFragmentActivity.instance);
			else
				builder = new AlertDialog.Builder(this);

			// The message lists the selected count, the total size formatted for reading, the
			// recipient when one was given, and then the question.
			StringBuffer message = new StringBuffer()
				.append(getString(R.string.filebrowser_files_selected_count))
				.append(" ")
				.append(selectedFiles.size())
				.append("\n")
					
				.append(getString(R.string.filebrowser_files_size_all))
				.append(" ")
				.append(Formatter.formatFileSize(this, selectedSize))
				.append("\n");

			if (recipient != null && recipient.length() > 0) {
				message
					.append(getString(R.string.filebrowser_recepient_title))
					.append(" ")
					.append(recipient)
					.append("\n");
			}
			message.append(getString(R.string.filebrowser_send_question));
			
			builder.setMessage(message);
			builder.setTitle(R.string.filebrowser_confirm_sending_dialog_title);

			// Yes goes to ConfirmSelectionListener and Cancel to DialogDismissListener.
			builder.setPositiveButton(R.string.yes,	new ConfirmSelectionListener(this))
				.setNegativeButton(R.string.cancel, new DialogDismissListener(this));

			dialog = builder.create();
			break;
		
		default:
			break;
		}

		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		Log.e("FileBrowserActivity", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		Log.e("FileBrowserActivity", "onStart()");
		super.onStart();
		
		// Получаем данные запуска
    	Intent callerIntent = getIntent();
    	// Extras are read again on every start; mode falls back to selection unless the action is
    	// "open".
    	recipient = callerIntent.getStringExtra("contactId");
    	
    	String action =  callerIntent.getStringExtra("action");
    	
    	mode = 1;
    	
    	if (action != null && "open".equals(action)) {
    		// Open mode hides the selection controls, because taps open files instead of selecting
    		// them.
    		mode = 2;
    		LinearLayout fileBrowserSelectionControls = (LinearLayout) findViewById(R.id.filebrowser_selection_controls);
			fileBrowserSelectionControls.setVisibility(View.GONE);
    	}
	}
	
	private void openFile(File file) {
		// A missing file and a file that no app can view each produce a short toast instead of an
		// exception.
		if (file.exists()) {
			Intent openFile = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = FileUtils.toUri(file);
			openFile.setDataAndType(uri, getMimeType(file.getName()));

			try {
				startActivity(openFile);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this,
					R.string.application_unavailable_to_open_this_file,
					Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.file_dose_not_exists,	Toast.LENGTH_SHORT).show();
		}
	}
	
	public final String getMimeType(String file) {
		String result = "*/*";

		// Lowercased so that differences in letter case in the file name still find the table
		// entry.
		String ext = FileUtils.getExtension(file).toLowerCase();
		
		String mime = (String) mimeTypes.get(ext);
		if (mime != null) {
			result = mime;
		}

		return result;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filebrowser_context_menu, menu);
	}
	
	/**
	 * Stores the entry for onContextItemSelected; a null entry is ignored.
	 */
	protected final void showContextMenu(FileEntry fileEntry) {

		if (fileEntry == null) return;

		selectedItem = fileEntry;
		
		openContextMenu(getListView());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle item selection
		boolean success = true;
		// Relies on selectedItem having been set by showContextMenu.
		switch (item.getItemId()) {
			case R.id.filebrowser_open:
				File test = new File(selectedItem.getPath());
				// A directory is entered the same way a tap enters it, including the depth and
				// back button update.
				if (test.isDirectory()) {
					++depth;
					loadDirectory(test);
					if (depth > 0) {
						if (!backButton.isEnabled())
							backButton.setEnabled(true);
					} else {
						if (backButton.isEnabled())
							backButton.setEnabled(false);
					}
					break;
				}

				openFile(test);
				break;
			
			default:
				success = super.onContextItemSelected(item);
				break;
		}
		return success;
	}
}
