/*
 * Opens HistoryActivity for the demo user and reads rows from its two tabs, earned points and
 * redeems, by binding view holders by hand. Each row is reduced to its month, its points text and
 * its colour's resource name, so one equality check covers all three. A second test closes the
 * screen while its requests are still open.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

/**
 * Job 13: history and redeems.
 */
public class HistoryTest extends AppTest {

    /** Month, points text and points colour of a row of the tab's list. */
    private String row(ViewPager pager, int tab, int position) {
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).requireView();
        RecyclerView list = page.findViewById(R.id.rvHistory);
        until(() -> list.getAdapter() != null);
        // Creating and binding a holder directly gives the row at any position without relying on
        // which rows are laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        TextView points = holder.itemView.findViewById(R.id.tvPoints);
        // Maps the text colour back to one of the two expected resources; any other colour maps to
        // 0, and getResourceEntryName(0) then throws, failing the test.
        int color = points.getCurrentTextColor() == app.getColor(R.color.green_gt) ? R.color.green_gt
                : points.getCurrentTextColor() == app.getColor(R.color.orange_gt) ? R.color.orange_gt : 0;
        return ((TextView) holder.itemView.findViewById(R.id.tvMonth)).getText() + " " + points.getText() + " "
                + app.getResources().getResourceEntryName(color);
    }

    @Test
    public void tabsListEarnedPointsAndRedeemsByMonth() throws Exception {
        signInDemo();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tlTabs);
        assertEquals("Histórico", tabs.getTabAt(0).getText());
        assertEquals("Resgates", tabs.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.vpHistory);

        // Earned points show a plus sign in green and redeems a minus sign in orange, newest month
        // first.
        assertEquals("Novembro/2026 + 15000 green_gt", row(pager, 0, 0));
        assertEquals("Outubro/2026 + 20000 green_gt", row(pager, 0, 1));
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Setembro/2026 - 150000 orange_gt", row(pager, 1, 0));
    }

    @Test
    public void repliesThatArriveAfterTheScreenClosedShowNothing() throws Exception {
        signInDemo();
        server.stop();
        // A port that takes connections and never answers: the requests fail once it closes.
        try (ServerSocket silent = new ServerSocket(PORT)) {
            // The activity is destroyed while its requests are still open, so settle delivers
            // their failures after the screen is gone, and the test passes as long as nothing
            // throws.
            Robolectric.buildActivity(HistoryActivity.class).setup().pause().stop().destroy();
        }
        settle();
    }
}
