/*
 * Covers reading a news item and answering its question, and opening news through a WaitActivity
 * request. storeNextNews takes news from the test API server and stores it locally before the
 * screens open. answer runs the question screen for one choice and follows the success screen back
 * home, checking the points earned and the new stored total.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.models.News;
import com.example.ganhenatela.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;

/**
 * Jobs 15 (news) and 16 (open-news request).
 */
public class NewsTest extends AppTest {

    @Test
    public void readAcceptThenDenyCreditsAndGoesHome() throws IOException {
        User user = signInDemo();
        News first = storeNextNews(user);
        // The content screen shows the stored news, so the title of the item just fetched appears.
        NewsContentActivity content = Robolectric.buildActivity(NewsContentActivity.class).setup().get();
        assertEquals(first.getTitle(), ((TextView) content.findViewById(R.id.newsTitle)).getText().toString());
        Button read = content.findViewById(R.id.newsButton);
        assertFalse(read.isEnabled());
        // The read button stays disabled for ten seconds: still off after 9 seconds of idling the
        // main looper, and on after one more second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(read.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(read.isEnabled());
        read.performClick();
        // Reading is expected to show an interstitial for the news zone, checked through its log
        // line under the AdColony tag.
        assertTrue(ShadowLog.getLogsForTag("AdColony").stream()
                .anyMatch(l -> l.msg.equals("interstitial of zone YOUR_ZONE_ID_INTERSTITIAL_NEWS shown")));
        // Accepting the first question earns 100 points, so 600000 becomes 600100.
        answer(started(NewsQuestionActivity.class), R.id.accept, 100, 600100);

        storeNextNews(user);
        // The second question screen is opened directly with NEWS_ID 2; denying still earns its
        // 150 points, so 600100 becomes 600250.
        Intent question = new Intent(app, NewsQuestionActivity.class).putExtra("NEWS_ID", 2);
        answer(question, R.id.deny, 150, 600250);
    }

    @Test
    public void openNewsRequestShowsStoredOrFetchedNewsElseHome() throws IOException {
        User user = signInDemo();
        storeNextNews(user);
        // News 1 is already stored, so the request opens it at once and WaitActivity finishes
        // itself.
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, openNews("1")).setup().get();
        assertEquals("1", started(NewsContentActivity.class).getStringExtra("news_id"));
        assertTrue(wait.isFinishing());

        // News 2 is not stored yet, so it is fetched and stored, then opened with the operation
        // passed along; its title matches the stored copy.
        Robolectric.buildActivity(WaitActivity.class, openNews("2")).setup();
        Intent show = started(NewsContentActivity.class);
        assertEquals("news_show", show.getStringExtra("operation"));
        assertTrue(new NewsDAO(app).contain(2));
        NewsContentActivity content = Robolectric.buildActivity(NewsContentActivity.class, show).setup().get();
        assertEquals(new NewsDAO(app).getById(2).getTitle(), ((TextView) content.findViewById(R.id.newsTitle)).getText().toString());

        // A non-numeric id, an id that is neither stored nor fetched, and a request with no extras
        // all fall back to home.
        Robolectric.buildActivity(WaitActivity.class, openNews("x")).setup();
        started(HomeActivity.class);
        Robolectric.buildActivity(WaitActivity.class, openNews("99")).setup();
        started(HomeActivity.class);
        Robolectric.buildActivity(WaitActivity.class).setup();
        started(HomeActivity.class);
    }

    /**
     * Asks the server for the user's next news and stores it. The first call returns news 1; in
     * the first test, once news 1 has been answered, the second call returns news 2.
     */
    private News storeNextNews(User user) throws IOException {
        News news = ServiceAPI.createService(Api.class).getNews(user.getId(), user.getToken()).execute().body();
        new NewsDAO(app).insert(news);
        return news;
    }

    /**
     * Builds the intent a news_show request reaches WaitActivity with; the id is carried as a
     * string extra.
     */
    private Intent openNews(String id) {
        return new Intent(app, WaitActivity.class).putExtra("operation", "news_show").putExtra("news_id", id);
    }

    /**
     * Works for either choice. The button id picks accept or deny, earned is the points for this
     * answer, and total is the stored balance expected afterwards, which the success screen must
     * also show.
     */
    private void answer(Intent question, int button, int earned, int total) {
        Robolectric.buildActivity(NewsQuestionActivity.class, question).setup().get().findViewById(button).performClick();
        Intent success = started(NewsSuccessActivity.class);
        assertEquals(earned, success.getIntExtra("NEWS_POINTS", 0));
        assertEquals(total, (int) storedUser().getPoints());
        NewsSuccessActivity done = Robolectric.buildActivity(NewsSuccessActivity.class, success).setup().get();
        assertEquals(Integer.toString(total), ((TextView) done.findViewById(R.id.points)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.description)).getText().toString().contains(earned + " pontos"));
        done.findViewById(R.id.accessButton).performClick();
        started(HomeActivity.class);
    }
}
