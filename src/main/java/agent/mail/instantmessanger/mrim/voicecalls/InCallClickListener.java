package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;

import android.content.Intent;
import android.view.View;

class InCallClickListener implements android.view.View.OnClickListener {

    final InCallActivity activity;

    InCallClickListener(InCallActivity inCallActivity) {
        activity = inCallActivity;
    }

    @Override
    public void onClick(View v) {
        if(v == null)  
            return;
        switch(v.getId())
        {
        case R.id.stop_the_call:
            activity.service.setVoiceCallManager(activity.callInfo);
            activity.callEnded = true;
            activity.endCall();
            break;
        case R.id.call_again:
            if(activity.callInfo != null)
            {
                activity.service.loginWithServer(activity.callInfo.getLogin(), activity.callInfo.getName(), activity.callInfo.getServerHost());
                CallInfo info = activity.service.getVoiceCallManager();
                if(info == null || info.getState() == 0)
                    activity.service.loginWithServer(activity.callInfo.getLogin(), activity.callInfo.getName(), activity.callInfo.getServerHost());
                activity.finish();
                Intent intent = new Intent(activity, InCallActivity.class);
                intent.addFlags(0x10000000);
                intent.addFlags(0x20000);
                activity.startActivity(intent);
            }
            break;
        case R.id.speaker_status:
            if(activity.service != null)
            {
                boolean enable = !activity.service.isMuted();
                activity.service.setSoundEnabled(enable);
                activity.updateSpeakerIndicator(enable);
            }
            break;
        case R.id.mic_status:
            if(activity.service != null)
            {
                boolean enable = !activity.service.isVoiceCallActive();
                activity.service.setBackgroundMode(enable);
                activity.updateMicIndicator(enable);
            }
            break;
        case R.id.open_chat_action:
            if(activity.callInfo != null)
            {
                Intent intent1 = new Intent();
                intent1.setClass(activity, MrimChatActivity.class);
                intent1.putExtra("profileid", activity.callInfo.getLogin());
                intent1.putExtra("contactid", activity.callInfo.getName());
                activity.startActivity(intent1);
            }
            break;
        }
    }
}
