/*
 * A broadcast receiver that, for a stored user, asks the server through Retrofit for the current
 * News and raises notification 33 on channel "gnt". onReceive loads the user, enqueues the call
 * and uses goAsync so the broadcast outlives the method; both callbacks end it with
 * pendingResult.finish. On success the news item is stored if it is new. Either way, the
 * notification is posted when the database holds news with an id other than 0. getNotification
 * skips posting while notification 33 is still showing.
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
import com.example.ganhenatela.NewsContentActivity;
import com.example.ganhenatela.R;
import com.example.ganhenatela.ServiceAPI;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.News;
import com.example.ganhenatela.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetNews extends BroadcastReceiver {
    /**
     * Channel id for every notification this receiver posts; it differs from the "gntop" channel
     * used by GetOpinionPolls.
     */
    public static String CHANNEL_ID = "gnt";
    UserDAO userDAO;
    NewsDAO newsDAO;
    User user;

    @Override
    public void onReceive(Context context, Intent intent) {
        userDAO = new UserDAO(context);
        user = userDAO.getUser();
        // A user id of 0 means no user is stored; then nothing is requested and onReceive simply
        // returns.
        if(user.getId() != 0){
            // The callback uses this local DAO, not the field with the same name.
            final NewsDAO newsDAO = new NewsDAO(context);

        Api api = ServiceAPI.createService(Api.class);
        Call<News> call = api.getNews(user.getId(),user.getToken());
        // The broadcast is kept alive until the call ends, after onReceive has returned.
        final PendingResult pendingResult = goAsync();
        call.enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                if(response.isSuccessful()) {
                    // contain checks the stored news by id, so an item already in the database is
                    // not inserted twice.
                    if (!newsDAO.contain(response.body().getId())){
                        newsDAO.insert(response.body());
                        // The check reads the news back from the database, not from the response
                        // body, so it reflects what was stored.
                        if(newsDAO.getNews().getId() != 0){
                            getNotification(context, "Nova mensagem para você ganhar pontos!", "Leia, ganhe pontos e resgate diversos prêmios", new Intent(context, NewsContentActivity.class), true);
                        }
                    }else{
                        // A known item still leads to the same notification check, so every
                        // successful poll can notify while stored news exists.
                        if(newsDAO.getNews().getId() != 0){
                            getNotification(context, "Nova mensagem para você ganhar pontos!", "Leia, ganhe pontos e resgate diversos prêmios", new Intent(context, NewsContentActivity.class), true);
                        }
                    }

                }
                // Runs for both successful and unsuccessful responses, so the broadcast always
                // ends after a reply.
                pendingResult.finish();
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                // Logs the failure cause before releasing the broadcast.
                Log.i("onFailure", "getId = "+t);
                pendingResult.finish();
            }
        });
    }
        return;
    }


    //-----Notification------
    //ID 33 RESERVED GNT APP
    public void getNotification(Context context, String title, String description, Intent intent, Boolean activity) {
        // getActiveNotifications exists only from API 23, so older devices skip the check, and
        // notify(33) then replaces any notification already shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(existNotification(context, 33)){
                Log.i("Notification", "Notification 33 already exists!");
                return;
            }
        }

        PendingIntent contentIntent;
        // true opens an activity and false starts a service. Request code 0 with
        // FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and refresh its extras.
        if(activity){
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On API 26+ a notification needs its channel to exist before it is posted. Creating a
        // channel with an existing id again does not add a second one.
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
        // The fixed id 33 makes a new post replace the earlier one instead of stacking, and
        // setAutoCancel removes it once tapped.
        notificationManager.notify(33, builder.build());
    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's name and description come from the same string resources that
            // GetOpinionPolls uses for its own channel.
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
     * Scans this app's active notifications for the given id and returns false when none match,
     * including when none are shown.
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
