/*
 * Shows the history screen as two swipeable tabs, filled with a HistoryFragment and a
 * RedeemFragment whose titles come from string resources. The tab layout is linked to the pager
 * first, and the pager then takes the adapter that supplies the pages and titles.
 */
package com.example.ganhenatela;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class HistoryActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        tabLayout = findViewById(R.id.tlTabs);
        viewPager = findViewById(R.id.vpHistory);
        tabLayout.setupWithViewPager(viewPager);

        // With this behavior only the visible page is resumed, and the other page stays at
        // STARTED.
        VpHistoryAdapter adapter = new VpHistoryAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(new HistoryFragment(), getString(R.string.history));
        adapter.addFragment(new RedeemFragment(), getString(R.string.redeem));
        viewPager.setAdapter(adapter);
    }
}
