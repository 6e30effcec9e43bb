/*
 * Centered notice dialog with no title and a transparent background. It colors a fixed character
 * range of its second text with orange_gt, and its confirm button dismisses it.
 */
package com.example.ganhenatela;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class DialogOldUser extends DialogFragment {
    Button confirmButton;
    TextView textTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal has to precede setting the content, hence its place before the view is
        // returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_old_user, container, false);
    }

    @Override
    public void onResume() {
        // Both dimensions wrap the content, so the dialog stays centered at its natural size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        confirmButton = getView().findViewById(R.id.confirmButton);
        textTwo = getView().findViewById(R.id.textTwoTextView);

        SpannableString spannableString = new SpannableString(getString(R.string.dialog_old_user_text_2));

        int color = getResources().getColor(R.color.orange_gt);
        // The span covers indexes 112 through 117, six characters, since the end is exclusive. A
        // translation with different wording colors a different slice, and a string shorter than
        // 118 characters makes setSpan throw IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(color), 112, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textTwo.setText(spannableString);

        confirmButton.setOnClickListener(v -> {
            dismiss();
        });
    }
}
