/*
 * Redeems the user's points for mobile phone credit. The operator spinner selects a price table:
 * each position sets the labels of the two radio options, their point costs and the redeem_type
 * code sent to the server, and the same table is applied once at start from the stored operator.
 * The phone fields are prefilled from the stored user. On confirm, the chosen option's cost is
 * checked against the stored balance and then setRedeem is called. A success saves the returned
 * Redeem, takes the new balance from the response and restarts at HomeActivity with a cleared
 * task, while errors re-enable the button for another try.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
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

public class RedeemAwardsCellphone extends AppCompatActivity {

    EditText cellphoneEditText;
    EditText dddEditText;

    RadioButton tenCreditButton;
    RadioButton twentyCreditButton;

    Button confirmButton;

    UserDAO userDAO;
    User user;

    RedeemDAO redeemDAO;

    Spinner operatorSpinner;

    /**
     * Point costs of the first and second radio options, rewritten whenever a spinner position is
     * applied; confirm reads them at click time, so they follow the operator shown then.
     */
    int optionOnePoints;
    int optionTwoPoints;
    /**
     * Last radio button clicked; it is null until one is clicked, which confirm rejects. It is not
     * reset when the operator changes, so the chosen slot is kept and priced from the new table.
     */
    View checkedRadio;

    /**
     * Code sent to setRedeem for the operator: positions 0, 1, 2 and 3 give 1, 3, 4 and 5.
     */
    int redeem_type;

    AdvertisementDAO advertisementDAO;
    NewsDAO newsDAO;
    UserAdvertisementDAO userAdvertisementDAO;

    DialogLoading dialogLoading;

    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_awards_cellphone);

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();
        redeemDAO = new RedeemDAO(getApplicationContext());

        dddEditText = findViewById(R.id.dddEditText);
        cellphoneEditText = findViewById(R.id.cellphoneEditText);

        confirmButton = findViewById(R.id.confirmButton);
        tenCreditButton = findViewById(R.id.tenCreditButton);
        twentyCreditButton = findViewById(R.id.twentyCreditButton);
        operatorSpinner = findViewById(R.id.operatorSpinner);
        backButton = findViewById(R.id.backButton);

        dialogLoading = new DialogLoading(this);

        backButton.setOnClickListener(view -> {
            finish();
        });

        // Spinner items come from the list_operator array, so positions here are indexes into it
        // and must match the switch cases below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.list_operator, R.layout.color_spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        operatorSpinner.setAdapter(adapter);
        // Preselects the stored operator. If its name is not in the list, getPosition gives -1, no
        // case below matches, and both costs and redeem_type keep their default 0 until a spinner
        // position is applied.
        operatorSpinner.setSelection(adapter.getPosition(user.getOperator()));

        // Applies the price table for the initial operator so labels and costs are right before
        // any selection event; for example, position 3 gives 120000 and 150000 points with
        // redeem_type 5. It must stay identical to the listener's switch.
        switch (adapter.getPosition(user.getOperator())) {
            case 1:
                tenCreditButton.setText(R.string.option_10);
                optionOnePoints = 100000;

                twentyCreditButton.setText(R.string.option_15);
                optionTwoPoints = 150000;
                redeem_type = 3;
                break;

            case 2:
                tenCreditButton.setText(R.string.option_15);
                optionOnePoints = 150000;

                twentyCreditButton.setText(R.string.option_20);
                optionTwoPoints = 200000;

                redeem_type = 4;
                break;

            case 3:
                tenCreditButton.setText(R.string.option_12);
                optionOnePoints = 120000;

                twentyCreditButton.setText(R.string.option_15);
                optionTwoPoints = 150000;
                redeem_type = 5;
                break;

            case 0:
                tenCreditButton.setText(R.string.option_15);
                optionOnePoints = 150000;

                twentyCreditButton.setText(R.string.option_20);
                optionTwoPoints = 200000;

                redeem_type = 1;
                break;
        }

        // Reapplies the table when the user picks another operator; positions 0 and 2 share the
        // 150000 and 200000 costs but send different redeem_type codes, 1 and 4.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 1:
                        tenCreditButton.setText(R.string.option_10);
                        optionOnePoints = 100000;

                        twentyCreditButton.setText(R.string.option_15);
                        optionTwoPoints = 150000;
                        redeem_type = 3;
                        break;

                    case 2:
                        tenCreditButton.setText(R.string.option_15);
                        optionOnePoints = 150000;

                        twentyCreditButton.setText(R.string.option_20);
                        optionTwoPoints = 200000;

                        redeem_type = 4;
                        break;

                    case 3:
                        tenCreditButton.setText(R.string.option_12);
                        optionOnePoints = 120000;

                        twentyCreditButton.setText(R.string.option_15);
                        optionTwoPoints = 150000;

                        redeem_type = 5;
                        break;

                    case 0:
                        tenCreditButton.setText(R.string.option_15);
                        optionOnePoints = 150000;

                        twentyCreditButton.setText(R.string.option_20);
                        optionTwoPoints = 200000;

                        redeem_type = 1;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Prefilled from the stored user and still editable; the values in these fields at confirm
        // time, not the stored ones, are sent with the request.
        dddEditText.setText(user.getDdd());
        cellphoneEditText.setText(user.getCellphone());

        // Both radio buttons only record the clicked view; the choice is read from its id on
        // confirm.
        tenCreditButton.setOnClickListener(clicked -> {
            checkedRadio = clicked;
        });

        twentyCreditButton.setOnClickListener(clicked -> {
            checkedRadio = clicked;
        });

        confirmButton.setOnClickListener(view -> {
            if (checkedRadio == null) {
                Toast.makeText(getApplicationContext(), "Selecione uma opção", Toast.LENGTH_SHORT).show();
            } else {
                advertisementDAO = new AdvertisementDAO(getApplicationContext());
                newsDAO = new NewsDAO(getApplicationContext());
                userAdvertisementDAO = new UserAdvertisementDAO(getApplicationContext());

                // Balance comes from the user snapshot read in onCreate, and it is compared with
                // the option's cost before any request.
                int points = user.getPoints();

                Log.i("CalcPoints", points + "");

                // The recorded view's id decides which cost and branch are used.
                int checkedId = checkedRadio.getId();

                if (checkedId == R.id.tenCreditButton) {

                        // At least the cost is required. With 100000 points the 100000 option
                        // passes, and 99999 is refused.
                        if (points < optionOnePoints) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            // Disabled and covered by the loading dialog while the request is in
                            // flight, so a second tap cannot send a duplicate redeem; each failure
                            // path turns it back on.
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            Api api = ServiceAPI.createService(Api.class);

                            // Area code and number are joined with no separator, e.g. "11" and
                            // "912345678" give "11912345678".
                            String telephone = dddEditText.getText().toString() + cellphoneEditText.getText().toString();

                            // Sends the user id, the operator's redeem_type, the option's cost,
                            // the phone string and the auth token; the reply arrives on a Retrofit
                            // callback.
                            api.setRedeem(user.getId(), redeem_type, optionOnePoints, telephone, user.getToken()).enqueue(new Callback<Redeem>() {
                                @Override
                                public void onResponse(Call<Redeem> call, Response<Redeem> response) {
                                    if (response.isSuccessful()) {
                                        // The returned record is saved locally, and the local
                                        // balance is set to the user_points the server returned
                                        // instead of subtracting the cost here.
                                        redeemDAO.insert(response.body());
                                        userDAO.updatePoints(user.getId(), response.body().getUser_points());

                                        Toast.makeText(getApplicationContext(), "Seu pedido de resgate foi enviado com sucesso!", Toast.LENGTH_SHORT).show();

                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        // CLEAR_TASK only works together with NEW_TASK; the pair
                                        // empties the back stack so HomeActivity starts alone and
                                        // Back cannot reach this form.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The dialog is dismissed before leaving so it is not left
                                        // attached to this activity.
                                        dialogLoading.dimissDialog();
                                        startActivity(intent);
                                    } else {
                                        // A non-2xx reply makes no local change, and the user can
                                        // try again.
                                        confirmButton.setEnabled(true);
                                        dialogLoading.dimissDialog();
                                        Toast.makeText(getApplicationContext(), "Houve algum problema. Tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Redeem> call, Throwable t) {
                                    // Network failure or an unreadable reply; the recovery is the
                                    // same as for an error response.
                                    Toast.makeText(getApplicationContext(), R.string.error_api, Toast.LENGTH_SHORT).show();
                                    confirmButton.setEnabled(true);
                                    dialogLoading.dimissDialog();
                                }
                            });
                        }

                } else if (checkedId == R.id.twentyCreditButton) {

                        // Same comparison as option one, using the second cost.
                        if (points < optionTwoPoints) {
                            Toast.makeText(getApplicationContext(), "Você não possui pontos o suficiente", Toast.LENGTH_SHORT).show();
                        } else {
                            confirmButton.setEnabled(false);
                            dialogLoading.startDialogLoading();

                            // From here the flow mirrors option one, with optionTwoPoints as the
                            // cost checked and sent.
                            Api api = ServiceAPI.createService(Api.class);

                            String telephone = dddEditText.getText().toString() + cellphoneEditText.getText().toString();

                            api.setRedeem(user.getId(), redeem_type, optionTwoPoints, telephone, user.getToken()).enqueue(new Callback<Redeem>() {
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

                }
            }

        });

    }
}
