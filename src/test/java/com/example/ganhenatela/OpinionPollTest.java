/*
 * Answers two opinion polls served by the test API server. The first poll shows a banner, turns
 * down a confirm made with nothing selected, and credits 200 points with an interstitial once
 * answered. The second poll, opened after the first is answered, has its own options and no
 * banner.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

/**
 * Job 17: opinion poll.
 */
public class OpinionPollTest extends AppTest {

    @Test
    public void answerPollCreditsPointsAndGoesHome() throws IOException {
        signInDemo();
        OpinionPollActivity poll = Robolectric.buildActivity(OpinionPollActivity.class).setup().get();
        RadioGroup answers = poll.findViewById(R.id.radioGroupAnswers);
        // Answers load after setup. The radio buttons carry fixed ids, 11 and 13 for the first and
        // last, so an answer can be clicked by id below.
        until(() -> answers.getChildCount() == 3);
        assertEquals(11, answers.getChildAt(0).getId());
        assertEquals(13, answers.getChildAt(2).getId());
        until(() -> ((ViewGroup) poll.findViewById(R.id.bannerContainer)).getChildCount() == 1);

        // Confirming before choosing only toasts and opens nothing.
        poll.findViewById(R.id.confirmButton).performClick();
        toasted("Selecione uma opção!");

        ((RadioButton) poll.findViewById(12)).performClick();
        poll.findViewById(R.id.confirmButton).performClick();
        Intent success = started(OpinionPollSuccessActivity.class);
        assertEquals(200, success.getIntExtra("POINTS_EARNED", 0));
        // 200 points on top of the 600000 the demo user starts with gives 600200, the figure the
        // success screen also shows.
        assertEquals(600200, (int) storedUser().getPoints());
        assertTrue(ShadowLog.getLogsForTag("AdColony").stream()
                .anyMatch(l -> l.msg.equals("interstitial of zone YOUR_ZONE_ID_INTERSTITIAL_OPINION_POOL shown")));
        OpinionPollSuccessActivity done = Robolectric.buildActivity(OpinionPollSuccessActivity.class, success).setup().get();
        assertEquals("600200", ((TextView) done.findViewById(R.id.points)).getText().toString());
        done.findViewById(R.id.accessButton).performClick();
        started(HomeActivity.class);

        // Poll 2 has google_ad 0: its options, and no banner.
        OpinionPollActivity next = Robolectric.buildActivity(OpinionPollActivity.class).setup().get();
        RadioGroup nextAnswers = next.findViewById(R.id.radioGroupAnswers);
        until(() -> nextAnswers.getChildCount() == 3);
        assertEquals(21, nextAnswers.getChildAt(0).getId());
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.bannerContainer)).getChildCount());
    }
}
