/*
 * Inflates the code page and forwards every change of the code field to the hosting
 * ResetPasswordActivity through a ResetInputWatcher.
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
 * Reset step page whose input is the code.
 */
public class ResetTwoFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_two, container, false);
        // requireActivity throws when detached; the cast fails under any host other than
        // ResetPasswordActivity.
        ResetPasswordActivity activity = (ResetPasswordActivity) requireActivity();

        EditText codeEditText = view.findViewById(R.id.codeEditText);
        codeEditText.addTextChangedListener(new ResetInputWatcher(activity::setCode));

        return view;
    }
}
