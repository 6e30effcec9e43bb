/*
 * Shows one stored advertisement as a floating overlay window for the ad's length in seconds, then
 * records the view and reports pending views to the server. onCreate does all the work: on Android
 * O and later it starts in the foreground, then it loads the ad from AdvertisementDAO and inflates
 * the layout. It picks image or video from the file extension, adds the view through WindowManager
 * and schedules a timeout on a main-looper Handler. Three paths end the ad: a tap on the image or
 * video when it has a link, a touch elsewhere on the overlay, and the timeout. The tap and timeout
 * paths share one report sequence, and the winPoints field, read by the touch listener, the
 * timeout and getNotification, decides whether the timeout credits the ad and whether a
 * notification appears.
 */
package com.example.ganhenatela;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

public class ShowADService extends Service {

    /**
     * Channel for the points notification; createNotificationChannel registers it and
     * getNotification posts to it, apart from the foreground channel created in onCreate.
     */
    public static String CHANNEL_ID = "gntpoints";

    ImageView adImageView;
    VideoView adVideoView;
    TextView counter;
    UserDAO userDAO;
    /**
     * Starts true and turns false only when the overlay is dismissed by touch; after that the
     * timeout records no view and getNotification posts nothing.
     */
    boolean winPoints = true;

    @Override
    public void onCreate() {
        // From Android O a started service must call startForeground promptly, so a channel and a
        // blank notification with id 1 are created before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Serviço rodando!";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("")
                    .build();

            startForeground(1, notification);
        }

        AdvertisementDAO advertisementDAO = new AdvertisementDAO(this);
        final UserAdvertisementDAO userAdvertisementDAO = new UserAdvertisementDAO(this);
        final UserAdvertisementMessage userAdvertisementMessage = advertisementDAO.getAdvertisements();

        // An id of 0 means the DAO had no ad to show; the service stops before any view is
        // inflated or added.
        if (userAdvertisementMessage.getId() == 0) {
            stopSelf();
            return;
        }

        userDAO = new UserDAO(this);
        final User user = userDAO.getUser();

        View mView;

        mView = View.inflate(this, R.layout.advertsement, null);

        counter = mView.findViewById(R.id.counter);
        adImageView = mView.findViewById(R.id.adImageView);
        adVideoView = mView.findViewById(R.id.adVideoView);

