/*
 * Checks the profile screen and profile editing against the test API server. edit opens the
 * profile, taps its edit button and builds the edit screen from the intent that tap started, so
 * both tests reach the form the way a user would. The first test saves a change and checks it in
 * the local store and on the server. The second checks the toasts for a refused save and a failed
 * save.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 9 (my profile) and 10 (edit profile).
 */
public class ProfileTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private EditProfileActivity edit() {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        profile.findViewById(R.id.editProfile).performClick();
        return Robolectric.buildActivity(EditProfileActivity.class, started(EditProfileActivity.class)).setup().get();
    }

    @Test
    public void profileShowsTheStoredUserAndAnEditIsSavedAndStored() throws Exception {
        String token = signInDemo().getToken();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("Olá, Usuário Demo!", text(profile, R.id.nameTextView));
        assertEquals("Masculino", text(profile, R.id.genreEditTextView));
        assertEquals("Ano de nascimento: 1990", text(profile, R.id.datebirthEditTextView));
        assertEquals("demo@ganhenatela.example", text(profile, R.id.emailEditTextView));
        // The cellphone line joins the number with the operator in parentheses.
        assertEquals("912345678 (Vivo)", text(profile, R.id.cellphoneEditTextView));

        EditProfileActivity activity = edit();
        assertEquals("Usuário Demo", text(activity, R.id.nameEditText));
        assertEquals("1990", text(activity, R.id.datebirthEditText));
        assertEquals("Vivo", ((Spinner) activity.findViewById(R.id.operatorSpinner)).getSelectedItem());
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Demo Renomeado");
        ((Spinner) activity.findViewById(R.id.operatorSpinner)).setSelection(3);
        activity.findViewById(R.id.saveButton).performClick();
        started(HomeActivity.class);
        assertEquals("Demo Renomeado", storedUser().getName());
        assertEquals("Oi", storedUser().getOperator());
        // Saving must keep the stored token. Signing in again returns the new name, which shows
        // the server kept the change too.
        assertEquals(token, storedUser().getToken());
        assertEquals("Demo Renomeado", signInDemo().getName());
    }

    @Test
    public void aRefusalToastsItsMessageAndAServerErrorToasts() throws Exception {
        signInDemo();
        EditProfileActivity activity = edit();
        ((EditText) activity.findViewById(R.id.emailEditText)).setText("maria@ganhenatela.example");
        activity.findViewById(R.id.saveButton).performClick();
        toasted("E-mail já cadastrado");
        server.stop();
        activity.findViewById(R.id.saveButton).performClick();
        toasted("Não foi possível atualizar seu perfil, tente novamente mais tarde.");
        assertEquals("demo@ganhenatela.example", storedUser().getEmail());
    }
}
