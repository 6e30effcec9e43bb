/*
 * Confirms that a poll answer earned points, showing the POINTS_EARNED extra in the description
 * and the user's total from the local database, which OpinionPollActivity updates before opening
 * this screen. It reuses the news success text resource, and the button returns to HomeActivity as
 * the only activity of a new task.
 */
package com.example.ganhenatela;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;

public class OpinionPollSuccessActivity extends AppCompatActivity {
    Button access;
    TextView description, points;
    UserDAO userDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_poll_success);

        description = findViewById(R.id.description);
        points = findViewById(R.id.points);
        access = findViewById(R.id.accessButton);

        //DB
        userDAO = new UserDAO(this);
        User user = userDAO.getUser();

        // getInt yields 0 when the extra is missing.
        int points_earned = getIntent().getExtras().getInt("POINTS_EARNED");

        Log.i("pts_win", points_earned+"");

        SpannableString ss = new SpannableString(getString(R.string.news_success_description, points_earned));
        // Same span rule as the news success screen: text from index 12 to the end of the
        // formatted string is colored gray_font.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_font)), 12, getString(R.string.news_success_description, points_earned).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setText(ss);

        points.setText(Integer.toString(user.getPoints()));

        access.setOnClickListener(v -> {
            Intent i = new Intent(this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        });
    }
}
