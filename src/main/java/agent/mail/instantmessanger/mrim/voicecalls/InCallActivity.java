package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.util.ProximityCallback;
import agent.mail.util.ProximitySensor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InCallActivity extends IMServiceConnectedActivity
    implements AvatarCallback, ProximityCallback
{
    boolean callEnded;
    CallInfo callInfo;
    private LinearLayout callControls;
    private Button callAgainButton;
    private AvatarLoader callController;
    private View.OnClickListener clickListener;
    boolean connecting;
    private TextView contactNameView;
    private ImageView avatarView;
    private View lockScreenView;
    private Button stopCallButton;
    private boolean lockScreenShown;
    private static final String TAG;
    TextView callStatusView;
    Handler handler;

    public InCallActivity()
    {
        handler = new Handler();
        finishRunnable = new FinishActivityTask(this);
        clickListener = new InCallClickListener(this);
        connecting = true;
        timerTick = new CallTimerTask(this);
        hideLockRunnable = new CallTimeoutTask(this);
    }

    static 
    {
    	TAG = InCallActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        android.view.Window window = getWindow();
        window.setFlags(0x680080, 0x680080);
        setContentView(R.layout.voice_call_mrim_in_call_activity);
        contactNameView = (TextView)findViewById(R.id.contact_name);
        callStatusView = (TextView)findViewById(R.id.call_status);
        avatarView = (ImageView)findViewById(R.id.contact_avatar);
        lockScreenView = findViewById(R.id.lock_screen_view);
        stopCallButton = (Button)findViewById(R.id.stop_the_call);
        stopCallButton.setOnClickListener(clickListener);
        View micButton = findViewById(R.id.mic_status);
        micButton.setOnClickListener(clickListener);
        View speakerButton = findViewById(R.id.speaker_status);
        speakerButton.setOnClickListener(clickListener);
        View openChatButton = findViewById(R.id.open_chat_action);
        openChatButton.setOnClickListener(clickListener);
        callControls = (LinearLayout)findViewById(R.id.call_controls);
        callAgainButton = (Button)findViewById(R.id.call_again);
        callAgainButton.setOnClickListener(clickListener);
        callController = new AvatarLoader(this, this);
        wakeLockHelper = new ProximitySensor(this);
    }

    @Override
    protected final void onServiceReady()
    {
        if(service == null)
            return;
        callInfo = service.getVoiceCallManager();
        if(callInfo == null)
        {
            Intent intent1 = new Intent(this, ContactsListFragmentActivity.class);
            startActivity(intent1);
            finish();
            return;
        } else
        if(callInfo.getState() == 0)
        {
            Intent intent = new Intent(this, ContactsListFragmentActivity.class);
            startActivity(intent);
            finish();
            return;
        } else
        {
            MrimAccount account = (MrimAccount) service.findContact(1, callInfo.getLogin());
            if(account != null)
            {
                MrimContact2 contact = (MrimContact2)account.findContact(callInfo.getName());
                if(contact != null)
                {
                    contactNameView.setText(contact.getTitle());
                    callController.loadAvatar(account.getLogin(), contact.getId());
                }
            }
            service.setServerCredentials(callInfo.getLogin(), callInfo.getName());
        }
        keepScreenOn();
        updateSpeakerIndicator(service.isMuted());
        if(service.isVoiceCallActive())
            updateMicIndicator(true);
            
        else
            updateMicIndicator(false);
    }

    @Override
    protected final void onServiceMessage(Message msg)
    {
        
        if(msg == null)
            return;
           
         
       switch(msg.what) {
       case 76:
       case 78: {
           if(msg.arg1 == 1) {
               callControls.setVisibility(View.GONE);
               callAgainButton.setVisibility(View.VISIBLE);
               handler.removeCallbacks(timerTick);
               callStatusView.setText(R.string.voip_call_is_failed);
           } else if (!wakeLockHelper.isNear()) {
               callEnded = true;
               endCall();
               AgentRuntime.imService.cancelCallNotification();
           } else {
               callEnded = true;
           }
           break;
       }
       default:
           break;
       }
    }

    final void endCall()
    {
        stopCallButton.setVisibility(View.GONE);
        callControls.setVisibility(View.GONE);
        callAgainButton.setVisibility(View.GONE);
        callStatusView.setText(R.string.voip_call_is_finished);
        handler.removeCallbacks(timerTick);
        handler.postDelayed(finishRunnable, 2500L);
    }

    final void updateMicIndicator(boolean mute)
    {
        TextView micView = (TextView)findViewById(R.id.mic_status);
        if(micView != null)
            if(mute)
            {
                micView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mic_menu_on, 0, 0);
                micView.setText(R.string.voip_mic_turn_off);
            } else
            {
                micView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mic_menu_off, 0, 0);
                micView.setText(R.string.voip_mic_turn_on);
            }
    }

    final void updateSpeakerIndicator(boolean mute)
    {
        TextView speaker = (TextView)findViewById(R.id.speaker_status);
        if(speaker != null)
            if(mute)
            {
                speaker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.speaker_menu_on, 0, 0);
                speaker.setText(R.string.voip_speaker_turn_off);
            } else
            {
                speaker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.speaker_menu_off, 0, 0);
                speaker.setText(R.string.voip_speaker_turn_on);
            }
    }

    @Override
    protected void onStop()
    {
        handler.removeCallbacks(timerTick);
        wakeLockHelper.stop();
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        keepScreenOn();
        handler.postDelayed(timerTick, 500L);
        hideLockScreen();
        wakeLockHelper.start();
        super.onStart();
    }

    private void keepScreenOn()
    {
        if(service != null)
            AgentRuntime.imService.showCallNotification(true);
    }

    @Override
    protected void onDestroy()
    {
        handler.removeCallbacks(finishRunnable);
        super.onDestroy();
    }

    private Runnable finishRunnable;
    private ProximitySensor wakeLockHelper;
    Runnable timerTick;

    private Runnable hideLockRunnable;
    @Override
    public final void onAvatarLoaded(Bitmap bitmap)
    {
        avatarView.setImageBitmap(bitmap);
    }

    public final void hideLockScreen()
    {
        lockScreenShown = false;
        lockScreenView.setVisibility(View.GONE);
    }

    // While the lock screen is shown, only volume and mute keys pass through
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        return lockScreenShown && keyCode != 24 && keyCode != 25 && keyCode != 164 ? true : super.onKeyDown(keyCode, keyEvent);
        
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
    {
        return lockScreenShown ? true : super.onKeyUp(keyCode, keyEvent);
        
    }

    @Override
    public final Context getContext()
    {
        return this;
    }

    @Override
    public final void onFar()
    {
        handler.postDelayed(hideLockRunnable, 1000L);
 
    }

    @Override
    public final void onNear()
    {
        handler.removeCallbacks(hideLockRunnable);
        lockScreenShown = true;
        lockScreenView.setVisibility(View.VISIBLE);
    }
}
