/*
 * Shows the confirmation after a password reset, and its only button sends the user on to
 * PermissionsActivity.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ResetPasswordSuccess extends AppCompatActivity {
    Button accessButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_success);

        accessButton = findViewById(R.id.accessButton);
        accessButton.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), PermissionsActivity.class);
            // CLEAR_TASK with NEW_TASK discards the current task, so Back cannot reach this screen
            // or the reset flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }
}
