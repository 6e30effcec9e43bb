/*
 * Login sheet shown as a dialog fragment. onCreateView strips the title and background, onResume
 * stretches it to full width at the bottom, and onActivityCreated binds the buttons. Login posts
 * email, password and app version; success stores the user with a "Bearer " token and restarts the
 * task at PermissionsActivity, while failure hides the spinner and shows a toast.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Login;
import com.example.ganhenatela.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogLogin extends DialogFragment {
    Button resetButton;
    Button loginButton;
    EditText passwordEditText;
    EditText emailEditText;
    DialogLoading dialogLoading;

    public DialogLogin() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs here, before the
        // view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_login, container, false);
    }

    @Override
    public void onResume() {
        // Full width and content height pinned to the bottom, applied each time the fragment
        // resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        resetButton = getView().findViewById(R.id.resetButton);
        loginButton = getView().findViewById(R.id.loginButton);
        passwordEditText = getView().findViewById(R.id.passwordEditText);
        emailEditText = getView().findViewById(R.id.emailEditText);
        // Built with the activity, because the no-argument DialogLoading has none and would fail
        // in startDialogLoading.
        dialogLoading = new DialogLoading(getActivity());

        resetButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ResetPasswordActivity.class);
            startActivity(intent);
        });

        loginButton.setOnClickListener(v -> {
            login(emailEditText.getText().toString(), passwordEditText.getText().toString());
        });
    }

    private void login(String email, String password) {
        // The spinner is dismissed only on the error paths. On success the new task replaces this
        // screen instead.
        dialogLoading.startDialogLoading();
        Call<Login> login = ServiceAPI.createService(Api.class).loginUser(email, password, BuildConfig.VERSION_NAME);
        login.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                if (response.isSuccessful()) {
                    User user = response.body().getUser();
                    // The prefix is stored with the token so later calls can pass getToken()
                    // straight as the Authorization header.
                    user.setToken("Bearer " + response.body().getAccessToken());

                    UserDAO userDAO = new UserDAO(getContext());
                    userDAO.insert(user);

                    Intent intent = new Intent(getContext(), PermissionsActivity.class);
                    // CLEAR_TASK together with NEW_TASK finishes every activity in the current
                    // task, so Back cannot return to the login screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Any non-2xx reply is reported as a wrong e-mail or password.
                    dialogLoading.dimissDialog();
                    Toast.makeText(getContext(), "E-mail ou senha incorreto", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                // Reached on network or parsing failure, when no HTTP response was read.
                dialogLoading.dimissDialog();
                Toast.makeText(getContext(), "Ocorreu um erro no servidor", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
