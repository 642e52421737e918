/*
 * Shows a fixed layout as a placeholder screen. The back key steps back through webView's history
 * when webView is set and has a page to go back to; otherwise back works as it normally does.
 */
package agent.mail.instantmessanger.activities.main;

import agent.mail.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class NotImplementedActivity extends Activity {
    
    WebView webView;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmail);
           
       
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is consumed only when webView exists and can go back; every other case goes
        // to the framework's default handling.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
