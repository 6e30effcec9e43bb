/*
 * Shows the question of one locally stored news item, chosen by the NEWS_ID extra, and records the
 * user's yes or no answer. Either button stores the answer through NewsDAO, then reports it to the
 * server with the user's id and token. On a matching reply the user's new point total is saved
 * through UserDAO before NewsSuccessActivity opens, so that screen reads the updated total. An
 * unsuccessful or failed call dismisses the loading dialog, enables both buttons again and shows a
 * toast so the user can retry.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.News;
import com.example.ganhenatela.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsQuestionActivity extends AppCompatActivity {
    DialogLoading dialogLoading;
    NewsDAO newsDAO;
    UserDAO userDAO;
    TextView question;
    ImageButton accept, deny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_question);

        question = findViewById(R.id.question);
        accept = findViewById(R.id.accept);
        deny = findViewById(R.id.deny);
        newsDAO = new NewsDAO(this);
        // Bundle.getInt returns 0 when NEWS_ID is absent, so the lookup then asks for id 0.
        News news = newsDAO.getById(getIntent().getExtras().getInt("NEWS_ID"));
        userDAO = new UserDAO(this);
        // The user read here supplies the id and token sent with each request on this screen.
        User user = userDAO.getUser();
        dialogLoading = new DialogLoading(this);

        question.setText(news.getQuestion());

        // Accept reports the answer as 1, both locally and to the server.
        accept.setOnClickListener(v -> {
            dialogLoading.startDialogLoading();
            // Both buttons stay disabled while the request is in flight, so a second tap cannot
            // send another answer; only the error paths turn them back on.
            accept.setEnabled(false);
            deny.setEnabled(false);
            // The answer is stored locally before the server call, and the error paths leave it in
            // place.
            newsDAO.answer(news.getId(), 1);
            Api api = ServiceAPI.createService(Api.class);
            api.viewedNews(user.getId(), news.getId(), 1, user.getToken()).enqueue(new Callback<News>() {
                @Override
                public void onResponse(Call<News> call, Response<News> response) {
                    if (response.isSuccessful()) {
                        News resultNews = response.body();

                        // The reply must carry this news id before points are saved and the
                        // success screen opens.
                        if (resultNews.getId() == news.getId()){
                            // Saving the server's user_points before starting NewsSuccessActivity
                            // is what lets that screen show the new total from the database.
                            userDAO.updatePoints(user.getId(), response.body().getUser_points());

                            Intent intent = new Intent(getApplicationContext(), NewsSuccessActivity.class);
                            // The extra carries the news item's own point value, not a figure
                            // taken from the reply.
                            intent.putExtra("NEWS_POINTS", news.getPoints());
                            dialogLoading.dimissDialog();
                            startActivity(intent);
                            // finish removes this screen, so back does not return to a question
                            // that was already answered.
                            finish();
                        }
                    } else {
                        dialogLoading.dimissDialog();
                        accept.setEnabled(true);
                        deny.setEnabled(true);
                        Toast.makeText(NewsQuestionActivity.this, "Ocorreu um erro, por favor tente novamente!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<News> call, Throwable t) {
                    dialogLoading.dimissDialog();
                    accept.setEnabled(true);
                    deny.setEnabled(true);
                    Toast.makeText(NewsQuestionActivity.this, "Ocorreu um erro, por favor tente novamente!", Toast.LENGTH_SHORT).show();
                }
            });
        });

        // Same flow as accept, with answer value 0 both locally and in the request.
        deny.setOnClickListener(v -> {
            dialogLoading.startDialogLoading();
            accept.setEnabled(false);
            deny.setEnabled(false);
            newsDAO.answer(news.getId(), 0);
            Api api = ServiceAPI.createService(Api.class);
            api.viewedNews(user.getId(), news.getId(), 0, user.getToken()).enqueue(new Callback<News>() {
                @Override
                public void onResponse(Call<News> call, Response<News> response) {
                    if (response.isSuccessful()) {
                        News resultNews = response.body();

                        if (resultNews.getId() == news.getId()){
                            userDAO.updatePoints(user.getId(), response.body().getUser_points());

                            Intent intent = new Intent(getApplicationContext(), NewsSuccessActivity.class);
                            intent.putExtra("NEWS_POINTS", news.getPoints());
                            dialogLoading.dimissDialog();
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        dialogLoading.dimissDialog();
                        accept.setEnabled(true);
                        deny.setEnabled(true);
                        Toast.makeText(NewsQuestionActivity.this, "Ocorreu um erro, por favor tente novamente!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<News> call, Throwable t) {
                    dialogLoading.dimissDialog();
                    accept.setEnabled(true);
                    deny.setEnabled(true);
                    Toast.makeText(NewsQuestionActivity.this, "Ocorreu um erro, por favor tente novamente!", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
