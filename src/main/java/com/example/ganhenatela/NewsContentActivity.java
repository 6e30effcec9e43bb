/*
 * Shows one news item from the local NewsDAO: the item given by the news_id extra when the
 * operation extra contains "news_show", and otherwise the item from newsDAO.getNews(). A
 * ten-second CountDownTimer fills the progress bar and only then enables the button. The button
 * opens NewsQuestionActivity with the item's id and finishes this screen, first showing an
 * interstitial ad if one has loaded by then.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.ads.AdInterstitial;
import com.example.ganhenatela.ads.AdsManager;
import com.example.ganhenatela.ads.AdsManagerInterstitialListener;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.models.News;
import com.example.ganhenatela.shared.AppUtils;
import com.squareup.picasso.Picasso;

public class NewsContentActivity extends AppCompatActivity {
    ImageView image;
    TextView title;
    TextView content;
    Button button;
    ProgressBar progressBar;
    News news;
    NewsDAO newsDAO;

    private AdInterstitial adInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_content);

        newsDAO = new NewsDAO(this);

        // The defaults stay in place unless the operation extra contains news_show. A missing
        // operation extra makes getString return null, so contains throws a NullPointerException,
        // which is caught and logged.
        String op = null;
        String newsId = "0";
        Bundle oBundle = getIntent().getExtras();
        if (oBundle != null) {
            try {
                if (oBundle.getString("operation").contains("news_show")) {
                    op = oBundle.getString("operation");
                    newsId = oBundle.getString("news_id");
                }
            } catch (NullPointerException e) {
                Log.i("NewsContentActivity", "exception = " + e);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        image = findViewById(R.id.newsImage);
        title = findViewById(R.id.newsTitle);
        content = findViewById(R.id.newsContent);
        button = findViewById(R.id.newsButton);
        progressBar = findViewById(R.id.progressBar);

        // For example, extras {operation: "news_show", news_id: "42"} load item 42 through
        // getById, while no extras or an id of "0" use getNews.
        if (AppUtils.isEmptyGNT(op) || Integer.parseInt(newsId) == 0) {
            news = newsDAO.getNews();
        } else {
            news = newsDAO.getById(Integer.parseInt(newsId));
        }

        button.setEnabled(false);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // onCreate already runs on the main thread; posting defers the image load until after
        // onCreate returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Picasso.get().load(news.getImage_dir()).into(image);
            }
        });

        // If no news item was found or the content fails to parse, the exception is caught and the
        // title and body stay empty instead of closing the screen.
        try {
            title.setText(news.getTitle());
            content.setText( Html.fromHtml(news.getContent()));
        } catch (NullPointerException e){ e.printStackTrace(); }
        catch (IllegalArgumentException e){ e.printStackTrace(); }
        catch (IllegalStateException e){ e.printStackTrace(); }
        catch (Exception e){ e.printStackTrace(); }

        // Percent is the elapsed share of 10000 ms; for example, 7500 ms left gives (10000 - 7500)
        // * 100 / 10000 = 25.
        new CountDownTimer(10000, 100) {
            long total = 10000;
            public void onTick(long millisUntilFinished) {
                long finishedSeconds = total - millisUntilFinished;
                long percent = (finishedSeconds * 100 / (total));
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    progressBar.setProgress((int) percent, true);
                } else {
                    progressBar.setProgress((int) percent);
                }
            }

            // The last tick can fire before the bar reaches 100, so onFinish sets 100 explicitly
            // and then enables the button.
            public void onFinish() {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    progressBar.setProgress(100, true);
                } else {
                    progressBar.setProgress(100);
                }
                button.setEnabled(true);
            }
        }.start();

        button.setOnClickListener(view -> {
            // show() is called before starting NewsQuestionActivity, and when no ad has loaded the
            // screen moves on without it.
            if( adInterstitial != null ) {
                adInterstitial.show();
                Intent intent = new Intent(getApplicationContext(), NewsQuestionActivity.class);
                intent.putExtra("NEWS_ID", news.getId());
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), NewsQuestionActivity.class);
                intent.putExtra("NEWS_ID", news.getId());
                startActivity(intent);
                finish();
            }
        });

        AdsManager adsManager = new AdsManager();
        adsManager.configure(this);
        // adInterstitial is set only when the request fills, and the callback can arrive after the
        // button is enabled; until then it stays null.
        adsManager.loadInterstitial(new AdsManagerInterstitialListener() {
            @Override
            public void onRequestFilled(AdInterstitial adInterstitialHolder){
                adInterstitial = adInterstitialHolder;
            }
        }, "interstitialNews");
    }

}
