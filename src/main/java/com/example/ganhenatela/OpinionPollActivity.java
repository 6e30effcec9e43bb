/*
 * Loads the current opinion poll from the server, shows its options as radio buttons and submits
 * the user's choice for points. The poll request runs first and only on success starts the options
 * request, so the loading dialog spans both; any failure there shows a toast and closes the
 * screen. Confirming sends the checked button's id, which is the option id, then saves the
 * returned user points and opens OpinionPollSuccessActivity with the points earned. An
 * interstitial is requested at start and a banner after the poll loads, each used only when the
 * poll's google_ad flag is 1.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.example.ganhenatela.ads.AdInterstitial;
import com.example.ganhenatela.ads.AdsManager;
import com.example.ganhenatela.ads.AdsManagerInterstitialListener;
import com.example.ganhenatela.database.OpinionPollDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.OpinionPoll;
import com.example.ganhenatela.models.OpinionPollsOption;
import com.example.ganhenatela.models.Point;
import com.example.ganhenatela.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpinionPollActivity extends AppCompatActivity {
    UserDAO userDAO;

    TextView titleQuestion;
    RadioGroup radioGroup;
    Button confirmButton;

    User user;

    //Dialog
    DialogLoading dialogLoading;

    /**
     * Created and configured in onCreate before any ad is requested.
     */
    private AdsManager adsManager;
    /**
     * Stays null until the interstitial request is filled, which may come after the user confirms;
     * the confirm path checks for null.
     */
    private AdInterstitial adInterstitial;

    //OpinionPoll
    OpinionPoll opinionPoll;
    OpinionPollDAO opinionPollDAO;

    /**
     * Set from the answer reply just before the success screen opens.
     */
    int pointsEarned;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        adsManager = new AdsManager();
        adsManager.configure(this);
        // The listener only stores the ad; showing it is left to the answer reply.
        adsManager.loadInterstitial(new AdsManagerInterstitialListener() {
            @Override
            public void onRequestFilled(AdInterstitial interstitial) {
                adInterstitial = interstitial;
            }
        },"interstitialOpinionPool");
        setContentView(R.layout.activity_opinion_poll);
        // One service instance serves the poll, options and answer requests.
        Api service = ServiceAPI.createService(Api.class);

        //DataBase

        userDAO = new UserDAO(this);
        user = userDAO.getUser();

        //dialog
        dialogLoading = new DialogLoading(this);

        //Link components
        titleQuestion = findViewById(R.id.questionTitle);
        radioGroup = findViewById(R.id.radioGroupAnswers);
        confirmButton = findViewById(R.id.confirmButton);

        //Start dialog

        dialogLoading.startDialogLoading();

        // The dialog opened above is dismissed on every outcome of this chain, either after the
        // options are added or before the screen finishes on an error.
        service.getOpinionPolls(user.getId(), user.getToken()).enqueue(new Callback<OpinionPoll>() {
            @Override
            public void onResponse(Call<OpinionPoll> call, Response<OpinionPoll> response) {
                if (response.isSuccessful()){
                    titleQuestion.setText(response.body().getTitle());
                    // Kept in a field because the confirm listener later reads its id and
                    // google_ad flag.
                    opinionPoll = response.body();

                    // A google_ad value of 1 shows a banner here and allows the interstitial after
                    // answering; any other value shows neither.
                    if(opinionPoll.getGoogle_ad() == 1) {
                        getBannerAd();
                    }

                    // Options are requested only after the poll arrives, since they are looked up
                    // by its id.
                    service.getOpinionPollsOptions(response.body().getId(), user.getToken()).enqueue(new Callback<List<OpinionPollsOption>>() {
                        @Override
                        public void onResponse(Call<List<OpinionPollsOption>> call, Response<List<OpinionPollsOption>> response) {
                            // An empty option list counts as an error and closes the screen. Either
                            // way the loading dialog is dismissed.
                            if (response.isSuccessful() && response.body().size() > 0){

                                // Loaded once and shared by all option buttons.
                                Typeface titilliumWebRegular = ResourcesCompat.getFont(getApplicationContext(), R.font.titilliumweb_regular); //Pegando a fonte do res e salvando em uma variavel

                                for (OpinionPollsOption opinionPollsOption : response.body()){
                                    RadioButton radioButton = new RadioButton(getApplicationContext());
                                    // The option id doubles as the view id, so
                                    // getCheckedRadioButtonId later returns the option id to send;
                                    // ids are expected to be distinct within the group.
                                    radioButton.setId(opinionPollsOption.getId());
                                    radioButton.setText(opinionPollsOption.getName());
                                    radioButton.setTextSize(15);
                                    radioButton.setTypeface(titilliumWebRegular);
                                    radioButton.setTextColor(getResources().getColor(R.color.gray_font));

                                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                            RadioGroup.LayoutParams.WRAP_CONTENT,
                                            RadioGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    // Margins are in pixels, 10 above and 10 below each option.
                                    layoutParams.setMargins(0,10,0,10);
                                    radioButton.setLayoutParams(layoutParams);

                                    radioGroup.addView(radioButton);
                                }

                                dialogLoading.dimissDialog();
                            }else{
                                dialogLoading.dimissDialog();
                                Toast.makeText(OpinionPollActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<OpinionPollsOption>> call, Throwable t) {
                            dialogLoading.dimissDialog();
                            Toast.makeText(OpinionPollActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }else{
                    dialogLoading.dimissDialog();
                    Toast.makeText(OpinionPollActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<OpinionPoll> call, Throwable t) {
                dialogLoading.dimissDialog();
                Toast.makeText(OpinionPollActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        confirmButton.setOnClickListener(v -> {
            int radioButtonId = radioGroup.getCheckedRadioButtonId();

            // getCheckedRadioButtonId returns -1 when nothing is checked; because the test is
            // greater than 0, an option whose id is 0 or negative is treated the same as no
            // selection.
            if (radioButtonId > 0){

                dialogLoading.startDialogLoading();
                // Disabled until the reply arrives so the answer is not sent twice; the error
                // paths enable it again.
                confirmButton.setEnabled(false);

                service.answerOpinionPolls(user.getId(), opinionPoll.getId(), radioButtonId, user.getToken()).enqueue(new Callback<Point>() {
                    @Override
                    public void onResponse(Call<Point> call, Response<Point> response) {
                        // Points are saved to the local user before the success screen opens,
                        // since that screen reads the total from the database.
                        if (response.isSuccessful()){

                            //Update Database
                            userDAO.updatePoints(user.getId(), response.body().getUser_points());

                            //Start new activity
                            pointsEarned = response.body().getPoints_earned();

                            // Both branches open the same success screen with the same points;
                            // this branch first shows the interstitial when one loaded and the
                            // poll allows ads.
                            if ((adInterstitial != null) && (opinionPoll.getGoogle_ad() == 1)){
                                adInterstitial.show();

                                Intent intent = new Intent(getApplicationContext(), OpinionPollSuccessActivity.class);
                                intent.putExtra("POINTS_EARNED", pointsEarned);
                                dialogLoading.dimissDialog();
                                startActivity(intent);

                                finish();
                            }else{

                                Intent intent = new Intent(getApplicationContext(), OpinionPollSuccessActivity.class);
                                intent.putExtra("POINTS_EARNED", response.body().getPoints_earned());
                                dialogLoading.dimissDialog();
                                startActivity(intent);

                                finish();
                            }
                        }else {
                            dialogLoading.dimissDialog();

                            confirmButton.setEnabled(true);

                            Toast.makeText(OpinionPollActivity.this, "Ocorreu um erro ao enviar a resposta. Por favor, tente novamente", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Point> call, Throwable t) {
                        dialogLoading.dimissDialog();

                        confirmButton.setEnabled(true);

                        Toast.makeText(OpinionPollActivity.this, "Ocorreu um erro ao enviar a resposta. Por favor, tente novamente", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                // Shown when no option is selected; nothing is sent.
                Toast.makeText(this, "Selecione uma opção!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called only for polls whose google_ad is 1; each banner the manager delivers is added to
     * bannerContainer.
     */
    private void getBannerAd(){
        ViewGroup bannerContainer = findViewById(R.id.bannerContainer);
        adsManager.loadBanner(bannerContainer::addView, "bannerOpinionPool");
    }
}
