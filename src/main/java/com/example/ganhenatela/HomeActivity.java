/*
 * Shows the points of the user kept in the local database and opens the earning, redeem and
 * account screens. onCreate binds the views, reads the user through UserDAO, wires every button
 * and drawer item, registers the local "data_changed" receiver, loads the home banner and starts
 * StartUpReceiver. The points on screen are read again from the database on each onResume and on
 * each broadcast, never taken from a reply directly. The receiver registered in onCreate is
 * removed in onDestroy, so the two calls must stay paired. invite asks the server for a code,
 * stores it and opens a share chooser.
 */
package com.example.ganhenatela;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.ganhenatela.ads.AdsManager;
import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.services.StartUpReceiver;
import com.example.ganhenatela.shared.AppUtils;
import com.example.ganhenatela.shared.Constants;
import com.google.android.material.navigation.NavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home of a signed-in user: the stored points and a way into every earning and redeem screen. The
 * drawer opens and closes from the END edge, as on the other drawer screens.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Views bound in onCreate after setContentView; they are null before that call.
     */
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View navigationViewHeader;
    ImageButton menuButton, closeButton;
    TextView homePoints;
    Button watchAdButton, readNewsButton, opinionPollButton, installAppsButton, redeemButton, historyButton, inviteButton;

    /**
     * user is replaced by each showPoints call, so invite sends the id and token from the latest
     * database read.
     */
    UserDAO userDAO;
    User user;

    /**
     * AdvertisementActivity and ShowADService send "data_changed" after crediting an ad.
     */
    private final BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the TextView can be updated here
        // directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            showPoints();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        navigationViewHeader = navigationView.getHeaderView(0);
        menuButton = findViewById(R.id.menuButton);
        closeButton = navigationViewHeader.findViewById(R.id.closeButton);
        homePoints = findViewById(R.id.homePoints);
        watchAdButton = findViewById(R.id.watchAdButton);
        readNewsButton = findViewById(R.id.readNewsButton);
        opinionPollButton = findViewById(R.id.opinionPollButton);
        installAppsButton = findViewById(R.id.installAppsButton);
        redeemButton = findViewById(R.id.redeemButton);
        historyButton = findViewById(R.id.historyButton);
        inviteButton = findViewById(R.id.inviteButton);

        // Built on the application context, which outlives this activity.
        userDAO = new UserDAO(getApplicationContext());
        // This copy is the one the migrated check further down reads.
        user = userDAO.getUser();

        navigationView.setNavigationItemSelectedListener(this);
        menuButton.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.END));
        closeButton.setOnClickListener(v -> drawerLayout.closeDrawer(GravityCompat.END));

        watchAdButton.setOnClickListener(v -> {
            // Same test as the unlock watcher: an id of 0 means no ad is eligible now.
            if (new AdvertisementDAO(getApplicationContext()).getAdvertisements().getId() != 0L) {
                startActivity(new Intent(getApplicationContext(), AdvertisementActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), "Nenhum anúncio disponível no momento", Toast.LENGTH_SHORT).show();
            }
        });
        readNewsButton.setOnClickListener(v -> {
            // An id of 0 means every stored news is answered.
            if (new NewsDAO(getApplicationContext()).getNews().getId() != 0) {
                startActivity(new Intent(getApplicationContext(), NewsContentActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), "Nenhuma notícia disponível no momento", Toast.LENGTH_SHORT).show();
            }
        });
        opinionPollButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), OpinionPollActivity.class)));
        installAppsButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), InstallAppsActivity.class)));
        redeemButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), RedeemAwardsActivity.class)));
        historyButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), HistoryActivity.class)));
        inviteButton.setOnClickListener(v -> invite());

        // Registered for the whole life of the activity, not only while it is in front, so a
        // credit sent while another screen is on top still updates the points.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dataChangedReceiver, new IntentFilter("data_changed"));

        // Unlike AppOpenManager, this instance is configured with the activity; the banner
        // callback adds the loaded view into bannerContainer.
        AdsManager adsManager = new AdsManager();
        adsManager.configure(this);
        ViewGroup bannerContainer = findViewById(R.id.bannerContainer);
        adsManager.loadBanner(bannerContainer::addView, "bannerHome");

        // Alarms do not outlive a reboot, and at sign-in there was no boot yet.
        StartUpReceiver.start(getApplicationContext());

        // Nothing here clears migrated, so the dialog comes back each time the activity is created
        // while the stored flag is 1.
        if (user.getMigrated() == 1) {
            new DialogOldUser().show(getSupportFragmentManager(), "dialogOldUser");
        }
        // Settings.canDrawOverlays exists from API 23; below that the overlay permission is
        // granted at install, so no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            new DialogPermission().show(getSupportFragmentManager(), "dialogPermission");
        }
    }

    /**
     * Runs when coming back from any earning screen, so points written there by other code appear
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showPoints();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate; without it
        // the manager would keep holding this activity's receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataChangedReceiver);
        super.onDestroy();
    }

    /**
     * Reads the user anew instead of using the cached field, then formats points through
     * R.string.points; a stored total of 150 becomes that string with 150 filled in.
     */
    private void showPoints() {
        user = userDAO.getUser();
        homePoints.setText(getString(R.string.points, user.getPoints()));
    }

    /**
     * Stores the user's invitation code and shares the invitation link built from it.
     */
    private void invite() {
        // Asynchronous; Retrofit on Android runs these callbacks on the main thread, so Toasts and
        // startActivity can be called in them.
        ServiceAPI.createService(Api.class).getInvitationCode(user.getId(), user.getToken()).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (response.isSuccessful()) {
                    String code = response.body().getInvitation_code();
                    // The code is stored before the chooser opens, so it is kept even if the user
                    // cancels the share.
                    userDAO.insertInvitationCode(user.getId(), code);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The code is appended with no separator, so INVITE_BASE_URL has to end
                    // exactly where the code begins.
                    intent.putExtra(Intent.EXTRA_TEXT, Constants.INVITE_BASE_URL + code);
                    startActivity(Intent.createChooser(intent, "Convidar amigos"));
                } else {
                    // Any non-2xx reply ends here with a generic message and nothing stored.
                    Toast.makeText(getApplicationContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Toast.makeText(getApplicationContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returning true marks the tapped item as selected; the drawer closes for every item,
     * including ones that start no screen.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.my_profile) {
            startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
        } else if (item.getItemId() == R.id.logout) {
            AppUtils.logout(this);
        } else if (item.getItemId() == R.id.contact) {
            // ACTION_SENDTO with a mailto URI lets only email apps appear in the chooser.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "suporte@app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contato Aplicativo Ganhe na Tela");
            startActivity(Intent.createChooser(intent, "Enviar E-mail..."));
        } else if (item.getItemId() == R.id.permissions) {
            startActivity(new Intent(getApplicationContext(), PermissionsActivity.class));
        } else if (item.getItemId() == R.id.invited_friends) {
            startActivity(new Intent(getApplicationContext(), InvitedFriendsActivity.class));
        }
        // Home is this screen, so its item only closes the drawer.
        drawerLayout.closeDrawer(GravityCompat.END);
        return true;
    }
}
