/*
 * Lets the user spend points on one of two fixed redemption amounts, 250000 or 500000, through two
 * option buttons and a confirm button. The option listeners store the tapped view in checkedRadio,
 * and the confirm handler branches on its id. Unlike the sibling screens, the user is read from
 * UserDAO again on each confirm tap, so the balance checked is the one in the local store at that
 * moment. When the balance is enough, a request is queued through the Api service. Success saves
 * the record, replaces the stored points with the server's balance and restarts at HomeActivity;
 * any other outcome restores the confirm button.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.RedeemDAO;
import com.example.ganhenatela.database.UserAdvertisementDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Redeem;
import com.example.ganhenatela.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemAwardsUber extends AppCompatActivity {

    /**
     * Most recently tapped option view; null until a choice is made, and consulted only for its
     * id.
     */
    View checkedRadio;
    ImageButton backButton;
    Button confirmButton;
    RadioButton twentyFiveCreditButton, fiftyCreditButton;
    UserAdvertisementDAO userAdvertisementDAO;
    UserDAO userDAO;
    /**
     * First loaded in onCreate and replaced on every confirm tap; the callbacks read this field
     * for the id used in updatePoints.
     */
    User user;
    NewsDAO newsDAO;
    RedeemDAO redeemDAO;
    AdvertisementDAO advertisementDAO;
    /**
     * Progress dialog kept open while a request is outstanding.
     */
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_awards_uber);

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();
        redeemDAO = new RedeemDAO(getApplicationContext());

        confirmButton = findViewById(R.id.confirmButton);
        twentyFiveCreditButton = findViewById(R.id.twentyFiveCreditButton);
        fiftyCreditButton = findViewById(R.id.fiftyCreditButton);
        backButton = findViewById(R.id.backButton);
        dialogLoading = new DialogLoading(RedeemAwardsUber.this);

        backButton.setOnClickListener(v -> {
            finish();
        });

        // Recording the view is the whole effect of choosing an option; validation waits for
        // confirm.
        twentyFiveCreditButton.setOnClickListener(v -> {
            checkedRadio = v;
        });

        fiftyCreditButton.setOnClickListener(v -> {
            checkedRadio = v;
        });

        confirmButton.setOnClickListener(v -> {
            // Re-reads the stored user so the balance and token come from the local store at tap
            // time, not from when the screen opened.
            user = userDAO.getUser();
            // Checked before the switch, which would otherwise call getId on a null view.
            if (checkedRadio == null) {
                Toast.makeText(getApplicationContext(), "Selecione uma opção", Toast.LENGTH_SHORT).show();
            } else {
                advertisementDAO = new AdvertisementDAO(getApplicationContext());
                newsDAO = new NewsDAO(getApplicationContext());
                userAdvertisementDAO = new UserAdvertisementDAO(getApplicationContext());

                int user_amount;
                user_amount = user.getPoints();
                Log.i("CalcPoints", "" + user_amount);

                // Branch chosen by the tapped view's id; an unmatched id does nothing.
                switch (checkedRadio.getId()) {
                    case R.id.twentyFiveCreditButton:
                        // 250000 points exactly is accepted and 249999 is refused.
                        if (user_amount < 250000) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            // Disabled first so repeated taps cannot queue more than one
                            // redemption; every path other than success turns it back on.
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            Api api = ServiceAPI.createService(Api.class);
                            // Sends the user id, the constant 9 shared by both options on this
                            // screen, the amount, an empty string and the token; enqueue is
                            // asynchronous and Retrofit calls back on the main thread.
                            api.setRedeem(user.getId(), 9, 250000, "", user.getToken()).enqueue(new Callback<Redeem>() {
                                @Override
                                public void onResponse(Call<Redeem> call, Response<Redeem> response) {
                                    if (response.isSuccessful()) {
                                        // The record from the reply is stored and the points are
                                        // set to the server's figure, not derived here; with
                                        // 300000 points and this option, the stored balance
                                        // becomes whatever the server returns rather than a local
                                        // 50000.
                                        redeemDAO.insert(response.body());
                                        userDAO.updatePoints(user.getId(), response.body().getUser_points());

                                        Toast.makeText(getApplicationContext(), "Seu pedido de resgate foi enviado com sucesso!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        // Clearing the task while starting a new one removes this
                                        // screen from the back stack after a successful
                                        // redemption.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Closed before navigating so the dialog does not outlive
                                        // this activity's window.
                                        dialogLoading.dimissDialog();
                                        startActivity(intent);
                                    } else {
                                        // Nothing was saved for an unsuccessful status, so the
                                        // screen simply returns to a state where the user can
                                        // retry.
                                        confirmButton.setEnabled(true);
                                        dialogLoading.dimissDialog();
                                        Toast.makeText(getApplicationContext(), "Houve algum problema. Tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Redeem> call, Throwable t) {
                                    // Transport or parsing failure leads to the same recovery as
                                    // an unsuccessful status.
                                    confirmButton.setEnabled(true);
                                    dialogLoading.dimissDialog();
                                    Toast.makeText(getApplicationContext(), R.string.error_api, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;

                    // Mirrors the option above with 500000 as both threshold and amount; edits to
                    // one branch must be copied to the other.
                    case R.id.fiftyCreditButton:
                        // Exactly 500000 points is enough; the balance must reach it.
                        if (user_amount < 500000) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            Api api = ServiceAPI.createService(Api.class);
                            // Only the amount differs from the request in the other branch.
                            api.setRedeem(user.getId(), 9, 500000, "", user.getToken()).enqueue(new Callback<Redeem>() {
                                @Override
                                public void onResponse(Call<Redeem> call, Response<Redeem> response) {
                                    if (response.isSuccessful()) {
                                        redeemDAO.insert(response.body());
                                        userDAO.updatePoints(user.getId(), response.body().getUser_points());

                                        Toast.makeText(getApplicationContext(), "Seu pedido de resgate foi enviado com sucesso!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        dialogLoading.dimissDialog();
                                        startActivity(intent);
                                    } else {
                                        confirmButton.setEnabled(true);
                                        dialogLoading.dimissDialog();
                                        Toast.makeText(getApplicationContext(), "Houve algum problema. Tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Redeem> call, Throwable t) {
                                    confirmButton.setEnabled(true);
                                    dialogLoading.dimissDialog();
                                    Toast.makeText(getApplicationContext(), R.string.error_api, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }
}
