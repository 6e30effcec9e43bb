/*
 * The screen shown to a signed-out user. Login opens a DialogLogin fragment over this activity,
 * register starts RegisterActivity, and contact opens a chooser for an email to the support
 * address with a preset subject. Opening the screen also clears all notifications the app has
 * posted.
 */
package com.example.ganhenatela;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
    private Button loginButtonLogin;
    private Button registerButtonLogin;
    private Button contactButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginButtonLogin = findViewById(R.id.loginEnter);
        contactButton = findViewById(R.id.contactButton);

        loginButtonLogin.setOnClickListener(view -> {
            DialogLogin dialogLogin = new DialogLogin();
            // Shown through the support fragment manager under the "dialogLogin" tag, so the
            // fragment manager can find it again by that name.
            dialogLogin.show(getSupportFragmentManager(), "dialogLogin");
        });

        registerButtonLogin = findViewById(R.id.registerButton);

        registerButtonLogin.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
        });

        contactButton.setOnClickListener(view -> {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, with
            // the subject already filled in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "suporte@app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contato Aplicativo Ganhe na Tela");

            startActivity(Intent.createChooser(intent, "Enviar E-mail..."));
        });

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification from this app is removed when the login screen is created.
        notificationManager.cancelAll();
    }
}
