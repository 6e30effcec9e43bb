/*
 * Confirms that a news answer earned points and shows the user's current total. The NEWS_POINTS
 * extra fills the description, while the total comes from the user record in the local database,
 * which NewsQuestionActivity updates before opening this screen. The button returns to
 * HomeActivity in a fresh task.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.NewsDAO;
import com.example.ganhenatela.database.RedeemDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;

public class NewsSuccessActivity extends AppCompatActivity {
    Button access;
    TextView description, points;
    UserDAO userDAO;
    AdvertisementDAO advertisementDAO;
    RedeemDAO redeemDAO;
    NewsDAO newsDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_success);

        description = findViewById(R.id.description);
        points = findViewById(R.id.points);
        access = findViewById(R.id.accessButton);

        //DB
        userDAO = new UserDAO(this);
        User user = userDAO.getUser();

        //DB
        advertisementDAO = new AdvertisementDAO(this);
        redeemDAO = new RedeemDAO(this);
        newsDAO = new NewsDAO(this);

        // getInt yields 0 if the extra is missing.
        int points_earned = getIntent().getExtras().getInt("NEWS_POINTS");

        SpannableString ss = new SpannableString(getString(R.string.news_success_description, points_earned));
        // Characters from index 12 to the end of the formatted text take the gray_font color and
        // the first twelve keep the view's own color; setSpan throws if the text is shorter than
        // 12 characters.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_font)), 12, getString(R.string.news_success_description, points_earned).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setText(ss);

        points.setText(Integer.toString(user.getPoints()));

        access.setOnClickListener(v -> {
            Intent i = new Intent(this, HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK starts HomeActivity as the only activity of a new
            // task, so back cannot reach this screen or earlier ones.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        });
    }
}
