/*
 * Decides the first screen at launch. A stored user with a non-zero id goes to HomeActivity.
 * Otherwise, if onboarding was already marked viewed, the login screen opens. In all other cases a
 * three-page onboarding runs. The pages are driven only by two buttons: the action button moves
 * forward and, on the last page, saves the viewed flag and opens login. The back button moves back
 * and dims itself on the first page. The viewed flag saved here is the one checked on the next
 * launch.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.example.ganhenatela.database.OnboardingDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Onboarding;
import com.example.ganhenatela.models.User;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult compares against.
     */
    public static final int PERMISSION_WRITE = 0;

    private OnboardingAdapter onboardingAdapter;
    private Button buttonOnboardingAction;
    private Button buttonOnboardingBack;
    private LinearLayout layoutOnboardingIndicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserDAO userDAO = new UserDAO(getApplicationContext());
        User user = userDAO.getUser();

        // An id of 0 means no user is stored locally.
        if (user.getId() != 0) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else {
            OnboardingDAO onboardingDAO = new OnboardingDAO(getApplicationContext());
            Onboarding onboarding = onboardingDAO.getOnboarding();

            // finish() does not return from onCreate, so the onboarding layout below is still
            // built before the activity closes.
            if (onboarding.getViewed() == 1) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        }

        setContentView(R.layout.onboarding);

        buttonOnboardingAction = findViewById(R.id.buttonOnboardingAction);
        buttonOnboardingBack = findViewById(R.id.buttonOnboardingBack);

        // An alpha of 75 out of 255 dims the back button to show that the first page has nothing
        // before it.
        buttonOnboardingBack.getBackground().setAlpha(75);

        setupOnboardingItems();

        ViewPager2 onboardingViewPager = findViewById(R.id.onboardingViewPager);
        onboardingViewPager.setAdapter(onboardingAdapter);
        // Swiping is off, so pages change only through the buttons, and the back button's alpha
        // stays in step with the current page.
        onboardingViewPager.setUserInputEnabled(false);
        onboardingAdapter.setContext(getApplicationContext());

        onboardingViewPager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {

                // Pages a full width or more away are hidden. The current page (0) is fully
                // opaque. A page partway in is shifted against the normal slide, so pages stay in
                // place and crossfade. For example, at position 0.5 the page moves by -0.5 widths
                // and has alpha 0.5.
                if (position <= -1.0f || position >= 1.0f) {
                    page.setTranslationX(page.getWidth() * position);
                    page.setAlpha(0.0f);
                } else if (position == 0.0f) {
                    page.setTranslationX(page.getWidth() * position);
                    page.setAlpha(1.0f);
                } else {
                    page.setTranslationX(page.getWidth() * -position);
                    page.setAlpha(1.0f - Math.abs(position));
                }

            }
        });

        buttonOnboardingAction.setOnClickListener(view -> {
            // With three pages, indexes 0 and 1 advance. Index 2 saves an Onboarding with viewed =
            // 1 and goes to login.
            if (onboardingViewPager.getCurrentItem() + 1 < onboardingAdapter.getItemCount()) {
                onboardingViewPager.setCurrentItem(onboardingViewPager.getCurrentItem() + 1);
                // Once past the first page, back is enabled and its button is drawn at full
                // opacity.
                buttonOnboardingBack.getBackground().setAlpha(255);
            } else {
                OnboardingDAO onboardingDAO = new OnboardingDAO(getApplicationContext());
                Onboarding onboardingNew = new Onboarding();
                onboardingNew.setViewed(1);
                onboardingDAO.insert(onboardingNew);
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        });

        buttonOnboardingBack.setOnClickListener(view -> {

            if (onboardingViewPager.getCurrentItem() != 0) {
                // Dims the button when this step lands on the first page: going back from index 1
                // reaches index 0 and sets alpha 75.
                if (onboardingViewPager.getCurrentItem() - 1 == 0) {
                    buttonOnboardingBack.getBackground().setAlpha(75);
                } else {
                    buttonOnboardingBack.getBackground().setAlpha(255);
                }

                onboardingViewPager.setCurrentItem(onboardingViewPager.getCurrentItem() - 1);

            } else {
                buttonOnboardingBack.getBackground().setAlpha(75);
            }
        });
    }

    /**
     * Builds the three pages in display order. Each page marks its own dot as the active indicator
     * and stores its 1-based position in actual. The adapter is created here, so this must run
     * before the ViewPager receives it.
     */
    private void setupOnboardingItems() {
        List<OnboardingItem> onboardingItems = new ArrayList<>();

        OnboardingItem itemOne = new OnboardingItem();
        itemOne.setTitle(getString(R.string.onboarding_1_title));
        itemOne.setDescription(getString(R.string.onboarding_1_description));
        itemOne.setImage(R.drawable.onboarding_1);
        itemOne.setBackground(R.drawable.onboarding_bg_1);
        itemOne.setIndicator_1(R.drawable.onboarding_indicator_active);
        itemOne.setIndicator_2(R.drawable.onboarding_indicator_inactive);
        itemOne.setIndicator_3(R.drawable.onboarding_indicator_inactive);
        itemOne.setActual(1);

        OnboardingItem itemTwo = new OnboardingItem();
        itemTwo.setTitle(getString(R.string.onboarding_2_title));
        itemTwo.setDescription(getString(R.string.onboarding_2_description));
        itemTwo.setImage(R.drawable.onboarding_2);
        itemTwo.setBackground(R.drawable.onboarding_bg_2);
        itemTwo.setIndicator_1(R.drawable.onboarding_indicator_inactive);
        itemTwo.setIndicator_2(R.drawable.onboarding_indicator_active);
        itemTwo.setIndicator_3(R.drawable.onboarding_indicator_inactive);
        itemTwo.setActual(2);

        OnboardingItem itemThree = new OnboardingItem();
        itemThree.setTitle(getString(R.string.onboarding_3_title));
        itemThree.setDescription(getString(R.string.onboarding_3_description));
        itemThree.setImage(R.drawable.onboarding_3);
        itemThree.setBackground(R.drawable.onboarding_bg_3);
        itemThree.setIndicator_1(R.drawable.onboarding_indicator_inactive);
        itemThree.setIndicator_2(R.drawable.onboarding_indicator_inactive);
        itemThree.setIndicator_3(R.drawable.onboarding_indicator_active);
        itemThree.setActual(3);

        onboardingItems.add(itemOne);
        onboardingItems.add(itemTwo);
        onboardingItems.add(itemThree);

        onboardingAdapter = new OnboardingAdapter(onboardingItems);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_WRITE && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }
}
