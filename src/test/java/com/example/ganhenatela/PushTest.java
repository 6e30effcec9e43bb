/*
 * Delivers push messages to MyFirebaseMessagingService and checks their effects on the local
 * store, the user's points, notification 33 and the screens opened. push calls onMessageReceived
 * directly, while the first test sends the raw broadcast instead, to check that it ends up at the
 * same service. The other tests group the operations by effect: store updates, notifications, and
 * operations that fetch from the test API server.
 */
package com.example.ganhenatela;

import static com.example.ganhenatela.AdvertisementTest.notification;
import static com.example.ganhenatela.AdvertisementTest.syncAds;
import static com.example.ganhenatela.AdvertisementTest.text;
import static com.example.ganhenatela.BackgroundSyncTest.hostsFetchedOffMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.RedeemDAO;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.models.Redeem;
import com.example.ganhenatela.models.User;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.List;

/**
 * Job 24: every push operation, delivered to the messaging service as the host does.
 */
public class PushTest extends AppTest {

    /**
     * Takes alternating keys and values, so data must have an even length; an odd count throws
     * when the last key's value is read. Each call sets up a new service instance.
     */
    private void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    @Test
    public void aPushBroadcastFromTheHostReachesTheMessagingService() {
        // Sent to the app's own package with the c2dm RECEIVE action, the broadcast is expected to
        // become a started service intent with the MESSAGING_EVENT action, which the package
        // manager resolves to the app's messaging service.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("google.priority", "high").putExtra("operation", "invited"));
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals("com.google.firebase.MESSAGING_EVENT", event.getAction());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
    }

    @Test
    public void localStoreOperationsUpdateTheStore() throws IOException {
        User user = signInDemo();
        syncAds(this);
        // Status 0 for ad 1 takes that ad out of the stored rotation, so ad 2 comes next.
        push("operation", "update_status_ad", "advertisement_id", "1", "status", "0");
        assertEquals(2, new AdvertisementDAO(app).getAdvertisements().getAdvertisementId());

        push("operation", "updateToken", "newToken", "Bearer novo");
        assertEquals("Bearer novo", storedUser().getToken());

        Api api = ServiceAPI.createService(Api.class);
        RedeemDAO redeems = new RedeemDAO(app);
        // Redeems of 1000 and 2000 points are created on the server and stored, so each reply
        // below names a real redeem id.
        Redeem refused = api.setRedeem(1, 6, 1000, "", user.getToken()).execute().body();
        Redeem approved = api.setRedeem(1, 6, 2000, "", user.getToken()).execute().body();
        redeems.insert(refused);
        redeems.insert(approved);
        // Refusing the 1000-point redeem leaves only the other redeem's 2000 counted as redeemed,
        // and user_points replaces the stored balance.
        push("operation", "redeem_reply", "redeem_id", refused.getId().toString(), "status", "2", "user_points", "598000");
        assertEquals(2000, redeems.getPointsRedeemed());
        assertEquals(598000, storedUser().getPoints());
        assertEquals("Seu resgate foi reprovado! Entre em contato para saber mais.", text(notification(app, 33)));
        // Approving the 2000-point redeem leaves the redeemed total unchanged; only the
        // notification text differs.
        push("operation", "redeem_reply", "redeem_id", approved.getId().toString(), "status", "1", "user_points", "597000");
        assertEquals(2000, redeems.getPointsRedeemed());
        assertEquals("Seu resgate foi aprovado! Em alguns minutos você receberá seu resgate!", text(notification(app, 33)));

        // invite_points sets the balance to the pushed figure rather than adding to it.
        push("operation", "invite_points", "points", "608000");
        assertEquals(608000, storedUser().getPoints());
        assertEquals("Parabéns! Você ganhou 10000!", text(notification(app, 33)));

        // remove_user_ads empties the stored ads and the user's rows for ad 1.
        push("operation", "remove_user_ads");
        assertEquals(0, new AdvertisementDAO(app).getAdvertisements().getId());
        assertEquals(0, new UserAdvertisementDAO(app).countByAdvertisementId(1));
    }

    @Test
    public void notificationOperationsPostTheirNotification() throws IOException {
        signInDemo();
        String[][] cases = {
                {"invited", "Parabéns, você ganhou 5.000 pontos! Convide novos usuários para conseguir ainda mais pontos."},
                {"who_invited", "Parabéns, você ganhou 5.000 pontos! Maria conseguiu seus primeiros 5.000 pontos."},
                {"used_invitation", "Novo usuário cadastrado com seu convite Maria usou seu convite."},
                {"new_install_app", "Novo aplicativo para ser instalado! Chegou mais um aplicativo para você instalar e conseguir ainda mais pontos!"}};
        // Every operation posts under id 33, so each case replaces the previous notification.
        // user_name fills in the name where a text uses it, and each notification is expected to
        // open an activity.
        for (String[] c : cases) {
            push("operation", c[0], "user_name", "Maria");
            assertEquals(c[1], text(notification(app, 33)));
            assertTrue(shadowOf(notification(app, 33).contentIntent).isActivityIntent());
        }
        // A message with a news_id but no operation posts nothing new, so notification 33 still
        // holds the last case's text.
        push("news_id", "1");
        assertEquals(cases[3][1], text(notification(app, 33)));
    }

    @Test
    public void serverOperationsFetchStoreAndOpen() throws IOException {
        // Taken before sign-in, so hosts fetched off the main thread during the rest of the test
        // are recorded.
        List<String> fetched = hostsFetchedOffMain();
        signInDemo();
        // new_ad fetches ads in the background: ad 2 gains one user row and ad 1 ends with two.
        // The waits cover both the store update and the fetch from that host.
        push("operation", "new_ad");
        until(() -> new UserAdvertisementDAO(app).countByAdvertisementId(2) == 1);
        until(() -> fetched.contains("api4.pontos-premiados.example"));
        assertEquals(2, new UserAdvertisementDAO(app).countByAdvertisementId(1));

        // new_news stores news 1 and posts notification 33, so the test waits for the notification
        // before checking the store.
        push("operation", "new_news");
        until(() -> notification(app, 33) != null);
        assertEquals(1, new NewsDAO(app).getNews().getId());

        // news_show with an unstored id fetches and stores that news, then opens the reading
        // screen with the id and operation passed along.
        push("operation", "news_show", "news_id", "2");
        Intent open = started(NewsContentActivity.class);
        assertEquals("2", open.getStringExtra("news_id"));
        assertEquals("news_show", open.getStringExtra("operation"));
        assertTrue(new NewsDAO(app).contain(2));
    }
}
