/*
 * Checks the cellphone mask on the registration form. A dash is inserted after the fifth digit,
 * and deleting back over the dash removes it until another digit is typed.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 28: the cellphone mask on RegisterActivity's form.
 */
public class MaskWatcherTest extends AppTest {

    @Test
    public void typedDigitsGetTheDashAndDeletingDoesNotReAddIt() {
        // Recreated (a rotation) first: the empty field's restored text reaches the watcher.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
        EditText cellphone = register.findViewById(R.id.cellphoneEditText);
        Editable text = cellphone.getText();
        // Digits are appended one at a time, so the watcher sees each keystroke separately, as
        // typing would produce it.
        for (char c : "91234".toCharArray()) {
            text.append(c);
        }
        assertEquals("91234-", cellphone.getText().toString());
        for (char c : "5678".toCharArray()) {
            cellphone.getText().append(c);
        }
        assertEquals("91234-5678", cellphone.getText().toString());

        // From "91234-5678", which is 10 characters, four deletions leave "91234-" and the fifth
        // removes the dash; the mask must not put it back.
        for (int i = 0; i < 5; i++) {
            cellphone.getText().delete(cellphone.length() - 1, cellphone.length());
        }
        assertEquals("91234", cellphone.getText().toString());
        cellphone.getText().append('5');
        assertEquals("91234-5", cellphone.getText().toString());
    }
}
