/*
 * Checks the boot path: BOOT_COMPLETED with a stored user starts UnlockPhone and schedules four
 * hourly alarms, and firing those alarms by hand runs the receivers that sync ads and news and
 * post notifications. Alarms are fired through Robolectric's ShadowAlarmManager, and the main
 * looper is idled after each broadcast so receivers run before the assertions. hostsFetchedOffMain
 * records the hosts the app contacts from other threads by installing a global ProxySelector.
 */
package com.example.ganhenatela;

import static android.os.Looper.getMainLooper;
import static com.example.ganhenatela.AdvertisementTest.notification;
import static com.example.ganhenatela.AdvertisementTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.services.GetAds;
import com.example.ganhenatela.services.GetNews;
import com.example.ganhenatela.services.GetOpinionPolls;
import com.example.ganhenatela.services.Repeat;
import com.example.ganhenatela.services.UnlockPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 23: the boot receiver, its hourly alarms and the receivers they fire.
 */
public class BackgroundSyncTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
    }

    private void fireAlarms() {
        // Iterating a copy keeps receivers that schedule or cancel alarms while firing from
        // changing the list being walked.
        for (ScheduledAlarm alarm : new ArrayList<>(alarms().getScheduledAlarms())) {
            alarms().fireAlarm(alarm);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Hosts the app connects to off the main thread from now on; the image hosts are not here. */
    static List<String> hostsFetchedOffMain() {
        // A copy-on-write list, because background threads append while the test thread reads.
        List<String> hosts = new CopyOnWriteArrayList<>();
        // Lookups made on the thread that installs the selector are not recorded.
        Thread main = Thread.currentThread();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Thread.currentThread() != main) hosts.add(uri.getHost());
                // Delegating to the previous default keeps connections going out as before; only
                // the host is noted.
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
        return hosts;
    }

    @Test
    public void bootStartsTheUnlockWatcherAndFourHourlyAlarmsOnlyForAStoredUser() throws IOException {
        // With no stored user, boot must start no service and schedule no alarm.
        boot();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        signInDemo();
        boot();
        assertEquals(UnlockPhone.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Creating UnlockPhone must put it in the foreground with a notification.
        assertNotNull(shadowOf(Robolectric.buildService(UnlockPhone.class).create().get()).getLastForegroundNotification());
        Set<String> targets = new HashSet<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // Four alarms and a set of four class names together rule out two alarms aimed at the same
        // receiver.
        assertEquals(4, alarms().getScheduledAlarms().size());
        assertEquals(Set.of(Repeat.class.getName(), GetAds.class.getName(), GetNews.class.getName(),
                GetOpinionPolls.class.getName()), targets);
    }

    @Test
    public void theAlarmsSyncAdsAndNewsAndNotify() throws IOException {
        List<String> fetched = hostsFetchedOffMain();
        signInDemo();
        boot();
        fireAlarms();
        // Repeat ran before any ad was stored.
        assertNull(notification(app, 32));
        // All three conditions share one wait, so the order in which the replies land does not
        // matter.
        until(() -> notification(app, 33) != null && notification(app, 34) != null
                && "3".equals(sql(app, "SELECT count(*) FROM user_advertisements")));
        assertEquals(1, new NewsDAO(app).getNews().getId());
        assertEquals("https://api.example/storage/ads/1.png", sql(app, "SELECT image_dir FROM advertisements WHERE id = 1"));
        // A host is recorded only when a background thread connects to it, so this waits for that
        // request to begin, not to finish.
        until(() -> fetched.contains("api.service.example"));

        // The next round refreshes the known ads, adds no id twice, and announces the waiting ad.
        new AdvertisementDAO(app).updateStatus(1, 0);
        fireAlarms();
        // This round Repeat finds a stored ad and posts notification 32 during the looper idle.
        assertNotNull(notification(app, 32));
        until(() -> "1".equals(sql(app, "SELECT status FROM advertisements WHERE id = 1")));
        // Still three rows: the second sync inserted no duplicate ids.
        assertEquals("3", sql(app, "SELECT count(*) FROM user_advertisements"));
    }
}
