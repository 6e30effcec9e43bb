/*
 * Exercises the launch screen. It covers the onboarding pager's next and back buttons, the page
 * indicators, the move to login once onboarding ends, and the choice MainActivity makes at launch
 * from the stored onboarding flag and the stored user.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.ganhenatela.database.OnboardingDAO;
import com.example.ganhenatela.models.Onboarding;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

/**
 * Job 1: launch and onboarding.
 */
public class MainActivityTest extends AppTest {

    @Test
    public void onboardingWalksThreePagesThenOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.onboardingViewPager);
        Button next = activity.findViewById(R.id.buttonOnboardingAction);
        Button back = activity.findViewById(R.id.buttonOnboardingBack);
        // The back button's background is dimmed to alpha 75 on the first page and is fully
        // opaque, 255, on the others.
        assertEquals(75, back.getBackground().getAlpha());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(255, back.getBackground().getAlpha());
        back.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(75, back.getBackground().getAlpha());

        // Two clicks from page 0 reach page 2, the last of the three pages.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        // A recycled page shows three dots, whatever page it showed before.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) pager.getAdapter();
        // ViewPager2's first child is its internal RecyclerView, used here as the parent. Binding
        // one holder to page 0 and then page 2 imitates recycling. A count of 3 shows that the
        // indicators are rebuilt rather than appended to the ones already there, which would give
        // 6.
        RecyclerView.ViewHolder page = adapter.createViewHolder((RecyclerView) pager.getChildAt(0), 0);
        adapter.bindViewHolder(page, 0);
        adapter.bindViewHolder(page, 2);
        assertEquals(3, ((ViewGroup) page.itemView.findViewById(R.id.layoutOnboardingIndicators)).getChildCount());
        // Next on the last page opens login and records onboarding as viewed, which later launches
        // rely on to skip it.
        next.performClick();
        started(LoginActivity.class);
        assertEquals(1, new OnboardingDAO(app).getOnboarding().getViewed());
    }

    @Test
    public void launchSkipsOnboardingOnceSeenAndGoesHomeForAStoredUser() throws IOException {
        // With onboarding marked viewed but no user stored, launch goes to login; once the demo
        // user is signed in, the same launch goes home.
        Onboarding seen = new Onboarding();
        seen.setViewed(1);
        new OnboardingDAO(app).insert(seen);
        Robolectric.buildActivity(MainActivity.class).setup();
        started(LoginActivity.class);

        signInDemo();
        Robolectric.buildActivity(MainActivity.class).setup();
        started(HomeActivity.class);
    }
}
