/*
 * Shows a borderless, centered dialog whose description has one stretch of text colored orange,
 * and which closes when its confirm button is tapped. onCreateView removes the title and makes the
 * window background transparent before inflating the layout. onActivityCreated sets the animation
 * style, finds the views and builds the colored text. onResume sizes the window to its content and
 * centers it.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class DialogPermission extends DialogFragment {

    TextView textOne;
    Button confirmButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, so it is done here, ahead
        // of returning the inflated layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_permission, container, false);
    }

    @Override public void onResume() {
        // Runs on every resume, so the window is sized to fit its content and centered again
        // whenever the dialog comes back to the foreground.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onResume();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        confirmButton = getView().findViewById(R.id.confirmButton);
        textOne = getView().findViewById(R.id.textOneTextView);

        // Configuração da descrição do dialog, alterando a cor de uma palavra especifica
        SpannableString spannableString = new SpannableString(getString(R.string.dialog_permission_description));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange_gt));
        // Colors characters 80 up to but not including 102 of the string resource, so edits to
        // that text must keep the highlighted words at those offsets, and a text shorter than 102
        // characters makes setSpan throw IndexOutOfBoundsException.
        spannableString.setSpan(foregroundColorSpan, 80, 102, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textOne.setText(spannableString);

        confirmButton.setOnClickListener(v -> dismiss());
    }

}
