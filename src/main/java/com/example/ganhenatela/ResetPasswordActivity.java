/*
 * Runs a three-step password reset in a ViewPager2: an e-mail, then a code, then a new password.
 * One controller button submits whichever page is current. Input reaches the activity only through
 * the public setters at the end of the class. Each click reads the stored fields and calls the
 * service built by ServiceAPI. On success it moves the pager forward and rewrites the step, title,
 * description, button and progress bar. The back button reverses those changes one page at a time.
 * A successful last call saves the returned user and opens ResetPasswordSuccess in a fresh task.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Login;
import com.example.ganhenatela.models.ResetPassword;
import com.example.ganhenatela.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity {
    ViewPager2 resetViewPager;
    TextView stepText, titleText, descriptionText;
    Button controllerButton;
    ImageButton backButton;
    ProgressBar progressBar;

    /**
     * These stay null until a setter runs, and the click handler treats null and empty text alike.
     */
    String email, code, password, confirm_password;
    /**
     * Holds the button's bottom padding as inflated from the layout, reused for all four sides
     * after each background change.
     */
    int paddingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        resetViewPager = findViewById(R.id.resetViewPager);
        // SETA AS CONFIGURAÇÕES DO VIEWPAGER
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this);
        resetViewPager.setAdapter(viewPagerFragmentAdapter);

        // FINDS
        stepText = findViewById(R.id.stepText);
        titleText = findViewById(R.id.titleText);
        descriptionText = findViewById(R.id.descriptionText);

        controllerButton = findViewById(R.id.controllerButton);
        backButton = findViewById(R.id.backButton);
        progressBar = findViewById(R.id.progressBar);

        // One service instance is built per activity and shared by all three submit steps.
        Api clientServer = ServiceAPI.createService(Api.class);

        // PEGA O TAMANHO DO PADDING
        paddingButton = controllerButton.getPaddingBottom();

        // Dispatches on the pager's current page: page 0 asks for a code, page 1 checks it, and
        // page 2 sends the new password. The pager only advances inside a success callback, never
        // directly on the click.
        controllerButton.setOnClickListener(view -> {
            if(resetViewPager.getCurrentItem() == 0) {
                // An unset or empty e-mail stops here with a toast, and no request is sent.
                if(email == null || email.equals("")) {
                    Toast.makeText(this, "Digite um e-mail para prosseguir", Toast.LENGTH_SHORT).show();
                } else {

                    clientServer.resetCode(email).enqueue(new Callback<ResetPassword>() {
                        @Override
                        public void onResponse(Call<ResetPassword> call, Response<ResetPassword> response) {
                            // Success needs both an HTTP success and a body whose status string
                            // parses to 1. Anything else shows the not-found toast and stays on
                            // page 0.
                            if (response.isSuccessful() && Integer.parseInt(response.body().getStatus()) == 1) {
                                resetViewPager.setCurrentItem(1);
                                stepText.setText(R.string.reset_step_2);
                                titleText.setText(R.string.reset_title_2);
                                descriptionText.setText(R.string.reset_description_2);
                                controllerButton.setText(R.string.register_next);
                                controllerButton.setBackgroundResource(R.drawable.button_green);
                                // Setting a background drawable can replace the view's padding
                                // with the drawable's own, so the captured value is put back on
                                // every side.
                                controllerButton.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);
                                // The three pages map to 33, 66 and 100 percent, so reaching page
                                // 1 sets 66.
                                progressBar.setProgress(66);
                            } else {
                                Toast.makeText(ResetPasswordActivity.this, "E-mail não encontrado", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResetPassword> call, Throwable t) {
                            Toast.makeText(ResetPasswordActivity.this, "Ocorreu um erro ao conectar ao servidor", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if(resetViewPager.getCurrentItem() == 1) {
                if(code == null || code.equals("")) {
                    Toast.makeText(this, "Digite um código válido", Toast.LENGTH_SHORT).show();
                } else {
                    // capturar o código e validar com o backend
                    clientServer.resetToken(code).enqueue(new Callback<ResetPassword>() {
                        @Override
                        public void onResponse(Call<ResetPassword> call, Response<ResetPassword> response) {
                            // This is the same check as step one: the body status must be 1 before
                            // page 2 is shown.
                            if (response.isSuccessful() && Integer.parseInt(response.body().getStatus()) == 1) {
                                resetViewPager.setCurrentItem(2);
                                stepText.setText(R.string.reset_step_3);
                                titleText.setText(R.string.reset_title_3);
                                descriptionText.setText(R.string.reset_description_3);
                                controllerButton.setText(R.string.register_finish);
                                // The last page switches to the orange style and the finish label,
                                // and progress reaches 100.
                                controllerButton.setBackgroundResource(R.drawable.button_orange);
                                controllerButton.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);
                                progressBar.setProgress(100);
                            } else {
                                Toast.makeText(ResetPasswordActivity.this, "Código inválido", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResetPassword> call, Throwable t) {
                            Toast.makeText(ResetPasswordActivity.this, "Ocorreu um erro ao conectar ao servidor", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                // All three values are required because the final call sends e-mail, code and
                // password together. The toast names only the password even when an earlier field
                // is missing.
                if(email == null || email.equals("") || code == null || code.equals("") || password == null || password.equals("")) {
                    Toast.makeText(this, "Preencha uma senha", Toast.LENGTH_SHORT).show();
                } else {

                        // Only HTTP success is checked here, not the status field used by the two
                        // earlier steps.
                        clientServer.resetPassword(email, code, password).enqueue(new Callback<Login>() {
                            @Override
                            public void onResponse(Call<Login> call, Response<Login> response) {
                                if (response.isSuccessful()) {
                                    User user = response.body().getUser();
                                    // The access token is stored already prefixed with the Bearer
                                    // scheme before the user is saved through UserDAO.
                                    user.setToken("Bearer " + response.body().getAccessToken());
                                    UserDAO userDAO = new UserDAO(getApplicationContext());
                                    userDAO.insert(user);

                                    Intent intent = new Intent(getApplicationContext(), ResetPasswordSuccess.class);
                                    // CLEAR_TASK together with NEW_TASK ends the task holding this
                                    // reset flow, so Back from the success screen cannot return
                                    // here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ResetPasswordActivity.this, "Ocorreu um erro", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Login> call, Throwable t) {
                                Toast.makeText(ResetPasswordActivity.this, "Ocorreu um erro ao conectar ao servidor", Toast.LENGTH_SHORT).show();

                            }
                        });
                }
            }
        });

        // Back steps the pager down one page and restores that page's header, button and progress.
        // From page 0 it closes the activity.
        backButton.setOnClickListener(view -> {
            if(resetViewPager.getCurrentItem() == 1) {
                resetViewPager.setCurrentItem(0);
                stepText.setText(R.string.reset_step_1);
                titleText.setText(R.string.reset_title_1);
                descriptionText.setText(R.string.reset_description_1);
                controllerButton.setText(R.string.register_next);
                controllerButton.setBackgroundResource(R.drawable.button_green);
                controllerButton.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);


                // Page 0 corresponds to 33 percent of the three-step bar.
                progressBar.setProgress(33);


            } else if(resetViewPager.getCurrentItem() == 2) {
                resetViewPager.setCurrentItem(1);
                stepText.setText(R.string.reset_step_2);
                titleText.setText(R.string.reset_title_2);
                descriptionText.setText(R.string.reset_description_2);
                controllerButton.setText(R.string.register_next);
                controllerButton.setBackgroundResource(R.drawable.button_green);
                controllerButton.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);

                progressBar.setProgress(66);

            } else {
                finish();
            }
        });


        // AÇÕES DO VIEWPAGER2
        resetViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // This runs on every page selection, including the setCurrentItem calls above, and
                // tells the adapter its data changed.
                viewPagerFragmentAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Creates one fragment per page index. FragmentStateAdapter keeps and restores their state, so
     * a page is not necessarily rebuilt each time it is shown.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        public ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int index) {
            switch (index) {
                case 0:
                    return new ResetOneFragment();
                case 1:
                    return new ResetTwoFragment();
                case 2:
                    return new ResetThreeFragment();
                default:
                    // Indexes outside 0 to 2 fall back to the first page. With three items the
                    // pager requests only 0, 1 or 2.
                    return new ResetOneFragment();
            }
        }

        @Override
        public int getItemCount() {
            // This stays fixed at three to match the three reset steps and the cases in
            // createFragment.
            return 3;
        }
    }

    /**
     * The click handler reads the field only when pressed, so a value set after a click takes
     * effect on the next click.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
    }
}
