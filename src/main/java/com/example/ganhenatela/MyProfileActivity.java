/*
 * Shows the stored user's profile, read once from UserDAO in onCreate and written into text views
 * with formatted string resources, so the screen reflects the values as they were when it was
 * created. It also hosts a navigation drawer that opens from the END side. The menu button opens
 * the drawer, and the close button in the drawer header closes it. The activity handles the
 * drawer's item clicks itself, and the edit button opens EditProfileActivity.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.shared.AppUtils;
import com.google.android.material.navigation.NavigationView;

public class MyProfileActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageButton menuButton;
    View navigationViewHeader;
    ImageButton closeButton;
    TextView nameTextView;
    TextView nameEditTextView;
    TextView genreEditTextView;
    TextView datebirthEditTextView;
    TextView emailEditTextView;
    TextView cellphoneEditTextView;
    Button editButton;
    User user;
    UserDAO userDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();

        menuButton = findViewById(R.id.menuButton);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        navigationViewHeader = navigationView.getHeaderView(0);
        // The close button belongs to the drawer's header layout, not the activity layout, so it
        // is looked up on the header view.
        closeButton = navigationViewHeader.findViewById(R.id.closeButton);
        nameTextView = findViewById(R.id.nameTextView);
        nameEditTextView = findViewById(R.id.nameEditTextView);
        genreEditTextView = findViewById(R.id.genreEditTextView);
        datebirthEditTextView = findViewById(R.id.datebirthEditTextView);
        emailEditTextView = findViewById(R.id.emailEditTextView);
        cellphoneEditTextView = findViewById(R.id.cellphoneEditTextView);
        editButton = findViewById(R.id.editProfile);

        nameTextView.setText( getString(R.string.my_profile_hello, user.getName()) );
        nameEditTextView.setText( user.getName() );
        genreEditTextView.setText( user.getGenre() );
        datebirthEditTextView.setText( getString( R.string.my_profile_born, user.getDatebirth() ) );
        emailEditTextView.setText( user.getEmail() );
        // The format string takes two arguments, the phone number and then the operator.
        cellphoneEditTextView.setText( getString( R.string.my_profile_cellphone_ddd, user.getCellphone(), user.getOperator() ) );

        navigationView.setNavigationItemSelectedListener(this);

        menuButton.setOnClickListener(v -> {
            drawerLayout.openDrawer(GravityCompat.END);
        });

        closeButton.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.END);
        });

        editButton.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
            startActivity(intent);
        });

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.home) {

            finish();

        } else if (itemId == R.id.logout) {
            AppUtils.logout(this);

        } else if (itemId == R.id.contact) {

            // ACTION_SENDTO with a mailto URI limits the targets to email apps, and the chooser
            // lets the user pick one.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","suporte@pontos-premiados.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contato Aplicativo Pontos Premiados");
            startActivity(Intent.createChooser(emailIntent, "Enviar E-mail..."));

        } else if (itemId == R.id.permissions) {

            startActivity(new Intent(getApplicationContext(), PermissionsActivity.class));

        } else if (itemId == R.id.invited_friends) {

            startActivity(new Intent(getApplicationContext(), InvitedFriendsActivity.class));

        }

        drawerLayout.closeDrawer(GravityCompat.END);
        return true;

    }

}
