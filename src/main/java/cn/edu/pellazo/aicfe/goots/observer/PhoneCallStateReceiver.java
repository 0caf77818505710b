package cn.edu.pellazo.aicfe.goots.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * The phone's call state (android.intent.action.PHONE_STATE, registered in the manifest; the app
 * holds READ_PHONE_STATE): TelephonyManager's EXTRA_STATE goes on to PhoneCallStateObserver, whose
 * auto-hang-up observers are the live and recorded players.
 */
public class PhoneCallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PhoneCallStateObserver.getInstance().onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
    }
}
