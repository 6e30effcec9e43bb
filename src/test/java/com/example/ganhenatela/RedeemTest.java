/*
 * Drives the four redeem screens with Robolectric after a sign-in. Each redeem taps an option,
 * then confirm, and the redeem helper checks three results: HomeActivity started, the newest local
 * redeems row holds the expected type, cost and cellphone, and the stored balance matches. The
 * cellphone screen's options depend on the operator spinner, so its test selects each operator and
 * waits for the labels before redeeming. Redeems within one test come out of one balance, so each
 * expected balance is the previous one less the cost.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ganhenatela.database.Connection;
import com.example.ganhenatela.database.UserDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

/**
 * Jobs 18 (redeem menu), 19 (phone credit) and 20 (Uber, Spotify, Play Store).
 */
public class RedeemTest extends AppTest {

    @Test
    public void menuOpensTheFourRedeemScreens() throws IOException {
        signInDemo();
        RedeemAwardsActivity menu = Robolectric.buildActivity(RedeemAwardsActivity.class).setup().get();
        menu.findViewById(R.id.buttonCellphone).performClick();
        started(RedeemAwardsCellphone.class);
        menu.findViewById(R.id.buttonUber).performClick();
        started(RedeemAwardsUber.class);
        menu.findViewById(R.id.buttonSpotify).performClick();
        started(RedeemAwardsSpotify.class);
        menu.findViewById(R.id.buttonPlayStore).performClick();
        started(RedeemAwardsPlayStore.class);
    }

    @Test
    public void cellphoneCreditFollowsTheOperatorTable() throws IOException {
        // The balance column implies a start of 600000: less 200000 gives 400000, then 300000,
        // 150000 and 30000, so the rows must run in this order.
        signInDemo();
        // operator position, option labels, option tapped, redeem_type, cost, balance after
        Object[][] table = {
                {0, R.string.option_15, R.string.option_20, R.id.twentyCreditButton, 1, 200000, 400000},
                {1, R.string.option_10, R.string.option_15, R.id.tenCreditButton, 3, 100000, 300000},
                {2, R.string.option_15, R.string.option_20, R.id.tenCreditButton, 4, 150000, 150000},
                {3, R.string.option_12, R.string.option_15, R.id.tenCreditButton, 5, 120000, 30000},
        };
        for (Object[] row : table) {
            // A new screen is built for each row because each confirm moves on to Home; every one
            // opens with "Vivo" selected, whatever the previous row chose.
            RedeemAwardsCellphone screen = Robolectric.buildActivity(RedeemAwardsCellphone.class).setup().get();
            Spinner operator = screen.findViewById(R.id.operatorSpinner);
            assertEquals("Vivo", operator.getSelectedItem());
            operator.setSelection((int) row[0]);
            // The option labels change only after the selection is handled, so the test waits for
            // the first option's label before reading the second.
            until(() -> label(screen, R.id.tenCreditButton).equals(app.getString((int) row[1])));
            assertEquals(app.getString((int) row[2]), label(screen, R.id.twentyCreditButton));
            redeem(screen, (int) row[3], (int) row[4], (int) row[5], "11912345678", (int) row[6]);
        }
    }

    @Test
    public void cellphoneRefusesWithoutOptionOrEnoughPoints() throws IOException {
        // This account's 5000 points, checked at the end, are too few for the 10 option.
        signIn("maria@ganhenatela.example");
        RedeemAwardsCellphone screen = Robolectric.buildActivity(RedeemAwardsCellphone.class).setup().get();
        assertEquals("Claro", ((Spinner) screen.findViewById(R.id.operatorSpinner)).getSelectedItem());
        assertEquals(app.getString(R.string.option_10), label(screen, R.id.tenCreditButton));
        // Confirming with no option chosen is refused before any balance check.
        screen.findViewById(R.id.confirmButton).performClick();
        toasted("Selecione uma opção");
        screen.findViewById(R.id.tenCreditButton).performClick();
        screen.findViewById(R.id.confirmButton).performClick();
        toasted("Você não possui pontos o suficiente");
        assertEquals(5000, (int) storedUser().getPoints());
    }

    @Test
    public void uberSpotifyAndPlayStoreRedeemFixedAmounts() throws IOException {
        signInDemo();
        // From 600000, Uber's 250000 leaves 350000, Spotify's 170000 leaves 180000 and Play
        // Store's 150000 leaves 30000; these screens store an empty cellphone.
        redeem(Robolectric.buildActivity(RedeemAwardsUber.class).setup().get(), R.id.twentyFiveCreditButton, 9, 250000, "", 350000);
        redeem(Robolectric.buildActivity(RedeemAwardsSpotify.class).setup().get(), R.id.seventeenCreditButton, 8, 170000, "", 180000);
        redeem(Robolectric.buildActivity(RedeemAwardsPlayStore.class).setup().get(), R.id.fifteenCreditButton, 6, 150000, "", 30000);

        // With 30000 left, a second 150000 Play Store redeem must be refused.
        Activity playStore = Robolectric.buildActivity(RedeemAwardsPlayStore.class).setup().get();
        playStore.findViewById(R.id.fifteenCreditButton).performClick();
        playStore.findViewById(R.id.confirmButton).performClick();
        toasted("Você não possui pontos o suficiente");
    }

    @Test
    public void playStoreAcceptsABalanceEqualToTheCost() throws IOException {
        int id = signInDemo().getId();
        // The expected balances, 450000 and then 150000, are 600000 less each cost in turn, so the
        // stored balance after a redeem does not follow the value written here; the write only
        // makes the balance equal the cost when the screen checks it.
        new UserDAO(app).updatePoints(id, 150000);
        redeem(Robolectric.buildActivity(RedeemAwardsPlayStore.class).setup().get(), R.id.fifteenCreditButton, 6, 150000, "", 450000);
        new UserDAO(app).updatePoints(id, 300000);
        redeem(Robolectric.buildActivity(RedeemAwardsPlayStore.class).setup().get(), R.id.thirtyCreditButton, 6, 300000, "", 150000);
    }

    private static String label(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the option and confirm, then checks Home, the stored redeem and the stored balance. */
    private void redeem(Activity screen, int option, int type, int value, String cellphone, int balance) {
        screen.findViewById(option).performClick();
        screen.findViewById(R.id.confirmButton).performClick();
        started(HomeActivity.class);
        // The newest row by id is the one this redeem just added.
        try (Cursor c = new Connection(app).getReadableDatabase()
                .rawQuery("SELECT redeem_type_id, value, cellphone FROM redeems ORDER BY id DESC LIMIT 1", null)) {
            c.moveToFirst();
            assertEquals(type, c.getInt(0));
            assertEquals(value, c.getInt(1));
            assertEquals(cellphone, c.getString(2));
        }
        assertEquals(balance, (int) storedUser().getPoints());
    }
}
