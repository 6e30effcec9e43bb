/*
 * Offers four reward kinds (phone credit, Uber, Spotify and Play Store), each button opening its
 * own redeem screen, and hosts a navigation drawer on the end edge. The menu button opens the
 * drawer and the header's close button closes it. Choosing any drawer item runs its action in
 * onNavigationItemSelected and then closes the drawer.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.shared.AppUtils;
import com.google.android.material.navigation.NavigationView;

public class RedeemAwardsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * The close button lives in the drawer header, so it is looked up from the header view rather
     * than from the activity layout.
     */
    View navigationViewHeader;

    ImageButton menuButton, closeButton;

    Button buttonCellphone, buttonUber, buttonSpotify, buttonPlaystore;

    UserDAO userDAO;
    User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_awards);

        buttonCellphone = findViewById(R.id.buttonCellphone);
        buttonUber = findViewById(R.id.buttonUber);
        buttonSpotify = findViewById(R.id.buttonSpotify);
        buttonPlaystore = findViewById(R.id.buttonPlayStore);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        navigationViewHeader = navigationView.getHeaderView(0);
        menuButton = findViewById(R.id.menuButton);
        closeButton = navigationViewHeader.findViewById(R.id.closeButton);

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();

        buttonCellphone.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), RedeemAwardsCellphone.class));
        });

        buttonUber.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), RedeemAwardsUber.class));
        });

        buttonSpotify.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), RedeemAwardsSpotify.class));
        });

        buttonPlaystore.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), RedeemAwardsPlayStore.class));
        });

        navigationView.setNavigationItemSelectedListener(this);

        menuButton.setOnClickListener(v -> {
            // Gravity.END has to name the edge the navigation view is attached to, for both
            // opening and closing.
            drawerLayout.openDrawer(Gravity.END);
        });

        closeButton.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.END);
        });
    }

    /**
     * Home simply finishes, returning to the screen below; profile finishes first so Back from the
     * profile skips this screen. Ids not listed fall through and only close the drawer, and
     * returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.my_profile) {
            finish();
            startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
        } else if (item.getItemId() == R.id.logout) {
            AppUtils.logout(this);
        } else if (item.getItemId() == R.id.contact) {
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with the subject
            // prefilled.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "contact@support.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contato Aplicativo Ganhe na Tela");
            startActivity(Intent.createChooser(intent, "Enviar E-mail..."));
        } else if (item.getItemId() == R.id.permissions) {
            // Permissions and invited friends are opened on top, keeping this screen in the back
            // stack.
            startActivity(new Intent(getApplicationContext(), PermissionsActivity.class));
        } else if (item.getItemId() == R.id.invited_friends) {
            startActivity(new Intent(getApplicationContext(), InvitedFriendsActivity.class));
        }

        drawerLayout.closeDrawer(Gravity.END);
        return true;
    }
}
