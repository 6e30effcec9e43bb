/*
 * Walks the three-page reset pager opened from the login dialog: email, then the code, then the
 * new password. Each page's input is filled and sent with the same controller button. Pages are
 * built as the pager moves, so each step waits for its input and the tests wait on the pager's
 * current item between steps. The first test reads the code from standard output printed during
 * the email step.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 4: reset password.
 */
public class ResetPasswordTest extends AppTest {

    private ResetPasswordActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInTest.openLogin(login, "", "").requireView().findViewById(R.id.resetButton).performClick();
        return Robolectric.buildActivity(ResetPasswordActivity.class, started(ResetPasswordActivity.class)).setup().get();
    }

    /** Types into the input of the pager's current page and presses the step button. */
    private void step(ResetPasswordActivity activity, int input, String text) {
        // An input on a page not yet built is null, so typing must wait for it.
        until(() -> activity.findViewById(input) != null);
        ((EditText) activity.findViewById(input)).setText(text);
        activity.findViewById(R.id.controllerButton).performClick();
    }

    private void page(ResetPasswordActivity activity, int page) {
        until(() -> ((ViewPager2) activity.findViewById(R.id.resetViewPager)).getCurrentItem() == page);
    }

    @Test
    public void resetsThePasswordWithTheMailedCodeAndSignsIn() throws Exception {
        ResetPasswordActivity activity = open();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Every byte still reaches the console while a copy is kept; System.out is read at each
        // print, so output from other threads in this JVM lands here too.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
        Matcher code;
        try {
            step(activity, R.id.emailEditText, "demo@ganhenatela.example");
            page(activity, 1);
            code = Pattern.compile("reset code for demo@ganhenatela.example: (\\d+)").matcher(printed.toString());
            assertTrue(printed.toString(), code.find());
        } finally {
            System.setOut(out);
        }
        // Group 1 holds the digits after the email in the printed line.
        step(activity, R.id.codeEditText, code.group(1));
        page(activity, 2);
        step(activity, R.id.passwordEditText, "novasenha");

        // Success leaves user 1 signed in with a Bearer token, and the server accepts the new
        // password.
        ResetPasswordSuccess success = Robolectric.buildActivity(ResetPasswordSuccess.class, started(ResetPasswordSuccess.class)).setup().get();
        assertTrue(storedUser().getToken().startsWith("Bearer "));
        assertEquals(1, storedUser().getId());
        assertTrue(ServiceAPI.createService(Api.class).loginUser("demo@ganhenatela.example", "novasenha", BuildConfig.VERSION_NAME)
                .execute().isSuccessful());
        success.findViewById(R.id.accessButton).performClick();
        started(PermissionsActivity.class);
    }

    @Test
    public void emptyFieldsUnknownEmailAndWrongCodeToast() {
        ResetPasswordActivity activity = open();
        // Each refusal toasts and leaves the pager where it is; only the known email moves it to
        // page 1.
        step(activity, R.id.emailEditText, "");
        toasted("Digite um e-mail para prosseguir");
        step(activity, R.id.emailEditText, "ninguem@ganhenatela.example");
        toasted("E-mail não encontrado");
        step(activity, R.id.emailEditText, "demo@ganhenatela.example");
        page(activity, 1);
        step(activity, R.id.codeEditText, "");
        toasted("Digite um código válido");
        step(activity, R.id.codeEditText, "abc");
        toasted("Código inválido");
        // The non-numeric code was refused, so the pager is still on the code page.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.resetViewPager)).getCurrentItem());
    }
}
