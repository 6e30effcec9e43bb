/*
 * Drives the ad flows under Robolectric against the seeded server: most tests sign in, pull the
 * ads in through the GetAds receiver, then show an ad in AdvertisementActivity or as a
 * ShowADService overlay. Each test then checks the local tables, the notification with id 32, the
 * stored points and the broadcasts. The ad countdown is driven by idling the main looper for a set
 * duration, so no real time passes, while server replies are awaited with until. The static
 * helpers are package-visible, and BackgroundSyncTest imports sql and notification from here.
 */
package com.example.ganhenatela;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.Connection;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.services.GetAds;
import com.example.ganhenatela.services.UnlockPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * Jobs 21 (watch an ad in the app) and 22 (ad on unlock). Small helpers shared by the other tests.
 */
public class AdvertisementTest extends AppTest {

    /** Gets the ads into the local store as the hourly GetAds alarm does. */
    static void syncAds(AppTest test) {
        // The broadcast goes straight to GetAds, so no alarm is needed; the wait ends once exactly
        // one user-advertisement row exists for ad 2.
        test.app.sendBroadcast(new Intent(test.app, GetAds.class));
        test.until(() -> new UserAdvertisementDAO(test.app).countByAdvertisementId(2) == 1);
    }

    static String sql(Context context, String query) {
        // Returns the first column of the first row as text, so numbers come back as strings such
        // as "0" or "3"; a query with no rows throws instead of returning null.
        return DatabaseUtils.stringForQuery(new Connection(context).getReadableDatabase(), query, null);
    }

