/*
 * Checks the install-apps flow against the test API server. The list shows the apps the server
 * still offers, a row opens the detail screen, and the install button sends the user to the store.
 * Returning from the store credits points only once the partner package is really installed. The
 * second test covers the empty list and its recovery after a server restart. installApps asks the
 * server directly, so the server's record can be compared with the stored points.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ganhenatela.apiserver.ApiServer;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.App;
import com.example.ganhenatela.models.Login;
import com.example.ganhenatela.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

/**
 * Job 14: install apps.
 */
public class InstallAppsTest extends AppTest {

    @Test
    public void rowOpensAppThatIsCreditedOnceInstalled() throws IOException {
        signInDemo();
        ActivityController<InstallAppsActivity> list = Robolectric.buildActivity(InstallAppsActivity.class).setup();
        RecyclerView rv = list.get().findViewById(R.id.rvApps);
        // The server offers two apps to the demo user, and the list fills after setup returns,
        // hence the wait.
        until(() -> rv.getChildCount() == 2);
        assertEquals("500 pontos", ((TextView) rv.getChildAt(0).findViewById(R.id.tvPoints)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.containerApp).performClick();
        Intent open = started(InstallAppActivity.class);
        // The row passes the app's id in the APP_ID extra; the default of 0 would reveal that the
        // extra is absent.
        assertEquals(1, open.getIntExtra("APP_ID", 0));

        // Building the detail screen from the very intent the row started keeps its APP_ID extra.
        // The controller is kept so that later pause and resume calls can stand in for leaving to
        // the store and coming back.
        ActivityController<InstallAppActivity> controller = Robolectric.buildActivity(InstallAppActivity.class, open).setup();
        InstallAppActivity detail = controller.get();
        TextView name = detail.findViewById(R.id.tvNameApp);
        until(() -> name.getText().toString().equals("Parceiro Um"));
        assertEquals("500 pontos", ((TextView) detail.findViewById(R.id.tvPoints)).getText().toString());
        detail.findViewById(R.id.installButton).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.parceiro.um", store.getDataString());

        // Not installed: back from the store earns nothing.
        controller.pause().resume();
        // The server still offers both apps and the balance stays at 600000, so nothing was
        // credited.
        assertEquals(2, installApps().size());
        assertEquals(600000, (int) storedUser().getPoints());

        // Clears earlier toasts so that the credit toast checked below must come from this resume.
        ShadowToast.reset();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.parceiro.um";
        // Registering the package with the shadow package manager makes it count as installed on
        // the next resume. The resume then adds the app's 500 points to the 600000, giving 600500,
        // and the server offers one app instead of two.
        shadowOf(app.getPackageManager()).installPackage(installed);
        controller.pause().resume();
        toasted("Você ganhou 500 pontos!");
        assertEquals(600500, (int) storedUser().getPoints());
        assertEquals(1, installApps().size());

        // Back on the list, it is fetched again without the credited app.
        list.pause().resume();
        // The refetch on resume lands after resume returns, so the single remaining row is waited
        // for.
        until(() -> rv.getChildCount() == 1);
    }

    @Test
    public void noAppsLeftShowsTheEmptyText() throws IOException {
        User user = signInDemo();
        // Reporting both offered apps as installed through the API empties the offer before the
        // screen opens.
        Api api = ServiceAPI.createService(Api.class);
        api.appInstalled(1, 1, user.getToken()).execute();
        api.appInstalled(1, 2, user.getToken()).execute();
        ActivityController<InstallAppsActivity> controller = Robolectric.buildActivity(InstallAppsActivity.class).setup();
        InstallAppsActivity list = controller.get();
        // With nothing offered, the empty text takes the list's place, so both visibilities are
        // checked.
        until(() -> list.findViewById(R.id.tvEmptyList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.rvApps).getVisibility());

        // Apps that come later bring the list back: a fresh server offers both again.
        server.stop();
        // Restarting on the same port brings back both offered apps. The stored token is then
        // replaced with one from a fresh login, stored with the "Bearer " prefix, so the request
        // made on resume carries a token the restarted server issued.
        server = ApiServer.start(PORT, tokenMillis());
        Login login = ServiceAPI.createService(Api.class).loginUser("demo@ganhenatela.example", "123456", BuildConfig.VERSION_NAME).execute().body();
        new UserDAO(app).updateToken(1, "Bearer " + login.getAccessToken());
        controller.pause().resume();
        until(() -> list.findViewById(R.id.rvApps).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.tvEmptyList).getVisibility());
    }

    /**
     * Returns the apps the server still offers to user 1, authenticated with the stored user's
     * token.
     */
    private List<App> installApps() throws IOException {
        return ServiceAPI.createService(Api.class).getInstallApps(1, storedUser().getToken()).execute().body();
    }
}
