/*
 * Shows one advertisement, as an image or a video, for the number of seconds its record gives,
 * then credits its points. onCreate reads the ad record and the user from local DAOs, starts a
 * countdown label, and picks image or video from the path's extension. A task delayed by the ad's
 * seconds marks the ad viewed, posts a reward notification, sends every pending viewed id to the
 * server and broadcasts "data_changed". Tapping an ad that has a link opens it and does the same
 * marking and sending at once. A successful server reply stores the server's point total and marks
 * the sent ids as delivered.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.models.UserAdvertisementMessage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvertisementActivity extends AppCompatActivity {

    /**
     * Gates only the local marking and the notification in the delayed task; the send of pending
     * ids and the broadcast run either way.
     */
    boolean winPoints = true;
    /**
     * The channel created in createNotificationChannel and the builder in getNotification both use
     * this id, so they must stay equal for the notification to land in that channel on API 26+.
     */
    public static String CHANNEL_ID = "gntpoints";

    TextView counter;
    ImageView adImageView;
    VideoView adVideoView;
    ViewGroup adViewContainer;
    CountDownTimer countDownTimer;
    /**
     * Runs on the main looper and carries both the image load and the delayed reward task, so one
     * removeCallbacksAndMessages call in onDestroy drops both.
     */
    Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        AdvertisementDAO advertisementDao = new AdvertisementDAO(this);
        UserAdvertisementDAO userAdvertisementDao = new UserAdvertisementDAO(this);
        // A single record drives everything below: its seconds, image_dir, link, ids and points.
        // Its getters are called unchecked, so it and its image_dir must be non-null here.
        UserAdvertisementMessage userAdvertisementMessage = advertisementDao.getAdvertisements();
        UserDAO userDAO = new UserDAO(this);
        // The stored token already carries the "Bearer " prefix added at login, so it goes
        // straight into the Authorization header.
        User user = userDAO.getUser();

        counter = findViewById(R.id.counter);
        adImageView = findViewById(R.id.adImageView);
        adVideoView = findViewById(R.id.adVideoView);
        adViewContainer = findViewById(R.id.adViewContainer);

        // The extra second offsets the truncating division in onTick. With 5 seconds the timer
        // runs 6000 ms, and a first tick just under 6000 shows 5.
        countDownTimer = new CountDownTimer((userAdvertisementMessage.getSeconds()+1) * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                counter.setText(getString(R.string.ad_seconds, millisUntilFinished / 1000));
            }

            // Nothing happens here; crediting is done by the handler task, which fires one second
            // before this countdown ends.
            public void onFinish() {

            }
        }.start();

        mainHandler = new Handler(Looper.getMainLooper());

        // This is the text after the last dot, in lower case. With no dot, lastIndexOf gives -1, so
        // the +1 makes it 0 and the whole path is checked.
        String extension = userAdvertisementMessage.getImage_dir().substring(userAdvertisementMessage.getImage_dir().lastIndexOf(".")+1).toLowerCase();

        // The test uses contains, so an extension such as "png?v=2" from a URL with a query still
        // counts as an image. Every other extension, mp4 included, goes to the video branch.
        if(extension.contains("jpg") || extension.contains("jpeg") || extension.contains("png")) {
            adVideoView.setVisibility(View.GONE);

            // Because the load is a posted task on mainHandler, onDestroy also drops it if the
            // activity is gone before it runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A path with "http" anywhere in it is loaded as a URL; anything else is read
                    // as a local file path.
                    if(userAdvertisementMessage.getImage_dir().contains("http")){
                        Picasso.get()
                                .load(userAdvertisementMessage.getImage_dir())
                                .into(adImageView);
                    }else {
                        File imagePath = new File(userAdvertisementMessage.getImage_dir());
                        Picasso.get()
                                .load(imagePath)
                                .into(adImageView);
                    }
                }
            });
        } else {
            // VideoView takes either a file path or a URL here. start may be called before the
            // video is prepared, and playback begins once it is.
            adImageView.setVisibility(View.GONE);
            adVideoView.setVideoPath(userAdvertisementMessage.getImage_dir());

            MediaController mc = new MediaController(this);
            mc.setMediaPlayer(adVideoView);
            adVideoView.setMediaController(mc);

            adVideoView.start();
        }

        // Only ads with a link react to taps. The delayed task still runs later and repeats the
        // local marks whenever winPoints is set.
        adImageView.setOnClickListener(v -> {
            if(userAdvertisementMessage.getLink() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userAdvertisementMessage.getLink()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                advertisementDao.viewed(userAdvertisementMessage.getAdvertisementId());
                userAdvertisementDao.viewed(userAdvertisementMessage.getId(), userAdvertisementMessage.getPoints());

                // The whole list from getToSend is sent, not just this ad's id, and the same list
                // is what viewedServer marks on success.
                List<Integer> idsViewed = userAdvertisementDao.getToSend();

                Call<User> viewedAd = ServiceAPI.createService(Api.class).viewedAd(idsViewed, user.getToken());
                viewedAd.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        // viewedServer runs only on a successful response. An error status or
                        // onFailure leaves the ids pending for a later send.
                        if(response.isSuccessful()) {
                            // The server's returned user is the source of truth: its id and point
                            // total overwrite the local values.
                            userDAO.updatePoints(response.body().getId(), response.body().getPoints());
                            userAdvertisementDao.viewedServer(idsViewed);
                        }
                    }
                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                    }
                });
            }
        });

        // Same flow as the image tap, for ads shown in the video branch.
        adVideoView.setOnClickListener(v -> {
            if(userAdvertisementMessage.getLink() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userAdvertisementMessage.getLink()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                advertisementDao.viewed(userAdvertisementMessage.getAdvertisementId());
                userAdvertisementDao.viewed(userAdvertisementMessage.getId(), userAdvertisementMessage.getPoints());

                List<Integer> idsViewed = userAdvertisementDao.getToSend();

                Call<User> viewedAd = ServiceAPI.createService(Api.class).viewedAd(idsViewed, user.getToken());
                viewedAd.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            userDAO.updatePoints(response.body().getId(), response.body().getPoints());
                            userAdvertisementDao.viewedServer(idsViewed);
                        }
                    }
                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                    }
                });
            }
        });

        // The delay is the ad's seconds in milliseconds, so 15 seconds gives 15000 ms.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if(winPoints) {
                    advertisementDao.viewed(userAdvertisementMessage.getAdvertisementId());
                    userAdvertisementDao.viewed(userAdvertisementMessage.getId(), userAdvertisementMessage.getPoints());
                    // The application context is passed so the notification does not depend on
                    // this activity staying alive.
                    getNotification(getApplicationContext(), userAdvertisementMessage.getPoints());
                }

                List<Integer> idsViewed = userAdvertisementDao.getToSend();

                Call<User> viewedAd = ServiceAPI.createService(Api.class).viewedAd(idsViewed, user.getToken());
                viewedAd.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            userDAO.updatePoints(response.body().getId(), response.body().getPoints());
                            userAdvertisementDao.viewedServer(idsViewed);
                        }
                    }
                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                    }
                });

                // Sent right after the request is queued, not when it answers, so receivers see
                // the local marks, not yet the server's point total.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("data_changed"));
            }
        }, userAdvertisementMessage.getSeconds() * 1000);
    }

    /**
     * Leaving before the ad's time is up stops the countdown and credits nothing.
     */
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        // A null token removes every callback and message on this handler, including the pending
        // reward task.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void getNotification(Context context, int advertisementPoint) {
        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, HomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each reward reuse and refresh one
        // PendingIntent. FLAG_IMMUTABLE states the mutability that API 31+ requires.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel is created before building so it exists when notify posts. Creating it again
        // with the same id does not add a second channel.
        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.mini_logo)
                .setContentTitle("Parabéns!")
                .setContentText("Você ganhou " +  advertisementPoint + " pontos por assistir o anúncio!")
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A fixed id means a newer reward notification replaces the previous one instead of
        // stacking beside it.
        notificationManager.notify(32, builder.build());
    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Name and description come from string resources and are what the system shows for
            // this channel in the app's notification settings.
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
}
