package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.example.ganhenatela.apiserver.ApiServer;
import com.example.ganhenatela.database.OnboardingDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Login;
import com.example.ganhenatela.models.Onboarding;
import com.example.ganhenatela.models.User;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the REST replacement in stubs/api-server, started fresh
 * from its seed for each test. The host steps that Robolectric leaves out are done here: the
 * manifest's providers are created, and Retrofit and OkHttp see the Dalvik VM, so that callbacks
 * come on the main thread as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int PORT = freePort();

    static {
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("api.base.url", "http://127.0.0.1:" + PORT + "/api/");
    }

    protected ApiServer server;
    protected Application app;

    @Before
    public void startHost() throws IOException {
        server = ApiServer.start(PORT, tokenMillis());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.example.ganhenatela.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.example.ganhenatela.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.example.ganhenatela.androidx-startup");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected long tokenMillis() {
        return 3_600_000;
    }

    /**
     * Stores the seeded user as DialogLogin does after sign-in, behind the onboarding that
     * MainActivity records as seen first.
     */
    protected User signIn(String email) throws IOException {
        Onboarding seen = new Onboarding();
        seen.setViewed(1);
        new OnboardingDAO(app).insert(seen);
        Login login = ServiceAPI.createService(Api.class).loginUser(email, "123456", BuildConfig.VERSION_NAME).execute().body();
        User user = login.getUser();
        user.setToken("Bearer " + login.getAccessToken());
        new UserDAO(app).insert(user);
        return user;
    }

    protected User signInDemo() throws IOException {
        return signIn("demo@ganhenatela.example");
    }

    protected User storedUser() {
        return new UserDAO(app).getUser();
    }

    /**
     * Runs the main looper until the condition holds, while replies arrive from the server.
     */
    protected void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /**
     * Runs the main looper for a second, for replies that nothing on screen waits for.
     */
    protected void settle() {
        long end = System.currentTimeMillis() + 1_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for the next activity started and checks its class; null stands for a chooser.
     */
    protected Intent started(Class<?> activity) {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (activity == null) {
            assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        } else {
            assertEquals(activity.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    protected void toasted(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
