/*
 * Opens HomeActivity for the demo user and selects navigation drawer items through the menu,
 * checking which activity each item starts and that logout removes the stored user and local rows
 * before opening the login screen.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.models.News;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 8 (drawer) and 5 (contact from the drawer).
 */
public class DrawerTest extends AppTest {

    /**
     * performIdentifierAction runs the item's selection handling as a tap on it would.
     */
    private static void pick(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        signInDemo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears the activities started during setup, so started() sees only those the drawer
        // items start.
        shadowOf(app).clearNextStartedActivities();
        // DrawerLayout throws if no drawer sits on the edge the button opens.
        home.findViewById(R.id.menuButton).performClick();

        pick(home, R.id.my_profile);
        started(MyProfileActivity.class);
        pick(home, R.id.permissions);
        started(PermissionsActivity.class);
        pick(home, R.id.invited_friends);
        started(InvitedFriendsActivity.class);
        pick(home, R.id.contact);
        SignInTest.assertMailChooser(shadowOf(app).getNextStartedActivity());
        pick(home, R.id.home);
        // Home is the screen already shown, so picking it starts nothing and keeps the activity
        // running.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutDeletesTheUserAndLocalTablesThenOpensLogin() throws Exception {
        signInDemo();
        News news = new News();
        news.setId(1);
        new NewsDAO(app).insert(news);
        // One news row and one user-advertisement row are seeded so the checks below show that
        // logout removed them.
        new UserAdvertisementDAO(app).insert(1, 101);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        pick(home, R.id.logout);
        Intent login = started(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        // After logout storedUser still returns an object, but its id is 0.
        assertEquals(0, storedUser().getId());
        assertFalse(new NewsDAO(app).contain(1));
        assertEquals(0, new UserAdvertisementDAO(app).countByAdvertisementId(1));
    }
}
