package agent.mail.instantmessanger.icq;

import agent.mail.instantmessanger.IMService;

import android.os.AsyncTask;

/**
 * Authorizes the session again: waits up to half a minute for the network, then logs in anew.
 */
class SettingsFetchTask extends AsyncTask<Void, Void, Boolean> {
    private final IcqProtocol protocol;

    SettingsFetchTask(IcqProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        for (int i = 0; i < 30 && !IMService.isNetworkAvailable(); i++) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                break;
            }
        }
        return Boolean.valueOf(IMService.isNetworkAvailable());
    }

    @Override
    protected void onPostExecute(Boolean available) {
        if (available.booleanValue()) {
            protocol.login();
        }
    }
}
