/*
 * Hourly alarm receiver that posts one notification saying a new advertisement is waiting.
 * onReceive checks for a stored user and a stored advertisement, both by nonzero id, before
 * calling getNotification. getNotification skips posting while a notification with id 32 is still
 * shown. Otherwise it creates the channel and posts id 32. Tapping it starts ShowADService when
 * overlay drawing is allowed, and otherwise opens HomeActivity.
 */
package com.example.ganhenatela.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.ganhenatela.HomeActivity;
import com.example.ganhenatela.R;
import com.example.ganhenatela.ShowADService;
import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;

public class Repeat extends BroadcastReceiver {

    /**
     * createNotificationChannel and the builder both use this id, and they must match for the
     * notification to show on Android O and later.
     */
    public static String CHANNEL_ID = "gnt";

    public static int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        UserDAO userDAO = new UserDAO(context);
        User user = userDAO.getUser();

        Log.i("RepeatService", "SearchAd");

        // An id of 0 is treated as no stored user, so nothing is checked or posted.
        if (user.getId() != 0 ) {

            AdvertisementDAO advertisementDAO = new AdvertisementDAO(context);

            // Only a nonzero advertisement id counts as a stored ad, the same test UnlockPhone
            // uses.
            if (advertisementDAO.getAdvertisements().getId() != 0L) {

                getNotification(context);
            }
        }
    }

    public void getNotification(Context context) {

        // getActiveNotifications needs API 23, hence the version check. Below it the notification
        // is always posted again, replacing any earlier one with id 32.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && existNotification(context, 32)) {
            Log.i("Notification", "Notification 32 already exists!");
        } else {

            Intent intent = new Intent(context, ShowADService.class);

            Intent i = new Intent(context, HomeActivity.class);
            PendingIntent pendingItent2 = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingIntent;

            // Open the ad directly only when drawing over other apps is allowed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = pendingItent2;
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Creating a channel that already exists does not duplicate it, so this can run before
            // every post.
            createNotificationChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.mini_logo)
                    .setContentTitle("Você possui um novo anúncio!")
                    .setContentText("Você tem um novo anúncio, desbloqueie a tela para visualiza-lo")
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // This literal id must stay equal to the one passed to existNotification above, or
            // duplicates will stack.
            notificationManager.notify(32, builder.build());
        }
    }

    private void createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(R.string.channel_name);
            String description = context.getResources().getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Scans only this app's currently shown notifications and returns true on the first id match.
     * Callers must guard it with the API 23 check.
     */
    public Boolean existNotification(Context context, int id) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

        for (StatusBarNotification notification : activeNotifications) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
