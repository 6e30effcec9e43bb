/*
 * Checks the screen listing the permissions the app still needs: file storage, drawing over other
 * apps and ignoring battery optimization. In the first test, only the buttons for permissions not
 * yet granted are visible. When all three are granted, the screen goes home and finishes without
 * waiting for input. shown reads a button's visibility.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

/**
 * Job 6: permissions.
 */
public class PermissionsTest extends AppTest {

    private static int shown(PermissionsActivity activity, int button) {
        return activity.findViewById(button).getVisibility();
    }

    @Test
    public void showsAButtonPerMissingPermissionAndTheFooterGoesHome() throws Exception {
        signInDemo();
        // Only storage is granted, so the files button is hidden, the overlay and battery buttons
        // show, and the screen stays open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(View.GONE, shown(activity, R.id.buttonFilesButton));
        assertEquals(View.VISIBLE, shown(activity, R.id.buttonOverlayButton));
        assertEquals(View.VISIBLE, shown(activity, R.id.buttonOptimizeButton));
        assertFalse(activity.isFinishing());

        // A missing permission's button opens its request; a granted one only toasts.
        activity.findViewById(R.id.buttonOverlayButton).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        activity.findViewById(R.id.buttonOptimizeButton).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The hidden files button still answers a click, with the toast for a permission already
        // granted.
        activity.findViewById(R.id.buttonFilesButton).performClick();
        toasted("Permissão já garantida");

        // The footer goes home even though two permissions are still not granted.
        activity.findViewById(R.id.buttonFooterButton).performClick();
        started(HomeActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allGrantedSkipsToHome() throws Exception {
        signInDemo();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Overlay and battery-optimization status are set through their own shadows, because
        // neither is a runtime permission that grantPermissions covers.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        started(HomeActivity.class);
        assertTrue(activity.isFinishing());
    }
}
