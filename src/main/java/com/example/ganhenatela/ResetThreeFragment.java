/*
 * Inflates the password page and wires both of its fields to the hosting ResetPasswordActivity,
 * each to its own setter, so the activity holds the two values separately after every edit.
 */
package com.example.ganhenatela;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Last reset step page: the new password and its confirmation.
 */
public class ResetThreeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_three, container, false);
        // Throws when detached or when hosted by another activity type.
        ResetPasswordActivity activity = (ResetPasswordActivity) requireActivity();

        EditText passwordEditText = view.findViewById(R.id.passwordEditText);
        EditText confirmPasswordEditText = view.findViewById(R.id.confirmPasswordEditText);
        passwordEditText.addTextChangedListener(new ResetInputWatcher(activity::setPassword));
        // The confirmation goes to setConfirm_password, not setPassword; swapping the references
        // would mix the two values.
        confirmPasswordEditText.addTextChangedListener(new ResetInputWatcher(activity::setConfirm_password));

        return view;
    }
}
