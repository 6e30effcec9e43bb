/*
 * Turns each finished edit into one call of Setter with the whole current text, which is an empty
 * string once the field is cleared.
 */
package com.example.ganhenatela;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands the text of a reset page's input to ResetPasswordActivity after each change.
 */
class ResetInputWatcher implements TextWatcher {
    /**
     * One method, so a method reference such as activity::setEmail fits it.
     */
    interface Setter {
        void set(String text);
    }

    private final Setter setter;

    ResetInputWatcher(Setter setter) {
        this.setter = setter;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        setter.set(editable.toString());
    }
}
