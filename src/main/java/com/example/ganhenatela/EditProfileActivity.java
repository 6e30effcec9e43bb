/*
 * Lets the logged-in user edit their profile and send it to the server. onCreate reads the stored
 * user through UserDAO and fills the form from it. It also wires the save button so that the
 * user's id and token, plus the current field and spinner values, go to update. update shows the
 * loading dialog and sends the change with Retrofit. A reply with a nonzero id stores the returned
 * user and restarts the task at HomeActivity, and every other outcome shows a toast. The side menu
 * opens other screens, logs out or opens an e-mail chooser.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.shared.AppUtils;
import com.google.android.material.navigation.NavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    ImageButton menuButton;
    ImageButton closeButton;
    NavigationView navigationView;
    View navigationViewHeader;

    EditText name, email, ddd, cellphone, datebirth;
    Spinner genre, operator;
    Button saveButton;

    UserDAO userDAO;
    /**
     * Loaded once in onCreate; both the form's initial values and the id and token sent on save
     * come from this object.
     */
    User user;

    /**
     * Shared by the click handler and the network callbacks: shown when update starts, and
     * dismissed in every callback branch.
     */
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Obtém o usuário logado
        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();

        // Obtém as referências dos elementos do layout
        name = findViewById(R.id.nameEditText);
        genre = findViewById(R.id.genreSpinner);
        datebirth = findViewById(R.id.datebirthEditText);
        email = findViewById(R.id.emailEditText);
        ddd = findViewById(R.id.dddEditText);
        cellphone = findViewById(R.id.cellphoneEditText);
        operator = findViewById(R.id.operatorSpinner);
        saveButton = findViewById(R.id.saveButton);

        drawerLayout = findViewById(R.id.drawerLayout);
        menuButton = findViewById(R.id.menuButton);

        navigationView = findViewById(R.id.navigationView);
        // The close button lives in the navigation view's first header, not in the activity
        // layout, so it is looked up through the header view.
        navigationViewHeader = navigationView.getHeaderView(0);
        closeButton = navigationViewHeader.findViewById(R.id.closeButton);

        // Define o listener dos itens do menu lateral
        navigationView.setNavigationItemSelectedListener(this);

        //Cria o componente de carregamento
        dialogLoading = new DialogLoading(this);

        // Envento para abrir o menu lateral
        menuButton.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.END));

        // Envento para fechar o menu lateral
        closeButton.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.END));

        // Envento para atualizar o perfil do usuário
        saveButton.setOnClickListener(v -> update(
                user.getId(),
                user.getToken(),
                name.getText().toString(),
                email.getText().toString(),
                genre.getSelectedItem().toString(),
                ddd.getText().toString(),
                cellphone.getText().toString(),
                operator.getSelectedItem().toString(),
                datebirth.getText().toString()
        ));

        // Cria os ArrayAdapter para os Spinner de gênero e operadora
        ArrayAdapter<CharSequence> masterGenreADAPTER = ArrayAdapter.createFromResource(getApplicationContext(), R.array.list_genre, R.layout.color_spinner_layout);
        // The closed spinner uses color_spinner_layout, while the opened list uses
        // spinner_dropdown_layout.
        masterGenreADAPTER.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        genre.setAdapter(masterGenreADAPTER);

        ArrayAdapter<CharSequence> masterOperatorADAPTER = ArrayAdapter.createFromResource(getApplicationContext(), R.array.list_operator, R.layout.color_spinner_layout);
        masterOperatorADAPTER.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        operator.setAdapter(masterOperatorADAPTER);

        // Set nos valores do objeto User
        name.setText(user.getName());
        // The stored birth date is an int and is shown as plain decimal digits with no date
        // formatting; on save the edited text goes back as a string.
        datebirth.setText(Integer.toString(user.getDatebirth()));
        email.setText(user.getEmail());
        ddd.setText(user.getDdd());
        cellphone.setText(user.getCellphone());
        // getPosition matches the stored text against the list entries with equals, so only a
        // value that matches an entry exactly selects that entry.
        genre.setSelection(masterGenreADAPTER.getPosition(user.getGenre()));
        operator.setSelection(masterOperatorADAPTER.getPosition(user.getOperator()));
    }

    /**
     * Sends every field as text, including the token, and handles the reply in the callback on the
     * main thread, where toasts and starting activities are allowed.
     */
    private void update(Integer id, String token, String name, String email, String genre, String ddd, String cellphone, String operator, String datebirth){
        dialogLoading.startDialogLoading();

        final Api service = ServiceAPI.createService(Api.class);
        service.updateProfile(id, name, email, genre, ddd, cellphone, operator, datebirth, token).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if(response.isSuccessful()) {
                    // An HTTP success is not enough here: an id of 0 in the body marks a rejected
                    // update, and in that case the body's name field carries the message shown to
                    // the user.
                    if(response.body().getId() != 0){
                        // Saves the server's returned user rather than the form values, so local
                        // data matches what the server accepted.
                        userDAO.updateUser(response.body());

                        // Abre a próxima Activity
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK; together they drop
                        // this screen and the rest of the back stack, so Back from Home does not
                        // return to the form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        dialogLoading.dimissDialog();
                    } else {
                        // The name field of the reply is used as the error text in this case, not
                        // as a name.
                        Toast.makeText(getApplicationContext(), response.body().getName(), Toast.LENGTH_SHORT).show();
                        dialogLoading.dimissDialog();
                    }
                } else {
                    // A non-2xx status gets a fixed message, and the reply body is not read.
                    Toast.makeText(getApplicationContext(), "Não foi possível atualizar seu perfil", Toast.LENGTH_SHORT).show();
                    dialogLoading.dimissDialog();
                }

            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                // Retrofit calls this when there is no usable HTTP reply, such as a network error
                // or a body that could not be converted.
                Toast.makeText(getApplicationContext(), "Não foi possível atualizar seu perfil, tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                dialogLoading.dimissDialog();
            }
        });

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Items not listed here fall through to closing the drawer and still report the selection
        // as handled.
        switch (item.getItemId()){
            case R.id.home: {
                // Abre a próxima Activity
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                finish();
                break;
            }
            case R.id.logout: {
                AppUtils.logout(this);
                break;
            }
            case R.id.contact: {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle e-mail.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "suporte@app.example",null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Contato Aplicativo Ganhe na Tela");
                startActivity(Intent.createChooser(intent, "Enviar E-mail..."));
                break;
            }
            case R.id.permissions: {
                // Abre a próxima Activity
                Intent intent = new Intent(getApplicationContext(), PermissionsActivity.class);
                // No flags are added, so this screen stays on the back stack and Back returns to
                // the form.
                startActivity(intent);
                break;
            }
            case R.id.invited_friends: {
                // Abre a próxima Activity
                Intent intent = new Intent(getApplicationContext(), InvitedFriendsActivity.class);
                startActivity(intent);
                break;
            }
        }

        // Fecha o menu lateral
        drawerLayout.closeDrawer(Gravity.END);

        // Returning true marks the item as selected in the navigation view.
        return true;
    }
}
