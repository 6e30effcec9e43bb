/*
 * A broadcast receiver that, for a stored user, asks the server through Retrofit for the current
 * OpinionPoll and raises notification 34 on channel "gntop". onReceive loads the user, enqueues
 * the call and calls goAsync so the broadcast outlives the method; both callbacks release it with
 * pendingResult.finish. Unlike GetNews, nothing is stored: a successful response whose poll id is
 * not 0 is the only trigger. getNotification skips posting while notification 34 is still showing.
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
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.ganhenatela.Api;
import com.example.ganhenatela.OpinionPollActivity;
import com.example.ganhenatela.R;
import com.example.ganhenatela.ServiceAPI;
import com.example.ganhenatela.database.OpinionPollDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.OpinionPoll;
import com.example.ganhenatela.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetOpinionPolls extends BroadcastReceiver {
    /**
     * Channel id kept apart from GetNews' "gnt", so polls and news appear on separate channels.
     */
    public static String CHANNEL_ID = "gntop";
    UserDAO userDAO;
    OpinionPollDAO opinionPollDAO;
    User user;
    @Override
    public void onReceive(Context context, Intent intent) {
        userDAO = new UserDAO(context);
        user = userDAO.getUser();
        // A user id of 0 means no user is stored; then no request is made and onReceive returns at
        // once.
        if(user.getId() != 0){
            final OpinionPollDAO opinionPollDAO = new OpinionPollDAO(context);

        Api api = ServiceAPI.createService(Api.class);
        Call<OpinionPoll> call = api.getOpinionPolls(user.getId(),user.getToken());
        // The broadcast is kept alive until the call ends, after onReceive has returned.
        final PendingResult pendingResult = goAsync();
        call.enqueue(new Callback<OpinionPoll>() {
            @Override
            public void onResponse(Call<OpinionPoll> call, Response<OpinionPoll> response) {
                // A poll id of 0 in the body is treated as no poll, so no notification is raised.
                // The body is read only after isSuccessful passes.
                if(response.isSuccessful() && response.body().getId() != 0) {
                    getNotification(context, "Nova enquete para você ganhar pontos!", "Responda, ganhe pontos e resgate diversos prêmios", new Intent(context, OpinionPollActivity.class), true);
                }
                // Called on every response, successful or not, so the broadcast always ends after
                // a reply.
                pendingResult.finish();
            }

            @Override
            public void onFailure(Call<OpinionPoll> call, Throwable t) {
                // A network failure only releases the broadcast; nothing is logged or retried
                // here.
                pendingResult.finish();
            }
        });
    }
        return;
    }

    //-----Notification------
    //ID 34 RESERVED OPINION POLL APP
    public void getNotification(Context context, String title, String description, Intent intent, Boolean activity) {
        // getActiveNotifications exists only from API 23, so on older devices notify(34) replaces
        // any notification already shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(existNotification(context, 34)){
                Log.i("Notification", "Notification 34 already exists!");
                return;
            }
        }
        PendingIntent contentIntent;
        // true targets an activity and false a service. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across calls and refreshes its extras.
        if(activity){
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel must exist before posting on API 26+, so it is created on each call;
        // repeating this with the same id does not add a second channel.
        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.mini_logo)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);
        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 34 keeps at most one poll notification at a time, and setAutoCancel removes
        // it when tapped.
        notificationManager.notify(34, builder.build());
    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel_name and channel_description strings as GetNews, so the two
            // channels share a label.
            CharSequence name = context.getResources().getString(R.string.channel_name);
            String description = context.getResources().getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns true as soon as an active notification of this app has the given id, and false
     * otherwise, including when none are shown.
     */
    public Boolean existNotification(Context context, int id) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        StatusBarNotification[]  activeNotifications = notificationManager.getActiveNotifications();
        for(StatusBarNotification notification : activeNotifications){
            if(notification.getId() == id){
                return true;
            }
        }
        return false;
    }
}
