/*
 * Collects the sign-up fields, checks that every typed field is filled and sends them to
 * regiterUser while a loading dialog is shown. The genre and operator spinners are filled from
 * string-array resources, and the cellphone field is masked as it is typed. A reply with a
 * non-zero id closes the screen; a reply with id 0 shows its name as the message, and errors leave
 * the form as typed so the user can retry.
 */
package com.example.ganhenatela;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.models.User;
import com.example.ganhenatela.shared.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up form. A new account goes back to LoginActivity, where the user signs in with it.
 */
public class RegisterActivity extends AppCompatActivity {

    EditText name, email, ddd, cellphone, password, datebirth;
    Spinner genre, operator;
    Button registerButton;
    ImageButton backButton;

    /**
     * Created once and reused for every attempt.
     */
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        name = findViewById(R.id.nameEditText);
        email = findViewById(R.id.emailEditText);
        genre = findViewById(R.id.genreSpinner);
        ddd = findViewById(R.id.dddEditText);
        cellphone = findViewById(R.id.cellphoneEditText);
        operator = findViewById(R.id.operatorSpinner);
        password = findViewById(R.id.passwordEditText);
        datebirth = findViewById(R.id.datebirthEditText);
        registerButton = findViewById(R.id.registerButton);
        backButton = findViewById(R.id.backButton);

        dialogLoading = new DialogLoading(this);

        // Spinners as in EditProfileActivity
        ArrayAdapter<CharSequence> masterGenreADAPTER = ArrayAdapter.createFromResource(getApplicationContext(), R.array.list_genre, R.layout.color_spinner_layout);
        // The open list uses its own row layout; the closed spinner uses color_spinner_layout.
        masterGenreADAPTER.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        genre.setAdapter(masterGenreADAPTER);

        ArrayAdapter<CharSequence> masterOperatorADAPTER = ArrayAdapter.createFromResource(getApplicationContext(), R.array.list_operator, R.layout.color_spinner_layout);
        masterOperatorADAPTER.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        operator.setAdapter(masterOperatorADAPTER);

        // The number is typed as 91234-5678.
        cellphone.addTextChangedListener(new MaskWatcher("#####-####"));

        backButton.setOnClickListener(v -> finish());

        // Values are read at click time; a spinner gives the text of its selected array entry, not
        // its position.
        registerButton.setOnClickListener(v -> register(
                name.getText().toString(),
                email.getText().toString(),
                genre.getSelectedItem().toString(),
                ddd.getText().toString(),
                cellphone.getText().toString(),
                operator.getSelectedItem().toString(),
                password.getText().toString(),
                datebirth.getText().toString()
        ));
    }

    /**
     * genre and operator are left out of the empty check, so only the six typed fields can stop
     * the request.
     */
    private void register(String name, String email, String genre, String ddd, String cellphone, String operator, String password, String datebirth) {
        if (AppUtils.isEmptyGNT(name) || AppUtils.isEmptyGNT(email) || AppUtils.isEmptyGNT(ddd) || AppUtils.isEmptyGNT(cellphone)
                || AppUtils.isEmptyGNT(password) || AppUtils.isEmptyGNT(datebirth)) {
            Toast.makeText(getApplicationContext(), "Preencha todos os campos", Toast.LENGTH_SHORT).show();
            return;
        }

        // Started only after the check passes, so the early return above never leaves a dialog
        // open.
        dialogLoading.startDialogLoading();
        ServiceAPI.createService(Api.class).regiterUser(name, email, genre, ddd, cellphone, operator, password, datebirth).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // Dismissed first in both callbacks, so every reply path closes the dialog.
                dialogLoading.dimissDialog();
                if (response.isSuccessful()) {
                    // As with update-profile, id 0 is a refusal whose name carries the message.
                    if (response.body().getId() != 0) {
                        Toast.makeText(getApplicationContext(), "Cadastro realizado! Entre com seu e-mail e senha.", Toast.LENGTH_SHORT).show();
                        // No user data is stored here; the user has to sign in afterwards.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().getName(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status lands here, with the form left as typed.
                    Toast.makeText(getApplicationContext(), "Não foi possível realizar seu cadastro", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                dialogLoading.dimissDialog();
                // Network or parse failure; the same fields can be sent again.
                Toast.makeText(getApplicationContext(), "Não foi possível realizar seu cadastro, tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
