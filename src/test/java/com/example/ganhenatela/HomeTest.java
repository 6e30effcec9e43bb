/*
 * Drives the signed-in home screen against the test API server. The first test checks the points
 * label and its refresh after a local data_changed broadcast, the screen each menu button opens,
 * and the text shared by the invite button. The second checks what opening the screen starts for a
 * migrated user. Both tests begin with signInDemo, and both use until to wait for work that
 * completes after the triggering call returns.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.services.GetAds;
import com.example.ganhenatela.services.GetNews;
import com.example.ganhenatela.services.UnlockPhone;
import com.example.ganhenatela.shared.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Job 7: the home screen of a signed-in user.
 */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsPointsOpensEachScreenAndSharesTheInvitation() throws IOException {
        signInDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView points = home.findViewById(R.id.homePoints);
        // The demo account is expected to start at 600000 points, shown with the " pontos" suffix.
        assertEquals("600000 pontos", points.getText().toString());

        // The stored points are changed without the screen's involvement. The local data_changed
        // broadcast is what the screen is expected to react to by rereading them, and until polls
        // because the redraw may land after sendBroadcast returns.
        new UserDAO(app).updatePoints(1, 600050);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("data_changed"));
        until(() -> "600050 pontos".equals(points.getText().toString()));

        // With no ad stored yet, the button only toasts. The test then fires the GetAds receiver
        // explicitly and waits for a stored ad with a nonzero id, since the DAO reports an empty
        // store as an ad with id 0.
        home.findViewById(R.id.watchAdButton).performClick();
        assertEquals("Nenhum anúncio disponível no momento", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(app, GetAds.class));
        until(() -> new AdvertisementDAO(app).getAdvertisements().getId() != 0L);
        home.findViewById(R.id.watchAdButton).performClick();
        started(AdvertisementActivity.class);

        // News follows the same pattern: a toast while nothing is stored, then GetNews fills the
        // store and the button opens the reading screen.
        home.findViewById(R.id.readNewsButton).performClick();
        assertEquals("Nenhuma notícia disponível no momento", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(app, GetNews.class));
        until(() -> new NewsDAO(app).getNews().getId() != 0);
        home.findViewById(R.id.readNewsButton).performClick();
        started(NewsContentActivity.class);
        // The remaining buttons open their screens without any stored data prepared first.
        home.findViewById(R.id.opinionPollButton).performClick();
        started(OpinionPollActivity.class);
        home.findViewById(R.id.installAppsButton).performClick();
        started(InstallAppsActivity.class);
        home.findViewById(R.id.redeemButton).performClick();
        started(RedeemAwardsActivity.class);
        home.findViewById(R.id.historyButton).performClick();
        started(HistoryActivity.class);

        // The invitation goes through a chooser, so the share intent carrying the text is read
        // from the chooser's EXTRA_INTENT extra.
        home.findViewById(R.id.inviteButton).performClick();
        Intent chooser = started(null);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.INVITE_BASE_URL + "DEMO1234", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeStartsTheWatcherAlarmsBannerAndDialogs() throws IOException {
        // The stored user is replaced by a copy with migrated set to 1, so the screen opens for a
        // migrated user and the dialogOldUser fragment is expected.
        User user = signInDemo();
        new UserDAO(app).deleteUser();
        user.setMigrated(1);
        new UserDAO(app).insert(user);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the banner first gives the startup work time to finish before the service,
        // alarm and fragment checks.
        until(() -> ((ViewGroup) home.findViewById(R.id.bannerContainer)).getChildCount() == 1);

        assertEquals(UnlockPhone.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // All four alarms are expected to be registered by a single opening of the screen.
        assertEquals(4, shadowOf(alarmManager).getScheduledAlarms().size());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialogOldUser"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialogPermission"));
    }
}
