/*
 * Loads one app's name, points and icon from getInstallApp, lets the user open its store page, and
 * asks the server to credit it once the package is present on the device. checkInstalled runs
 * right after the details arrive and again on each onResume; it queries PackageManager first and
 * calls appInstalled only when the package exists. app stays null until the first successful
 * reply, and both the install button and onResume test for that.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.App;
import com.example.ganhenatela.models.ResponsePoints;
import com.example.ganhenatela.models.User;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One app to install, opened with the int extra APP_ID. Once the app is found installed, the
 * server credits its points.
 */
public class InstallAppActivity extends AppCompatActivity {
    ImageButton backButton;
    ImageView ivIconApp;
    TextView tvNameApp, tvPoints;
    Button installButton;

    UserDAO userDAO;
    User user;
    /**
     * Null until getInstallApp succeeds; checkInstalled reads it without a check, so its callers
     * test it first.
     */
    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_app);

        backButton = findViewById(R.id.backButton);
        ivIconApp = findViewById(R.id.ivIconApp);
        tvNameApp = findViewById(R.id.tvNameApp);
        tvPoints = findViewById(R.id.tvPoints);
        installButton = findViewById(R.id.installButton);

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();

        backButton.setOnClickListener(v -> finish());

        installButton.setOnClickListener(v -> {
            if (app != null) {
                // The store page is addressed by package name, the same name checkInstalled looks
                // up.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackage_name())));
            }
        });

        // A missing APP_ID extra is sent as 0.
        ServiceAPI.createService(Api.class).getInstallApp(user.getId(), getIntent().getIntExtra("APP_ID", 0), user.getToken()).enqueue(new Callback<App>() {
            @Override
            public void onResponse(@NonNull Call<App> call, @NonNull Response<App> response) {
                if (response.isSuccessful()) {
                    app = response.body();
                    tvNameApp.setText(app.getName());
                    tvPoints.setText(getString(R.string.points, app.getPoints()));
                    // Same image host as InstallAppsAdapter.
                    Picasso.get().load("https://api4.app.example" + app.getIcon_dir()).into(ivIconApp);
                    // Checked at once so an app already on the device is credited without leaving
                    // the screen.
                    checkInstalled();
                } else {
                    Toast.makeText(InstallAppActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<App> call, @NonNull Throwable t) {
                Toast.makeText(InstallAppActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Coming back from the store is when the app may have just been installed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while the details have not arrived yet.
        if (app != null) {
            checkInstalled();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which ends the check
     * with no server call and no message.
     */
    private void checkInstalled() {
        try {
            getPackageManager().getPackageInfo(app.getPackage_name(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        ServiceAPI.createService(Api.class).appInstalled(user.getId(), app.getId(), user.getToken()).enqueue(new Callback<ResponsePoints>() {
            @Override
            public void onResponse(@NonNull Call<ResponsePoints> call, @NonNull Response<ResponsePoints> response) {
                if (response.isSuccessful()) {
                    // Stores the server's total instead of adding points locally, so a repeated
                    // check cannot count the same credit twice.
                    userDAO.updatePoints(user.getId(), response.body().getUser_points());
                    // The server credits an app once; later checks earn 0 and say nothing.
                    if (response.body().getPoints() > 0) {
                        Toast.makeText(InstallAppActivity.this, "Você ganhou " + response.body().getPoints() + " pontos!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx reply; the stored points stay as they were.
                    Toast.makeText(InstallAppActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponsePoints> call, @NonNull Throwable t) {
                Toast.makeText(InstallAppActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
