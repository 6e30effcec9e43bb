/*
 * Relays unlock and screen-on broadcasts to UnlockPhone through startService. screen_state is true
 * after an unlock and false after screen-on.
 */
package com.example.ganhenatela.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UnlockPhoneReceiver extends BroadcastReceiver {

    /**
     * Holds its last value on the single instance UnlockPhone registers.
     */
    private boolean screenWakeUp;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            screenWakeUp = true;

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenWakeUp= false;
        }

        Intent i = new Intent(context, UnlockPhone.class);
        i.putExtra("screen_state", screenWakeUp);

        context.startService(i);
    }
}
