/*
 * Shows the list of apps the stored user can install, fetched from the server, with a navigation
 * drawer that opens from the end side. onCreate binds the views, reads the user from UserDAO and
 * starts the first load through getItems. getItems opens a loading dialog, sends the request and
 * then either fills the RecyclerView or shows the empty-list message. An error response or a
 * network failure shows a toast and closes the screen. onResume loads the list again unless the
 * dialog from the previous load still reports that it is showing.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.App;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.shared.AppUtils;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallAppsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Replaced with a new list on each load, so a reload never appends to rows from an earlier
     * response.
     */
    private ArrayList<App> items;
    private InstallAppsAdapter adapter;
    private RecyclerView recycler;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageButton menuButton;
    private ImageButton closeButton;
    private View navigationViewHeader;
    private UserDAO userDAO;
    private User user;
    private TextView tvEmptyList;
    /**
     * Created in getItems. onResume reads it, so getItems must run in onCreate before onResume is
     * reached.
     */
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_apps);

        tvEmptyList = findViewById(R.id.tvEmptyList);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        // Header view 0 holds the close button, so it must be looked up before closeButton.
        navigationViewHeader = navigationView.getHeaderView(0);
        menuButton = findViewById(R.id.menuButton);
        closeButton = navigationViewHeader.findViewById(R.id.closeButton);

        recycler = findViewById(R.id.rvApps);

        userDAO = new UserDAO(getApplicationContext());
        // The id and token of this user go with every request in getItems, so it must be loaded
        // before getItems runs.
        user = userDAO.getUser();

        getItems();

        navigationView.setNavigationItemSelectedListener(this);

        menuButton.setOnClickListener(view -> {
            drawerLayout.openDrawer(GravityCompat.END);
        });

        closeButton.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.END);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Right after onCreate, the first load usually still has its dialog up, which prevents a
        // second request for the same data. Later resumes reload the list.
        if (!dialogLoading.isShowing()) {
            getItems();
        }
    }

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
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "suporte@app.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contato Aplicativo Ganhe na Tela");

            startActivity(Intent.createChooser(intent, "Enviar E-mail..."));
        } else if (item.getItemId() == R.id.permissions) {
            startActivity(new Intent(getApplicationContext(), PermissionsActivity.class));
        } else if (item.getItemId() == R.id.invited_friends) {
            startActivity(new Intent(getApplicationContext(), InvitedFriendsActivity.class));
        }
        drawerLayout.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * The callback runs on the main thread, where it swaps in a new adapter built on the fresh
     * list. It always dismisses the dialog it opened, on success and on failure alike.
     */
    private void getItems() {
        items = new ArrayList<>();
        Api api = ServiceAPI.createService(Api.class);
        dialogLoading = new DialogLoading(this);
        dialogLoading.startDialogLoading();
        Call<List<App>> call = api.getInstallApps(user.getId(), user.getToken());
        call.enqueue(new Callback<List<App>>() {
            @Override
            public void onResponse(@NonNull Call<List<App>> call, @NonNull Response<List<App>> response) {
                if (response.isSuccessful()) {
                    // A successful response is taken to carry a body; that body is added to the
                    // list the adapter is given.
                    items.addAll(response.body());

                    if (items.size() > 0) {
                        recycler.setVisibility(View.VISIBLE);
                        tvEmptyList.setVisibility(View.GONE);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(InstallAppsActivity.this, RecyclerView.VERTICAL, false);
                        recycler.setLayoutManager(layoutManager);
                        adapter = new InstallAppsAdapter(InstallAppsActivity.this, items);
                        recycler.setAdapter(adapter);
                    } else {
                        recycler.setVisibility(View.GONE);
                        tvEmptyList.setVisibility(View.VISIBLE);
                    }

                    dialogLoading.dimissDialog();
                } else {
                    dialogLoading.dimissDialog();
                    Toast.makeText(InstallAppsActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                    // Any HTTP error closes the screen instead of leaving an empty list.
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<App>> call, @NonNull Throwable t) {
                dialogLoading.dimissDialog();
                Toast.makeText(InstallAppsActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
