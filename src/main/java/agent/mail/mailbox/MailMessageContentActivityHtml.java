/*
 * An activity that shows one message as HTML. It starts a ReadMessageRequest for the id in the
 * "mail_message_id" extra, using itself as the listener, and shows a cancellable progress dialog.
 * On onFolder it fills the header views and the WebView; on onError it shows a toast. In both
 * cases it drops the request reference, and onDestroy aborts a request that is still running. The
 * other listener methods do nothing or return null.
 */
package agent.mail.mailbox;

import agent.mail.R;
import agent.mail.mailbox.request.Abortable;
import agent.mail.mailbox.request.Credentials;
import agent.mail.mailbox.request.MailRequestListener;
import agent.mail.mailbox.request.ReadMessageRequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MailMessageContentActivityHtml extends Activity implements MailRequestListener
{
  private WebView contentView;
  private ProgressDialog progressDialog;
  private TextView themeView;
  private TextView fromView;
  private TextView toView;
  private TextView ccView;
  private TextView dateView;
  private ImageView flaggedIcon;
  private MailboxItemStyles viewModel;
  /**
   * A single Date and formatter, reused for every message shown; the pattern gives hour:minute
   * day.month.year.
   */
  private Date date = new Date();
  private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
  private Abortable loadTask;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    viewModel = new MailboxItemStyles(0);
    setContentView(R.layout.mailbox_mail_message_content_html);
    themeView = (TextView) findViewById(R.id.mailbox_mailmessage_content_theme);
    fromView = (TextView) findViewById(R.id.mailbox_mailmessage_content_from_field);
    toView = (TextView) findViewById(R.id.mailbox_mailmessage_content_to_field);
    ccView = (TextView) findViewById(R.id.mailbox_mailmessage_content_cc_field);
    dateView = (TextView) findViewById(R.id.mailbox_mailmessage_content_date);
    flaggedIcon = (ImageView) findViewById(R.id.mailbox_mailmessage_content_flagged);
    contentView = (WebView) findViewById(R.id.mailbox_mailmessage_content_view);
    contentView.getSettings().setBuiltInZoomControls(true);
    contentView.setInitialScale(1);
    String uid = getIntent().getStringExtra("mail_message_id");
    // Without an id no request starts and no dialog appears, so the screen stays empty.
    if (uid == null) 
      return;
    ReadMessageRequest request = new ReadMessageRequest(this, uid, false);
    loadTask = request;
    request.start();
    // The last two arguments make the dialog indeterminate and cancellable; cancelling the dialog
    // does not stop the request.
    progressDialog = ProgressDialog.show(this, null, getResources().getText(R.string.loading), true, true);
  }
  
  private void dismissProgress()
  {
    if (progressDialog != null)
    {
      progressDialog.dismiss();
      // Nulling the dialog lets later calls skip it safely.
      progressDialog = null;
    }
  }
  
  @Override
  protected void onDestroy()
  {
    dismissProgress();
    // loadTask is null once a result or error has arrived, so only an unfinished request is
    // cancelled.
    if (loadTask != null)
    {
      loadTask.cancel();
      loadTask = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  public final void onList(int requestId, Vector messages){}

  @Override
  public final Credentials getAccount()
  {
    return null;
  }

  @Override
  public final void setIds(Vector messages)
  {
  }

  @Override
  public final DefaultHttpClient getHttpClient()
  {
    return null;
  }

  @Override
  public final String getBounceSign()
  {
    return null;
  }

  @Override
  public final String getBounceToken()
  {
    return null;
  }

  @Override
  public final Context getContext()
  {
    // never returns
    while (true)
    {
    }
  }

  @Override
  public final String getFormSign()
  {
    return null;
  }

  @Override
  public final String getFormToken()
  {
    return null;
  }

  @Override
  public final String getSendSign()
  {
    return null;
  }

  @Override
  public final String getSendToken()
  {
    return null;
  }

  @Override
  public final void onAccount(int requestId, MailboxSummary state)
  {
  }
  
  @Override
  public final void onFinish()
  {
  }

  @Override
  public final void finish()
  {
    super.finish();
  }
  
  @Override
  public final void onFolder(int requestId, MailMessage2 messageBody)
  {
    dismissProgress();
    loadTask = null;
    themeView.setText(messageBody.getSubject());
    fromView.setText(messageBody.getFrom());
    toView.setText(messageBody.getToList());
    ccView.setText(messageBody.getCc());
    // The date arrives as seconds and is turned into milliseconds; for example "1300000000"
    // becomes 1300000000000. A value that is not a number throws NumberFormatException.
    long time = Long.parseLong(messageBody.getDate()) * 1000;
    date.setTime(time);
    dateView.setText(dateFormat.format(date));
    int resourceId = messageBody.isFlagged() ? R.drawable.mailbox_flag_on : R.drawable.mailbox_flag;
    flaggedIcon.setImageResource(resourceId);
    String contents = messageBody.getBodyConverted();
    // Falls back to the raw body when no converted body is given.
    if (contents == null || contents.length() == 0)
      contents = messageBody.getBody();
    // Removes only this exact inline style text; spacing or quotes that differ are left as they
    // are.
    contents = contents.replace("style=\"overflow-x:auto;\"", "");
    contentView.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);
  }

  @Override
  public final void onError(int requestId, Exception error)
  {
    dismissProgress();
    loadTask = null;
    // String.valueOf shows "null" if no exception was passed.
    Toast.makeText(this, String.valueOf(error), Toast.LENGTH_LONG).show();
  }
  
  @Override
  public final void onSecurityImage(int requestId, String filepath, String guid)
  {
  }


  @Override
  public final void onImage(int requestId, Bitmap bitmap){}

  @Override
  public final void onWarnings(int requestId, Vector warnings){}

  @Override
  public final void onFailure(int requestId, String message){}

  @Override
  public final void onSuccess(int requestId){}

  @Override
  public final void onCancel(int requestId){}

  @Override
  public final void onJson(int requestId, JSONObject object){}

  @Override
  public final void onListPage(int requestId, Vector messages, int selectedElement) {}


  @Override
  public final void onFile(int requestId, File file)
  {
  }


  @Override
  public final void onProgress(int requestId, int percents)
  {
  }


  @Override
  public final void onListRange(int requestId, Vector messages, int start, int end)
  {
  }


  @Override
  public final void onStatus(String status)
  {
  }


  @Override
  public final void onEvent(int requestId, int id, Object anyState)
  {
  }
}
