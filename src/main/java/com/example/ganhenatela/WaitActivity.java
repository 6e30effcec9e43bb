/*
 * Routes an incoming launch either to a news item or to the home screen. When the extras carry an
 * operation and a news_id already stored in NewsDAO, NewsContentActivity opens at once; otherwise
 * checkNews fetches the item, stores it and then opens it. Missing extras, exceptions and failed
 * requests lead to HomeActivity, and each path finishes this activity.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.News;
import com.example.ganhenatela.models.User;
import com.example.ganhenatela.shared.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WaitActivity extends AppCompatActivity {

    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        dialogLoading = new DialogLoading(this);
        // The stored user supplies the token when a fetch is needed; with no user the
        // NullPointerException is caught below and the app goes home.
        User user = new UserDAO(getApplicationContext()).getUser();
        NewsDAO newsDAO = new NewsDAO(this);
        Bundle bundle = getIntent().getExtras();
        dialogLoading.startDialogLoading();
        try {
            // Only whether operation is present and not empty is checked; its value is not
            // compared.
            if (bundle == null || AppUtils.isEmptyGNT(bundle.getString("operation"))) {
                redirectHome();
            } else {
                String news_id = bundle.getString("news_id");
                // A missing or non-numeric news_id makes parseInt throw NumberFormatException, a
                // subclass of IllegalArgumentException, which is caught below and goes home.
                if (!newsDAO.contain(Integer.parseInt(news_id))) {
                    checkNews(news_id, user.getToken());
                } else {
                    newsShow(news_id);
                }
            }
        } catch (NullPointerException e) {
            Log.i("NewsContentActivity", "exception = " + e);
            redirectHome();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            redirectHome();
        } catch (Exception e) {
            e.printStackTrace();
            redirectHome();
        }
        // The dialog is dismissed as soon as onCreate returns, even while the request from
        // checkNews is still pending.
        dialogLoading.dimissDialog();
    }

    /**
     * Parses news_id again and uses its own NewsDAO, because the one in onCreate is local there.
     */
    public void checkNews(String news_id, String token) {
        NewsDAO newsDAO = new NewsDAO(this);
        ServiceAPI.createService(Api.class).getNewsShow(Integer.parseInt(news_id), token).enqueue(new Callback<News>() {
            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                // On success the news is stored when it was not stored yet, before
                // NewsContentActivity opens it.
                if (response.isSuccessful()) {
                    if (!newsDAO.contain(response.body().getId())) {
                        newsDAO.insert(response.body());
                    }
                    newsShow(news_id);
                } else {
                    Log.i("checkNews", "Request Error :: " + response.errorBody());
                    redirectHome();
                }
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                redirectHome();
            }
        });
    }

    private void newsShow(String news_id) {
        Log.i("newsShow", "newsShow = " + news_id);
        dialogLoading.dimissDialog();
        Intent intent = new Intent(this, NewsContentActivity.class);
        // The activity is launched with FLAG_ACTIVITY_NEW_TASK, and the id is passed on as a
        // string with the news_show operation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("news_id", news_id);
        intent.putExtra("operation", "news_show");
        startActivity(intent);
        // Finishing removes this screen, so Back from the news does not return to it.
        finish();
        Log.i("newsShow", "startActivity = " + news_id);
    }

    private void redirectHome() {
        dialogLoading.dimissDialog();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task, so HomeActivity becomes its
        // only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
