/*
 * Handles incoming Firebase Cloud Messaging data messages by reading the payload's "operation"
 * value and running the matching switch case. Cases write payload values straight into the local
 * DAOs, post a notification through getNotification, or start an asynchronous Retrofit request
 * whose callback syncs ads or news into the local database; some cases do more than one of these.
 * The new_ad sync also downloads each ad's image on a background thread and records the saved file
 * in the database. getNotification registers the channel through createNotificationChannel before
 * it builds, and newsShow opens the news screen directly once a requested item is stored.
 */
package com.example.ganhenatela;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.RedeemDAO;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Advertisement;
import com.example.ganhenatela.models.News;
import com.example.ganhenatela.models.User;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    /**
     * Shared by the channel registered in createNotificationChannel and the builder in
     * getNotification; on API 26+ both must use the same id, or notifications are posted to a
     * channel that was never created.
     */
    public static String CHANNEL_ID = "gnt";

    /**
     * Called once per received message; messages without an "operation" key return before any
     * database access. The user row is loaded once up front, and its id and token are reused by
     * each case that calls the server or updates the user.
     */
    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {

        if( remoteMessage.getData().get("operation") == null )
            return;

        UserDAO userDAO = new UserDAO(this);
        final User user = userDAO.getUser();

        Map<String, String> data = remoteMessage.getData();

        // An operation string that matches no case falls through the switch, so the message is
        // dropped without effect.
        switch ( data.get("operation") ){

            case "update_status_ad":

                // Both values arrive as decimal strings in the payload; Integer.parseInt throws
                // NumberFormatException if either is missing or not numeric, which ends handling
                // of this message.
                AdvertisementDAO adDAO = new AdvertisementDAO( getApplicationContext() );
                adDAO.updateStatus(
                        Integer.parseInt(remoteMessage.getData().get("advertisement_id")),
                        Integer.parseInt(remoteMessage.getData().get("status"))
                        );

                break;

            case "new_ad":

                final UserAdvertisementDAO userAdvertisementDAO = new UserAdvertisementDAO(this);
                // The message only signals that ads changed: the full list is fetched from the
                // server with the user's id and token, and because onFailure does nothing, a
                // failed request leaves the local ads as they were.
                ServiceAPI.createService(Api.class).getAds(user.getId(), user.getToken()).enqueue(new Callback<List<Advertisement>>() {
                    @Override
                    public void onResponse(Call<List<Advertisement>> call, Response<List<Advertisement>> response) {
                        if( response.isSuccessful() ) {

                            AdvertisementDAO advertismenetDAO = new AdvertisementDAO(getApplicationContext());

                            for (Advertisement advertisement : response.body()) {

                                // Upsert by id, either insert a new row or update the stored one,
                                // so receiving the same message twice does not duplicate ads.
                                if (!advertismenetDAO.contain(advertisement.getId())) {

                                    advertismenetDAO.insert(advertisement);

                                } else {
                                    advertismenetDAO.update(advertisement);
                                }

                                // Only links the ad lists that are not yet stored get inserted;
                                // for example, with [3, 5] stored and [3, 5, 8] listed, only 8 is
                                // inserted.
                                Integer[] arrayUserAdvertisements = userAdvertisementDAO.getProvisionedsByAdvertismenet(advertisement.getId());
                                for (int userAdvertisementId : advertisement.getUserAdvertisementsIds()) {
                                    if (!Arrays.asList(arrayUserAdvertisements).contains(userAdvertisementId)) {
                                        userAdvertisementDAO.insert(advertisement.getId(), userAdvertisementId);
                                    }
                                }

                                // The image goes to app-private storage, which needs no permission.
                                // Retrofit delivers callbacks on the main thread on Android, so the
                                // blocking download runs on a thread of its own.
                                new Thread(() -> {
                                    // Declared outside the try so the finally block can disconnect
                                    // even when opening or connecting fails.
                                    HttpURLConnection conn = null;
                                    try {
                                        // image_dir is a server-relative path that is appended to
                                        // a fixed base URL.
                                        URL aURL = new URL("https://api4.pontos-premiados.example" + advertisement.getImage_dir());
                                        conn = (HttpURLConnection) aURL.openConnection();
                                        conn.setDoInput(true);
                                        conn.connect();

                                        InputStream is = conn.getInputStream();
                                        DataInputStream inStream = new DataInputStream(is);

                                        byte[] buffer = new byte[1024];
                                        File internalStorage = getFilesDir();
                                        // The file name is the ad id plus the extension of the
                                        // remote path, so ad 12 with image_dir "/img/banner.png"
                                        // is saved as "12.png" in the app's files directory, and a
                                        // later image for the same ad overwrites it.
                                        File localFile = new File(internalStorage, advertisement.getId() + advertisement.getImage_dir().substring(advertisement.getImage_dir().lastIndexOf(".")));

                                        // updateImageDir runs only after the copy loop completes;
                                        // if writing throws, it is skipped and the ad keeps its
                                        // previous image path.
                                        try (inStream; FileOutputStream output = new FileOutputStream(localFile)) {
                                            localFile.createNewFile();
                                            int read;
                                            // Copies in 1024-byte chunks until read returns -1 at
                                            // the end of the stream.
                                            while ((read = inStream.read(buffer)) > 0) {
                                                output.write(buffer, 0, read);
                                            }
                                            output.close();
                                            advertismenetDAO.updateImageDir(advertisement.getId(), localFile);
                                        } catch (Exception e) {
                                            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                                        }
                                    } catch (IOException e) {
                                        // Failures while connecting or opening the stream are only
                                        // printed, with no retry, and the ad row is left
                                        // unchanged.
                                        System.out.println(e);
                                    } finally {
                                        if (conn != null) conn.disconnect();
                                    }
                                }).start();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<List<Advertisement>> call, Throwable t) {}
                });

                break;

            // Stores the token sent in the payload; later messages read it from the user row when
            // they call the server.
            case "updateToken":
                userDAO.updateToken( user.getId(), remoteMessage.getData().get("newToken") );
                break;

            case "redeem_reply":

                // Stores the server's verdict and the payload's user_points before notifying.
                // Status 1 shows the approval text, and any other value shows the rejection text.
                RedeemDAO redeemDAO = new RedeemDAO( getApplicationContext() );
                int redeemId = Integer.parseInt(remoteMessage.getData().get("redeem_id"));
                int status = Integer.parseInt(remoteMessage.getData().get("status"));
                int points = Integer.parseInt(remoteMessage.getData().get("user_points"));
                Intent intent = new Intent(this, HomeActivity.class);

                redeemDAO.updateStatus(redeemId, status);
                userDAO.updatePoints( user.getId(), points );

                if( status == 1 ){
                    getNotification(getApplicationContext(), "Seu resgate foi aprovado!", "Em alguns minutos você receberá seu resgate!", intent, true);
                }else{
                    getNotification(getApplicationContext(), "Seu resgate foi reprovado!", "Entre em contato para saber mais.", intent, true);
                }

                break;

            case "invited":

                // The invitation and new-app cases mainly post a notification that opens
                // HomeActivity; invite_points also passes the payload's points to updatePoints
                // after notifying.
                intent = new Intent(this, HomeActivity.class);
                getNotification(getApplicationContext(), "Parabéns, você ganhou 5.000 pontos!", "Convide novos usuários para conseguir ainda mais pontos.", intent, true);

                break;

            case "invite_points":

                intent = new Intent(this, HomeActivity.class);
                getNotification(getApplicationContext(), "Parabéns!", "Você ganhou 10000!", intent, true);

                userDAO.updatePoints( user.getId(), Integer.parseInt(remoteMessage.getData().get("points")) );

                break;

            case "who_invited":

                intent = new Intent(this, HomeActivity.class);
                // A missing user_name key is concatenated as the text "null".
                getNotification(getApplicationContext(), "Parabéns, você ganhou 5.000 pontos!", data.get("user_name") + " conseguiu seus primeiros 5.000 pontos.", intent, true);

                break;

            case "used_invitation":

                intent = new Intent(this, HomeActivity.class);
                getNotification(getApplicationContext(), "Novo usuário cadastrado com seu convite", data.get("user_name") + " usou seu convite.", intent, true);

                break;

            case "new_install_app":

                intent = new Intent(this, HomeActivity.class);
                getNotification(getApplicationContext(), "Novo aplicativo para ser instalado!", "Chegou mais um aplicativo para você instalar e conseguir ainda mais pontos!", intent, true);

                break;

            case "new_news":

                // Fetches the current news item and inserts it if its id is not stored yet. In
                // both branches it notifies only when newsDAO.getNews() returns an item with a
                // nonzero id; the notification opens NewsContentActivity without extras, so that
                // screen shows getNews().
                final NewsDAO newsDAO = new NewsDAO(this);
                // Captured because inside the anonymous Callback, this refers to the callback
                // rather than the service, and the Intent needs a Context.
                final MyFirebaseMessagingService contextNews = this;
                ServiceAPI.createService(Api.class).getNews(user.getId(), user.getToken()).enqueue(new Callback<News>() {
                    @Override
                    public void onResponse(Call<News> call, Response<News> response) {
                        if( response.isSuccessful() ) {
                            if (!newsDAO.contain(response.body().getId())) {
                                newsDAO.insert(response.body());
                                if (newsDAO.getNews().getId() != 0) {
                                    Intent i = new Intent(contextNews, NewsContentActivity.class);
                                    getNotification(getApplicationContext(), "Nova mensagem para você ganhar pontos!", "Leia, ganhe pontos e resgate diversos prêmios", i, true);
                                }
                            } else {
                                if (newsDAO.getNews().getId() != 0) {
                                    Intent i = new Intent(contextNews, NewsContentActivity.class);
                                    getNotification(getApplicationContext(), "Nova mensagem para você ganhar pontos!", "Leia, ganhe pontos e resgate diversos prêmios", i, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<News> call, Throwable t) {

                    }
                });

                break;

            case "remove_user_ads":

                Log.i("Firebase", "Received");
                UserAdvertisementDAO removeUserAdsDAO = new UserAdvertisementDAO(this);
                // Clears every local user-advertisement link; the next new_ad sync finds none
                // provisioned and reinserts all links the server still lists.
                removeUserAdsDAO.deleteAll();

                break;

            case "news_show":

                // Fetches the news item named in the payload, stores it if absent, and then opens
                // it through newsShow; nothing opens if the response is unsuccessful or the
                // request fails.
                final String newsId = remoteMessage.getData().get("news_id");
                final NewsDAO newsShowDAO = new NewsDAO(this);
                final MyFirebaseMessagingService contextNewsShow = this;
                ServiceAPI.createService(Api.class).getNewsShow(Integer.parseInt(newsId), user.getToken()).enqueue(new Callback<News>() {
                    @Override
                    public void onResponse(Call<News> call, Response<News> response) {
                        if( response.isSuccessful() ) {
                            if (!newsShowDAO.contain(response.body().getId())) {
                                newsShowDAO.insert(response.body());
                            }

                            newsShow(contextNewsShow, newsId);
                        }
                    }

                    @Override
                    public void onFailure(Call<News> call, Throwable t) {

                    }
                });

                break;
        }


    }

    /**
     * Posts one auto-cancelling notification with the default notification sound; openActivity
     * chooses whether a tap starts the intent as an activity or as a service. With request code 0
     * and FLAG_UPDATE_CURRENT, calls with an equivalent intent share one PendingIntent, and its
     * extras are replaced by the newest call.
     */
    public void getNotification(Context context, String contentTitle, String contentText, Intent intent, Boolean openActivity){

        PendingIntent pendingIntent;
        if( openActivity ) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationCompat;

        // Runs before every notification; registering an id that already exists does not create a
        // second channel.
        createNotificationChannel(context);

        notificationCompat = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.mini_logo)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // A fixed id means each new notification replaces the one still shown instead of stacking.
        manager.notify(33, notificationCompat.build());

    }

    private void createNotificationChannel(Context context) {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The name and description come from string resources, so they follow the device
            // language.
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
     * Only logs the refresh and delegates to the superclass; in this class the stored user token
     * changes only through the updateToken message.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("DEVICE_TOKEN", "Refreshed token");
        super.onNewToken(token);
    }

    /**
     * Opens NewsContentActivity on a specific item; the operation extra "news_show" makes that
     * screen load the item by the news_id extra instead of the default news.
     */
    private void newsShow(Context context, String newsId) {

        Log.i("newsShow", "newsShow = " + newsId);

        Intent i = new Intent(context.getApplicationContext(), NewsContentActivity.class);
        // Needed because a service is not an Activity context and cannot start an activity into an
        // existing task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("news_id", newsId);
        i.putExtra("operation", "news_show");
        context.startActivity(i);

        Log.i("newsShow", "startActivity = " + newsId);

    }

}
