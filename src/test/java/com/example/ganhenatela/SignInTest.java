/*
 * Tests the login dialog opened from LoginActivity. A good sign-in stores the user and opens the
 * permissions screen, a wrong password or a stopped server toasts and stores nothing, and the
 * dialog survives the activity being recreated. The contact button must start a chooser around a
 * mail intent; ResetPasswordTest reuses openLogin.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 2 (sign in) and 5 (contact from the login screen).
 */
public class SignInTest extends AppTest {

    /** Opens DialogLogin from LoginActivity's loginEnter and fills its form. */
    static DialogLogin openLogin(LoginActivity activity, String email, String password) {
        activity.findViewById(R.id.loginEnter).performClick();
        // The dialog is added by a fragment transaction run on the main looper, so the looper is
        // drained before the tag lookup, which would otherwise find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogLogin dialog = (DialogLogin) activity.getSupportFragmentManager().findFragmentByTag("dialogLogin");
        ((EditText) dialog.requireView().findViewById(R.id.emailEditText)).setText(email);
        ((EditText) dialog.requireView().findViewById(R.id.passwordEditText)).setText(password);
        return dialog;
    }

    private void login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openLogin(activity, email, password).requireView().findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void signInStoresTheUserWithABearerTokenAndOpensPermissions() throws Exception {
        login("demo@ganhenatela.example", "123456");
        started(PermissionsActivity.class);
        assertEquals("Usuário Demo", storedUser().getName());
        String token = storedUser().getToken();
        // The stored token carries the "Bearer " prefix and is sent unchanged as the Authorization
        // header below.
        assertTrue(token, token.startsWith("Bearer "));
        // The stored value is the Authorization header the server accepts.
        assertTrue(ServiceAPI.createService(Api.class).getInvitedFriends(1, token).execute().isSuccessful());
    }

    @Test
    public void wrongPasswordAndServerDownToastAndStoreNothing() {
        login("demo@ganhenatela.example", "errada");
        toasted("E-mail ou senha incorreto");
        // Once the server is stopped, the same good credentials cannot connect, which must give a
        // different toast.
        server.stop();
        login("demo@ganhenatela.example", "123456");
        toasted("Ocorreu um erro no servidor");
        // Id 0 means neither attempt stored a user, and no activity was started.
        assertEquals(0, storedUser().getId());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theLoginDialogIsRestoredWithARecreatedScreenAndStillSignsIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        openLogin(controller.get(), "demo@ganhenatela.example", "123456");
        // Recreation rebuilds the activity; the fragment manager restores the dialog under the
        // same tag, and the successful click shows the typed fields survived.
        controller.recreate();
        DialogLogin dialog = (DialogLogin) controller.get().getSupportFragmentManager().findFragmentByTag("dialogLogin");
        dialog.requireView().findViewById(R.id.loginButton).performClick();
        started(PermissionsActivity.class);
    }

    @Test
    public void contactButtonOpensAMailChooser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.contactButton).performClick();
        assertMailChooser(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The chooser must wrap a SENDTO intent whose mailto data names the support address, with the
     * subject set.
     */
    static void assertMailChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("suporte@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Contato Aplicativo Ganhe na Tela", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
