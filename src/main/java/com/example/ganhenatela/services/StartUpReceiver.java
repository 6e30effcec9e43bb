package com.example.ganhenatela.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;

/**
 * Restarts the unlock watcher and the hourly alarms after a reboot, since alarms do not survive a
 * restart.
 */
public class StartUpReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Other actions delivered here are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            start(context);
        }
    }

    /**
     * Starts the unlock watcher and the hourly alarms when a user is stored. Besides the boot
     * broadcast, HomeActivity calls it once a user has signed in.
     */
    public static void start(Context context)
    {
        UserDAO userDAO = new UserDAO(context);
        User user = userDAO.getUser();

        if (user.getId() != 0) {
            Intent serviceIntent = new Intent(context, UnlockPhone.class);

            // From API 26 a background app may only start a service as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            //adds the alarm (every one hour) to make repeat to search ad.
            Intent intent2 = new Intent(context, Repeat.class);

            // All four alarms share request code 0 but stay distinct because each intent
            // targets a different class. FLAG_UPDATE_CURRENT replaces an existing pending
            // intent instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // The start time is now, so each alarm fires at once and then every 3,600,000 ms
            // (1000 * 60 * 60, one hour). From API 19 setRepeating is inexact and the system
            // may batch deliveries.
            long delay = System.currentTimeMillis();

            alarm.setRepeating(AlarmManager.RTC_WAKEUP, delay, 1000 * 60 * 60, pendingIntent);

            //adds the alarm (every one hour) to make repeat to search ads.
            Intent intent3 = new Intent(context, GetAds.class);
            PendingIntent pendingIntentSearchAds = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmSearchAds = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmSearchAds.setRepeating(AlarmManager.RTC_WAKEUP, delay, 1000 * 60 * 60, pendingIntentSearchAds);

            //adds the alarm (every one hour) to make repeat to search news.
            Intent intent4 = new Intent(context, GetNews.class);
            PendingIntent pendingIntentSearchNews = PendingIntent.getBroadcast(context, 0, intent4, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmSearchNews = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmSearchNews.setRepeating(AlarmManager.RTC_WAKEUP, delay, 1000 * 60 * 60, pendingIntentSearchNews);

            //adds the alarm (every one hour) to make repeat to search opinion polls.
            Intent intent5 = new Intent(context, GetOpinionPolls.class);
            PendingIntent pendingIntentSearchOpinionPolls = PendingIntent.getBroadcast(context, 0, intent5, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmSearchOpinionPolls = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmSearchOpinionPolls.setRepeating(AlarmManager.RTC_WAKEUP, delay, 1000 * 60 * 60, pendingIntentSearchOpinionPolls);
        }
    }
}
