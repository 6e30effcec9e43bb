/*
 * Service that watches for unlocks and starts ShowADService when an unlock arrives and an
 * advertisement is stored. onCreate registers an UnlockPhoneReceiver for unlock and screen-on
 * broadcasts. That receiver calls startService on this same service, which arrives in onStart with
 * a screen_state extra. onDestroy unregisters the receiver.
 */
package com.example.ganhenatela.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.example.ganhenatela.ShowADService;
import com.example.ganhenatela.database.AdvertisementDAO;

public class UnlockPhone extends Service {

    BroadcastReceiver mReceiver = null;

    @Override
    public void onCreate() {

        super.onCreate();

        // StartUpReceiver starts this service with startForegroundService from Android O on, so it
        // must go to the foreground, on the channel ShowADService uses for its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "Serviço rodando!", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            // Id 2 keeps this foreground notification apart from id 32 posted by Repeat.
            startForeground(2, new NotificationCompat.Builder(this, "my_channel_01").build());
        }

        final IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        //Register mReceiver that handles the unlock and screen on events
        mReceiver = new UnlockPhoneReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStart(Intent intent, int startId) {

        // Defaults to false, so a start without the extra, like the first one from
        // StartUpReceiver, shows nothing. The catch also covers a null intent.
        boolean screenOn=false;

        try {
            screenOn = intent.getBooleanExtra("screen_state",false);

        } catch (Exception e) {
        }

        if (screenOn) {
            AdvertisementDAO advertisementDAO = new AdvertisementDAO(getBaseContext());

            if (advertisementDAO.getAdvertisements().getId() != 0L) {
                Intent i = new Intent(getBaseContext(), ShowADService.class);

                // From Android O on, starting a service from the background requires
                // startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(i);
                } else {
                    startService(i);
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

}
