/*
 * Each time this receiver gets a broadcast, it registers phoneListener with the TelephonyManager
 * for call-state changes and then sends an "INTERNET_LOST" broadcast. When the phone starts
 * ringing or a call goes off-hook, the listener calls PauseSong, and an idle state leaves playback
 * alone.
 */
package com.jalmetec.beat.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalmetec.beat.activity.MainActivity;

public class PhoneStateReceiver extends BroadcastReceiver {

    private Context context;
    private MainActivity activity;
    private TelephonyManager telManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener object is passed on every broadcast received.
        telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // This broadcast goes out on every receive, whatever the intent carried.
        context.sendBroadcast(new Intent("INTERNET_LOST"));
    }

    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    // Ringing and off-hook are handled alike: playback is paused as soon as a call
                    // begins.
                    case TelephonyManager.CALL_STATE_RINGING:
                        activity = new MainActivity();
                        activity.PauseSong();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        activity = new MainActivity();
                        activity.PauseSong();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        break;
                }
            }
            catch (Exception e){

            }
        }
    };
}
