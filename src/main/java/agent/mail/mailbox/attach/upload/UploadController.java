package agent.mail.mailbox.attach.upload;

import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.request.AuthCallback;
import agent.mail.mailbox.request.AuthSession;
import agent.mail.mailbox.request.Credentials;

import java.io.File;
import java.util.Vector;

import org.apache.http.cookie.Cookie;

public class UploadController implements UploadListener, AuthCallback {
    
    private UploadBatchListener listener;
    private Vector files;
    private String message;
    Cookie cookie;
    private AuthSession login;
    private MailBoxManager manager;
    
    public UploadController(String ms, Vector v, UploadBatchListener callback, Cookie __cookie, MailBoxManager app)
    {
        message = ms;
        files = new Vector();
        files.addAll(v);
        listener = callback;
        cookie = __cookie;
        manager = app;
    }
    
    public final void start(){
        if(cookie == null){
            //login before start;
            Credentials account = manager.getAccount();
            login = new AuthSession(account.getLogin(), account.getPassword(), this, manager);
            login.startAuth();
        }else{
            uploadNext(null);
        }
    }
    
    private void uploadNext(Exception e){
        if(files != null && files.size() > 0 && e == null){
            File file = (File) files.firstElement();
            files.removeElementAt(0);
            Void [] vs = new Void[0];
            (new AttachmentUploadTask(message, file, this, cookie, manager.getSettings().getSignSentMsgToken(), manager.getSettings().getTokenSentMsg())).execute(vs);
        }else if(e != null){
            listener.onUploadFailed();
        }else{
            listener.onAllUploaded();
        }
    }

    @Override
    public final void onError(Exception e) {
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void restart() {
        cookie = manager.getCookie();
        uploadNext(null);
    }
    @Override
    public final void onError2(Exception e) {
        uploadNext(e);
    }

    @Override
    public final void onProgress(File f, int uploaded, int total) {
        listener.onProgress(f, uploaded, total);
    }
    
    @Override
    public final void onInternalError() {
    }
}
