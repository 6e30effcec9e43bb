/*
 * Registers through the register screen, reached from the login screen's button, by filling every
 * field with fixed values and submitting. The result is confirmed by signing in directly through
 * the Api interface: a new account comes back with the form's values. A known email or a blank
 * field leaves the screen open with a toast.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.example.ganhenatela.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 3: register.
 */
public class RegisterTest extends AppTest {

    private RegisterActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerButton).performClick();
        // The screen is built from the intent the login button started, so it receives whatever
        // that intent carries.
        return Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class)).setup().get();
    }

    /**
     * Spinner positions 1 and 2 are read back after registration as genre "Feminino" and operator
     * "Tim".
     */
    private static void fill(RegisterActivity activity, String email, String datebirth) {
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Nova Pessoa");
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.dddEditText)).setText("48");
        ((EditText) activity.findViewById(R.id.cellphoneEditText)).setText("934567890");
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("segredo9");
        ((EditText) activity.findViewById(R.id.datebirthEditText)).setText(datebirth);
        ((Spinner) activity.findViewById(R.id.genreSpinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.operatorSpinner)).setSelection(2);
    }

    @Test
    public void registersANewUserWhoCanThenSignIn() throws Exception {
        RegisterActivity activity = open();
        fill(activity, "nova@ganhenatela.example", "2000");
        activity.findViewById(R.id.registerButton).performClick();
        toasted("Cadastro realizado! Entre com seu e-mail e senha.");
        // A successful registration closes the screen.
        assertTrue(activity.isFinishing());

        User user = ServiceAPI.createService(Api.class).loginUser("nova@ganhenatela.example", "segredo9", BuildConfig.VERSION_NAME)
                .execute().body().getUser();
        assertEquals("Nova Pessoa", user.getName());
        assertEquals("Feminino", user.getGenre());
        assertEquals("Tim", user.getOperator());
        assertEquals("48", user.getDdd());
        assertEquals(2000, user.getDatebirth());
    }

    @Test
    public void aKnownEmailIsRefusedAndAnEmptyFieldSendsNothing() throws Exception {
        RegisterActivity activity = open();
        fill(activity, "demo@ganhenatela.example", "2000");
        activity.findViewById(R.id.registerButton).performClick();
        // An email the server already holds is refused, and the screen shows the server's text.
        toasted("E-mail já cadastrado");

        // The server would take this form (it allows no birth year); the app stops it.
        fill(activity, "vazio@ganhenatela.example", " ");
        activity.findViewById(R.id.registerButton).performClick();
        toasted("Preencha todos os campos");
        assertFalse(activity.isFinishing());
        // 403 is the sign-in answer for an unknown email, which shows no account was made for the
        // blank form.
        assertEquals(403, ServiceAPI.createService(Api.class).loginUser("vazio@ganhenatela.example", "segredo9", BuildConfig.VERSION_NAME)
                .execute().code());
    }
}
