/*
 * Lets the user spend points on one of two fixed redemption amounts, 150000 or 300000, by picking
 * an option and then confirming. onCreate reads the stored user once and wires the listeners. The
 * option listeners only record which view was tapped, and the confirm listener reads that record
 * to choose the amount. After a local balance check, a request is queued through the Api service.
 * A successful reply is saved through RedeemDAO, the stored points are replaced with the balance
 * the server returns, and the app restarts at HomeActivity in a fresh task; other outcomes
 * re-enable confirmation so the user can retry.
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

public class RedeemAwardsPlayStore extends AppCompatActivity {

    /**
     * Last option view tapped, read only for its id; it stays null until an option is tapped,
     * which is how the confirm handler detects that nothing was chosen.
     */
    View checkedRadio;
    ImageButton backButton;
    Button confirmButton;
    RadioButton fifteenCreditButton, thirtyCreditButton;
    UserAdvertisementDAO userAdvertisementDAO;
    UserDAO userDAO;
    /**
     * Snapshot of the stored user taken once in onCreate; its points, id and token feed every
     * balance check and request on this screen, and it is not re-read afterwards.
     */
    User user;
    NewsDAO newsDAO;
    RedeemDAO redeemDAO;
    AdvertisementDAO advertisementDAO;
    /**
     * Progress dialog shown while a request is in flight and dismissed on each reply path, success
     * or not.
     */
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_awards_play_store);

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();
        redeemDAO = new RedeemDAO(getApplicationContext());

        confirmButton = findViewById(R.id.confirmButton);
        fifteenCreditButton = findViewById(R.id.fifteenCreditButton);
        thirtyCreditButton = findViewById(R.id.thirtyCreditButton);
        backButton = findViewById(R.id.backButton);
        dialogLoading = new DialogLoading(RedeemAwardsPlayStore.this);

        backButton.setOnClickListener(v -> {
            finish();
        });

        // Tapping an option only records the view; no balance check or request happens until
        // confirm is tapped.
        fifteenCreditButton.setOnClickListener(v -> {
           checkedRadio = v;
        });

        thirtyCreditButton.setOnClickListener(v -> {
            checkedRadio = v;
        });

        confirmButton.setOnClickListener(v -> {
           // Guards the switch below, which calls getId on this field and would throw if no option
           // had been tapped yet.
           if (checkedRadio == null) {
               Toast.makeText(getApplicationContext(), "Selecione uma opção", Toast.LENGTH_SHORT).show();
           } else {
                advertisementDAO = new AdvertisementDAO(getApplicationContext());
                newsDAO = new NewsDAO(getApplicationContext());
                userAdvertisementDAO = new UserAdvertisementDAO(getApplicationContext());

                int user_amount;
                // The balance comes from the user read in onCreate, so a change to the stored
                // points made elsewhere while this screen stays open is not seen here.
                user_amount = user.getPoints();
                Log.i("CalcPoints", "" + user_amount);

               // Dispatches on the tapped view's id; an id matching neither case skips the switch
               // and does nothing.
               switch (checkedRadio.getId()) {
                    case R.id.fifteenCreditButton:
                        // A balance of exactly 150000 is accepted and 149999 is refused.
                        if (user_amount < 150000) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            // Disabled before the request so a second tap cannot queue another
                            // redemption while this one is pending; each non-success path below
                            // turns it back on.
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            Api api = ServiceAPI.createService(Api.class);
                            // Sends the user id, the constant 6 shared by both options on this
                            // screen, the amount in points, an empty string and the user's token;
                            // Retrofit runs the call off the main thread and delivers the callback
                            // on the main thread, so views can be touched there.
                            api.setRedeem(user.getId(), 6, 150000, "", user.getToken()).enqueue(new Callback<Redeem>() {
                                @Override
                                public void onResponse(Call<Redeem> call, Response<Redeem> response) {
                                    if (response.isSuccessful()) {
                                        // Stores the server's redemption record, then overwrites
                                        // the local points with the balance in the reply instead
                                        // of subtracting here; with 160000 points and this option,
                                        // the stored value becomes whatever the server reports
                                        // rather than a locally computed 10000.
                                        redeemDAO.insert(response.body());
                                        userDAO.updatePoints(user.getId(), response.body().getUser_points());

                                        Toast.makeText(getApplicationContext(), "Seu pedido de resgate foi enviado com sucesso!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        // CLEAR_TASK together with NEW_TASK empties the back
                                        // stack, so Back from the home screen cannot return to
                                        // this screen.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Dismissed before leaving so the dialog is not left
                                        // attached to this activity as it goes away.
                                        dialogLoading.dimissDialog();
                                        startActivity(intent);
                                    } else {
                                        // An unsuccessful HTTP status leaves local data untouched
                                        // and lets the user try again.
                                        confirmButton.setEnabled(true);
                                        dialogLoading.dimissDialog();
                                        Toast.makeText(getApplicationContext(), "Houve algum problema. Tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Redeem> call, Throwable t) {
                                    // Network or conversion failure: nothing was stored, so the
                                    // recovery matches that of an unsuccessful reply.
                                    confirmButton.setEnabled(true);
                                    dialogLoading.dimissDialog();
                                    Toast.makeText(getApplicationContext(), R.string.error_api, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;

                    // Same flow as the option above, with 300000 as both the required balance and
                    // the amount sent; a change to one branch has to be repeated in the other.
                    case R.id.thirtyCreditButton:
                        // Same rule: exactly 300000 points is enough.
                        if (user_amount < 300000) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            Api api = ServiceAPI.createService(Api.class);
                            api.setRedeem(user.getId(), 6, 300000, "", user.getToken()).enqueue(new Callback<Redeem>() {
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
