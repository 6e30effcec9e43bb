/*
 * Lets the user spend points on one of two fixed redemption amounts, 170000 or 500000, chosen
 * through two option buttons and a confirm button. onCreate loads the stored user once, and every
 * later check and request uses that snapshot. Tapping an option only stores the tapped view in
 * checkedRadio. The confirm handler reads that view's id to select the amount, refuses when the
 * balance is too low, and otherwise queues a request through the Api service. On success, the
 * reply is saved through RedeemDAO, the server's balance replaces the stored points, and
 * HomeActivity starts in a cleared task; on any other outcome, the confirm button comes back for a
 * retry.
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

public class RedeemAwardsSpotify extends AppCompatActivity {

    /**
     * Holds the most recently tapped option view; null means nothing was picked, and only its id
     * is ever used.
     */
    View checkedRadio;
    ImageButton backButton;
    Button confirmButton;
    RadioButton fiftyCreditButton,seventeenCreditButton;
    UserAdvertisementDAO userAdvertisementDAO;
    UserDAO userDAO;
    /**
     * Read once in onCreate and kept for the life of the screen; the balance check and both
     * requests use its points, id and token.
     */
    User user;
    NewsDAO newsDAO;
    AdvertisementDAO advertisementDAO;
    RedeemDAO redeemDAO;
    /**
     * Shown while a redemption request is pending and dismissed in every callback path.
     */
    DialogLoading dialogLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_awards_spotify);

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();
        redeemDAO = new RedeemDAO(getApplicationContext());

        confirmButton = findViewById(R.id.confirmButton);
        seventeenCreditButton = findViewById(R.id.seventeenCreditButton);
        fiftyCreditButton = findViewById(R.id.fiftyCreditButton);
        backButton = findViewById(R.id.backButton);
        dialogLoading = new DialogLoading(RedeemAwardsSpotify.this);

        backButton.setOnClickListener(v -> {
            finish();
        });

        // Only records the selection; the amount is decided later from this view's id when confirm
        // is tapped.
        seventeenCreditButton.setOnClickListener(v -> {
           checkedRadio = v;
        });

        fiftyCreditButton.setOnClickListener(v -> {
            checkedRadio = v;
        });

        confirmButton.setOnClickListener(v -> {
            // Without this check the switch below would call getId on a null view.
            if (checkedRadio == null) {
                Toast.makeText(getApplicationContext(), "Selecione uma opção", Toast.LENGTH_SHORT).show();
            } else {
                advertisementDAO = new AdvertisementDAO(getApplicationContext());
                newsDAO = new NewsDAO(getApplicationContext());
                userAdvertisementDAO = new UserAdvertisementDAO(getApplicationContext());

                int user_amount;
                // Taken from the snapshot loaded in onCreate, not re-read from UserDAO, so it
                // reflects the balance at the time the screen opened.
                user_amount = user.getPoints();
                Log.i("CalcPoints", "" + user_amount);

                // Picks the branch by the id of the tapped view; any other id leaves the switch
                // without action.
                switch (checkedRadio.getId()) {
                    case R.id.seventeenCreditButton:
                        // A balance of exactly 170000 is accepted; the user needs at least the
                        // amount.
                        if (user_amount < 170000) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            // Turning the button off before enqueueing stops a double tap from
                            // sending two redemptions; the failure paths re-enable it.
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            Api api = ServiceAPI.createService(Api.class);
                            // Arguments are the user id, the constant 8 used by both options here,
                            // the points amount, an empty string and the token; the request runs
                            // asynchronously and its result comes back on the main thread through
                            // Retrofit's callback.
                            api.setRedeem(user.getId(), 8, 170000, "", user.getToken()).enqueue(new Callback<Redeem>() {
                                @Override
                                public void onResponse(Call<Redeem> call, Response<Redeem> response) {
                                    if (response.isSuccessful()) {
                                        // The local points are set to the balance returned by the
                                        // server, not computed here; a user with 200000 points
                                        // choosing this option ends up with the figure the server
                                        // sends, not a locally subtracted 30000.
                                        redeemDAO.insert(response.body());
                                        userDAO.updatePoints(user.getId(), response.body().getUser_points());

                                        Toast.makeText(getApplicationContext(), "Seu pedido de resgate foi enviado com sucesso!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        // These two flags together start the home screen in a new
                                        // task with the old stack removed, so this screen cannot
                                        // be reached again with Back.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The dialog goes away before the next activity starts, so
                                        // it does not stay tied to this one.
                                        dialogLoading.dimissDialog();
                                        startActivity(intent);
                                    } else {
                                        // A non-success status changes nothing locally; the button
                                        // is re-enabled so the user can retry.
                                        confirmButton.setEnabled(true);
                                        dialogLoading.dimissDialog();
                                        Toast.makeText(getApplicationContext(), "Houve algum problema. Tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Redeem> call, Throwable t) {
                                    // Reached when no usable reply arrived; the state is restored
                                    // exactly as for an unsuccessful status.
                                    confirmButton.setEnabled(true);
                                    dialogLoading.dimissDialog();
                                    Toast.makeText(getApplicationContext(), R.string.error_api, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;

                    // Duplicates the branch above with 500000 as both the threshold and the amount
                    // sent; the two branches must be edited together.
                    case R.id.fiftyCreditButton:
                        // Same comparison again: 500000 points exactly is accepted.
                        if (user_amount < 500000) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            Api api = ServiceAPI.createService(Api.class);
                            // Same call shape as the other option, with only the amount different.
                            api.setRedeem(user.getId(), 8, 500000, "", user.getToken()).enqueue(new Callback<Redeem>() {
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