        // The countdown runs one second longer than the ad, while the timeout below closes the
        // overlay at exactly getSeconds(); for a 15 second ad the timer lasts 16000 ms and the
        // overlay goes at 15000 ms. Each tick shows whole seconds left, rounded down by the
        // integer division.
        final int timerCount = userAdvertisementMessage.getSeconds() + 1;
        new CountDownTimer(timerCount * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counter.setText(getString(R.string.ad_seconds, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
            }

        }.start();

        // The image load and the timeout are both posted to this handler, so
        // removeCallbacksAndMessages(null) on a tap also cancels the pending timeout.
        Handler handler = new Handler(Looper.getMainLooper());
        String extension = "jpg";
        try {
            // Takes the text after the last dot; with no dot lastIndexOf gives -1 and the whole
            // path is kept, so "/ads/banner" stays "/ads/banner" and falls to the video branch.
            extension = userAdvertisementMessage.getImage_dir().substring(userAdvertisementMessage.getImage_dir().lastIndexOf(".") + 1).toLowerCase();
        } catch (IllegalArgumentException ignored) {}

        // Matching uses contains on the lower-cased extension, so any extension holding jpg, jpeg
        // or png, in any case, is shown as an image.
        // Everything else is played as video.
        if (extension.contains("jpg") || extension.contains("jpeg") || extension.contains("png")) {
            adVideoView.setVisibility(View.GONE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A path containing http is loaded as a URL; anything else is opened as a
                    // local file.
                    if(userAdvertisementMessage.getImage_dir().contains("http")){
                        Picasso.get().load(userAdvertisementMessage.getImage_dir()).into(adImageView);
                    } else {
                        File imgFile = new File(userAdvertisementMessage.getImage_dir());
                        Picasso.get().load(imgFile).into(adImageView);
                    }
                }
            });
        } else {
            adImageView.setVisibility(View.GONE);
            // The same image_dir value serves as the video path, whether local or remote.
            adVideoView.setVideoPath(userAdvertisementMessage.getImage_dir());
            MediaController mediaController = new MediaController(this);
            mediaController.setMediaPlayer(adVideoView);
            adVideoView.start();
        }

        // Overlays need TYPE_APPLICATION_OVERLAY from Android O; older releases use TYPE_PHONE.
        // The window sits in the top end corner and is only as tall as its content.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.TOP;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // addView fails when the app may not draw over other apps; the user sees a toast and the
        // service stops without recording anything.
        try {
            wm.addView(mView, params);
        } catch (Exception e) {
            Toast.makeText(this, "Você não possui permissões necessárias para ver um anúncio.", Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }

        // A tap opens the ad's link and credits the view at once; with no link the tap does
        // nothing.
        adImageView.setOnClickListener(view -> {
            if (userAdvertisementMessage.getLink() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userAdvertisementMessage.getLink()));
                // A Service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Dropping the handler's callbacks cancels the timeout, so this view is not
                // recorded a second time.
                handler.removeCallbacksAndMessages(null);
                closeAd(wm, mView);

                // The ad is recorded locally before getToSend reads the pending ids for the
                // report.
                advertisementDAO.viewed(userAdvertisementMessage.getAdvertisementId());
                userAdvertisementDAO.viewed(userAdvertisementMessage.getId(), userAdvertisementMessage.getPoints());

                // Every locally pending id is sent, not only this ad's. The ids are marked as sent
                // only on a successful response. Otherwise they stay pending for the next report.
                final List<Integer> idsViewed = userAdvertisementDAO.getToSend();
                ServiceAPI.createService(Api.class).viewedAd(idsViewed, user.getToken()).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            // The reply carries the user's id and new points total, which
                            // updatePoints stores locally.
                            userDAO.updatePoints(response.body().getId(), response.body().getPoints());
                            getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), true);
                            userAdvertisementDAO.viewedServer(idsViewed);
                        } else {
                            getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), false);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), false);
                    }
                });

                stopSelf();
            }
        });

        // Same link, credit and report sequence as the image tap, for video ads.
        adVideoView.setOnClickListener(view -> {
            if (userAdvertisementMessage.getLink() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userAdvertisementMessage.getLink()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                handler.removeCallbacksAndMessages(null);
                closeAd(wm, mView);

                advertisementDAO.viewed(userAdvertisementMessage.getAdvertisementId());
                userAdvertisementDAO.viewed(userAdvertisementMessage.getId(), userAdvertisementMessage.getPoints());

                final List<Integer> idsViewed = userAdvertisementDAO.getToSend();
                ServiceAPI.createService(Api.class).viewedAd(idsViewed, user.getToken()).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            userDAO.updatePoints(response.body().getId(), response.body().getPoints());
                            getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), true);
                            userAdvertisementDAO.viewedServer(idsViewed);
                        } else {
                            getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), false);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), false);
                    }
                });

                stopSelf();
            }
        });

        // A touch on the overlay that no child consumed dismisses the ad without credit; returning
        // true consumes the event.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This removal has no try block; when the timeout later reaches closeAd, its try
                // block absorbs the second removal of the same view.
                wm.removeView(mView);
                stopSelf();
                winPoints = false;
                return true;
            }

        });

        // Fires when the ad's time is up, unless a tap on the ad has credited it already. Pending
        // ids are reported even when winPoints is false, so earlier views still reach the server.
        handler.postDelayed(new Runnable() {
            public void run() {
                closeAd(wm, mView);
                // Only an ad that was not dismissed is recorded; after a touch dismissal the
                // report below still runs but adds nothing for this ad.
                if(winPoints) {
                    advertisementDAO.viewed(userAdvertisementMessage.getAdvertisementId());
                    userAdvertisementDAO.viewed(userAdvertisementMessage.getId(), userAdvertisementMessage.getPoints());
                }

                final List<Integer> idsViewed = userAdvertisementDAO.getToSend();
                ServiceAPI.createService(Api.class).viewedAd(idsViewed, user.getToken()).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if(response.isSuccessful()) {
                            userDAO.updatePoints(response.body().getId(), response.body().getPoints());
                            getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), true);
                            userAdvertisementDAO.viewedServer(idsViewed);
                        } else {
                            getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), false);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        getNotification(getApplicationContext(), userAdvertisementMessage.getPoints(), false);
                    }
                });
                // Listeners for data_changed are told right after the request is queued, before
                // its response arrives, so they see local state only.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("data_changed"));
            }
        }, userAdvertisementMessage.getSeconds() * 1000);
    }

    /**
     * Shared end of the tap and timeout paths: cancels notification 32, the id getNotification
     * posts under, detaches the overlay and stops the service. Errors from removeView are ignored
     * because a touch dismissal may have removed the view already.
     */
    public void closeAd(WindowManager wm, View mView) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(32);
        try {
            wm.removeView(mView);
        } catch (Exception ignored) { }
        stopSelf();
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Posts the points notification under id 32. The field winPoints decides whether anything is
     * posted, while the parameter of the same name, which shadows it below, picks the text. For 10
     * points and success the title is "Parabéns!" and the text says 10 points were earned; on
     * failure the title names the 10 points and the text says they will update soon.
     */
    public void getNotification(Context context, int points, boolean winPoints) {
        // An ad dismissed by a touch earned nothing, so the report after its timeout stays silent.
        if (!this.winPoints) return;
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The sound set on the builder applies before Android O; from O the channel's settings
        // decide the sound.
        Uri notificationSoud = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        createNotificationChannel(context);
        String notificationTitle = "Parabéns, você ganhou " + points + " pontos!";
        String notificationMessage;
        if(winPoints) {
            notificationMessage = "Você ganhou " + points + " pontos por assistir o anúncio!";
            notificationTitle = "Parabéns!";
        } else {
            notificationMessage = "Seus pontos serão atualizados em breve";
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.mini_logo)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setSound(notificationSoud)
                .setContentIntent(contentIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(32, builder.build());
    }

    /**
     * Called before each post; creating a channel whose id already exists does not duplicate it.
     * Before Android O there are no channels and nothing is done.
     */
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

}