    static Notification notification(Context context, int id) {
        // Reads from Robolectric's shadow NotificationManager; null means nothing was posted under
        // that id, which the tests use to show that no credit was announced.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String text(Notification notification) {
        // Title and text are joined with one space; a missing extra shows up as the word null
        // through string concatenation.
        return notification.extras.getString(Notification.EXTRA_TITLE) + " " + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private User signedInWithAds() throws IOException {
        User user = signInDemo();
        syncAds(this);
        return user;
    }

    private static List<View> overlays(Context context) {
        // Lists the views the app added through the window manager, so a shown overlay is one
        // entry and a removed overlay leaves the list empty.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void watchingAnAdCountsDownCreditsReportsNotifiesAndBroadcasts() throws IOException {
        signedInWithAds();
        // A one-element array lets the anonymous receiver increment a count the test reads, since
        // captured locals must be effectively final.
        int[] changed = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed[0]++;
            }
        }, new IntentFilter("data_changed"));

        TextView counter = Robolectric.buildActivity(AdvertisementActivity.class).setup().get().findViewById(R.id.counter);
        // Dropping every non-digit gives the starting seconds without relying on the string's
        // wording; if the counter starts at 5, one second later it must read ad_seconds formatted
        // with 4.
        long shown = Long.parseLong(counter.getText().toString().replaceAll("\\D", ""));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.ad_seconds, shown - 1), counter.getText().toString());
        assertEquals(0, changed[0]);
        // Five seconds in all have now passed, after which the view must be recorded and credited.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Only ad 1, the first pick, gets a last_viewed time; ad 2 keeps 0, and the onboarding
        // row's last_viewed_ad is set as well.
        assertNotEquals("0", sql(app, "SELECT last_viewed FROM advertisements WHERE id = 1"));
        assertEquals("0", sql(app, "SELECT last_viewed FROM advertisements WHERE id = 2"));
        assertNotEquals("0", sql(app, "SELECT last_viewed_ad FROM onboarding"));
        assertEquals("Parabéns! Você ganhou 50 pontos por assistir o anúncio!", text(notification(app, 32)));
        assertEquals(1, changed[0]);
        // The server credits the reported id; the confirmed row goes, the other id of ad 1 stays.
        UserAdvertisementDAO userAds = new UserAdvertisementDAO(app);
        until(() -> userAds.countByAdvertisementId(1) == 1);
        assertTrue(userAds.getToSend().isEmpty());
        // 600050 is the seeded balance of 600000, seen in aTouchDismissesTheOverlayWithoutPoints,
        // plus the 50 points named in the notification.
        until(() -> storedUser().getPoints() == 600050);
    }

    @Test
    public void leavingEarlyCreditsNothingAndARefusedReportStaysPending() throws IOException {
        User user = signedInWithAds();
        // Tearing the activity down before any time passes means the five seconds idled below must
        // leave ad 1 unviewed and post nothing.
        Robolectric.buildActivity(AdvertisementActivity.class).setup().pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0", sql(app, "SELECT last_viewed FROM advertisements WHERE id = 1"));
        assertNull(notification(app, 32));

        // The server refuses this token, so the countdown still ends but the report fails and its
        // id must stay in getToSend.
        new UserDAO(app).updateToken(user.getId(), "Bearer recusado");
        Robolectric.buildActivity(AdvertisementActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(1, new UserAdvertisementDAO(app).getToSend().size());
    }

    @Test
    public void eligibilityFollowsCooldownAndIntervalAndACreditStaysPendingWhileTheServerIsDown() throws IOException {
        signedInWithAds();
        AdvertisementDAO ads = new AdvertisementDAO(app);
        assertEquals(1, ads.getAdvertisements().getAdvertisementId());

        // Once ad 1 is marked viewed, no ad is eligible, so the returned message keeps id 0.
        ads.viewed(1);
        assertEquals(0, ads.getAdvertisements().getId());
        // After the 300 s cooldown ad 2 is next; ad 1 waits for its own 600 s interval.
        new Connection(app).getWritableDatabase().execSQL("UPDATE onboarding SET last_viewed_ad = last_viewed_ad - 301");
        assertEquals(2, ads.getAdvertisements().getAdvertisementId());

        // With the server down the report cannot go out, so the credit stays local: one pending
        // id, and 80 as the sum from getPoints.
        server.stop();
        Robolectric.buildActivity(AdvertisementActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        UserAdvertisementDAO userAds = new UserAdvertisementDAO(app);
        assertEquals(List.of(201), userAds.getToSend());
        assertEquals(80, userAds.getPoints());
    }

    @Test
    public void unlockShowsTheOverlayWhoseTimeoutCreditsWithThePointsFromTheReply() throws IOException {
        signedInWithAds();
        // Makes the overlay permission read as granted to the app.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<UnlockPhone> unlockPhone = Robolectric.buildService(UnlockPhone.class).create();
        // The screen-on broadcast only leads to a service start that is delivered to UnlockPhone,
        // and handling it must start nothing further; after USER_PRESENT the same path starts
        // ShowADService.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        unlockPhone.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        unlockPhone.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        Intent showAd = shadowOf(app).getNextStartedService();
        assertEquals(ShowADService.class.getName(), showAd.getComponent().getClassName());

        // The service is created with the intent UnlockPhone produced; it must add one overlay and
        // remove it after five seconds, crediting 50 points.
        Robolectric.buildService(ShowADService.class, showAd).create();
        assertEquals(1, overlays(app).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(overlays(app).isEmpty());
        until(() -> storedUser().getPoints() == 600050);
        assertEquals(1, new UserAdvertisementDAO(app).countByAdvertisementId(1));
        assertEquals("Parabéns! Você ganhou 50 pontos por assistir o anúncio!", text(notification(app, 32)));
    }

    @Test
    public void aTouchDismissesTheOverlayWithoutPoints() throws IOException {
        signedInWithAds();
        ShadowSettings.setCanDrawOverlays(true);
        new UserDAO(app).updatePoints(1, 0); // shows when the timeout's reply lands
        Robolectric.buildService(ShowADService.class).create();
        // ACTION_OUTSIDE is a touch outside the overlay's window, and it must remove the overlay
        // at once.
        overlays(app).get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(overlays(app).isEmpty());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Waiting for 600000 rather than the 0 set above shows that a reply did replace the local
        // balance without any credit; both rows for ad 1 stay, and ad 1 is still the next pick.
        until(() -> storedUser().getPoints() == 600000);
        UserAdvertisementDAO userAds = new UserAdvertisementDAO(app);
        assertEquals(0, userAds.getPoints());
        assertEquals(2, userAds.countByAdvertisementId(1));
        assertEquals(1, new AdvertisementDAO(app).getAdvertisements().getAdvertisementId());
        assertNull(notification(app, 32));
    }

    /** A window manager that refuses the overlay, as Android does without "draw over other apps". */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams layoutParams) {
            // The test below expects ShowADService to turn this into a toast and stopSelf instead
            // of letting it escape create.
            throw new WindowManager.BadTokenException("permission denied for window type");
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void anOverlayTheWindowManagerRefusesStopsTheServiceWithoutPoints() throws IOException {
        signedInWithAds();
        ShowADService service = Robolectric.buildService(ShowADService.class).create().get();
        assertEquals("Você não possui permissões necessárias para ver um anúncio.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Idling past the timeout shows that no credit was left scheduled after the refusal.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, new UserAdvertisementDAO(app).getPoints());
        assertNull(notification(app, 32));
    }

    /**
     * Without a sync no ad is stored, so even with the permission granted the service adds no
     * overlay.
     */
    @Test
    public void repeatsNotificationAfterTheAdIsGoneShowsNothing() throws IOException {
        signInDemo();
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(ShowADService.class).create();
        assertTrue(overlays(app).isEmpty());
    }

    @Test
    public void aTapCreditsTheAdOnceAndTheTimeoutLeavesItsNotification() throws IOException {
        signedInWithAds();
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(ShowADService.class).create();
        overlays(app).get(0).findViewById(R.id.adImageView).performClick();
        // The tap alone must post the notification; the five seconds idled afterwards must leave
        // its text as it was.
        until(() -> notification(app, 32) != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Parabéns! Você ganhou 50 pontos por assistir o anúncio!", text(notification(app, 32)));
    }
}
