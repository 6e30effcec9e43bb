/*
 * Shows a checklist of three device permissions and registers the device for push messages. The
 * three permissions are reading external storage, drawing over other apps and being exempt from
 * battery optimizations. onCreate hides the button of each permission already held, and when none
 * is missing it goes straight to HomeActivity and finishes. Each remaining button calls a check
 * method that opens the system request or settings screen when the permission is missing, and
 * returns true only when it is already held. In parallel, the FCM token is sent through updateUid
 * with the stored user's id and auth token, and the device subscribes to the "allDevices" topic.
 */
package com.example.ganhenatela;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PermissionsActivity extends AppCompatActivity {

    Button fileButton;
    Button overlayButton;
    Button optimizeButton;
    Button footerButton;

    /**
     * Stored user loaded in onCreate; the token callback reads its id and auth token, so it must
     * be set before that asynchronous callback runs.
     */
    UserDAO userDAO;
    User user;

    /**
     * Request code passed both to the storage permission request and to the overlay settings
     * launch.
     */
    public static final int PERMISSION_WRITE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        userDAO = new UserDAO(this);
        user = userDAO.getUser();

        // The token arrives asynchronously. On failure it is only logged and the server is not
        // contacted; on success it is posted with the user's id and auth token, and the server's
        // reply is not acted on either way.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("A", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Api api = ServiceAPI.createService(Api.class);
                        api.updateUid(user.getId(), token, user.getToken()).enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {

                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {

                            }
                        });
                    }
                });
        FirebaseMessaging.getInstance().subscribeToTopic("allDevices")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                        }
                    }
                });

        fileButton = findViewById(R.id.buttonFilesButton);
        overlayButton = findViewById(R.id.buttonOverlayButton);
        optimizeButton = findViewById(R.id.buttonOptimizeButton);
        footerButton = findViewById(R.id.buttonFooterButton);

        // Starts true and is cleared by each permission found missing, so it stays true only when
        // every check that runs passes.
        Boolean complete = true;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            fileButton.setVisibility(View.GONE);
        } else {
            complete = false;
        }

        // The overlay and battery checks run only on API 23 and above; below that their buttons
        // keep their default visibility and do not clear complete.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                overlayButton.setVisibility(View.GONE);
            } else {
                complete = false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String name = getPackageName();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if (pm.isIgnoringBatteryOptimizations(name)) {
                optimizeButton.setVisibility(View.GONE);
            } else {
                complete = false;
            }
        }

        // Everything already granted: skip this screen
        if (complete) {
            // finish() removes this screen so Back from HomeActivity does not return here.
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        }

        // A false result means the request screen was just opened, so the toast appears only when
        // nothing needed asking.
        fileButton.setOnClickListener(view -> {
            if (checkPermissionFiles()) {
                Toast.makeText(this, "Permissão já garantida", Toast.LENGTH_SHORT).show();
            }
        });

        overlayButton.setOnClickListener(view -> {
            if (checkPermissionOverlay()) {
                Toast.makeText(this, "Permissão já garantida", Toast.LENGTH_SHORT).show();
            }
        });

        optimizeButton.setOnClickListener(view -> {
            if (checkPermissionOptimize()) {
                Toast.makeText(this, "Permissão já garantida", Toast.LENGTH_SHORT).show();
            }
        });

        // Lets the user continue to HomeActivity whether or not the permissions were granted.
        footerButton.setOnClickListener(view -> {

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Returns true if storage read access is held; otherwise it starts the runtime request and
     * returns false at once, since the user's answer arrives later.
     */
    public boolean checkPermissionFiles() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_WRITE);
            return false;
        }
        return true;
    }

    /**
     * Below API 23 returns true without checking; otherwise, when drawing over apps is not yet
     * allowed, it opens the overlay settings page for this package, addressed by a package: URI.
     */
    public boolean checkPermissionOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, PERMISSION_WRITE);
                return false;
            }
        }
        return true;
    }

    /**
     * When the app is not yet exempt, opens the system list of battery optimization settings
     * rather than a prompt for this app; the intent gets its action only in that case.
     */
    public boolean checkPermissionOptimize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            boolean isIgnoringBatteryOptimizations = false;
            String name = getPackageName();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(name);

            if (!isIgnoringBatteryOptimizations) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
                return false;
            }
        }
        return true;
    }

}
