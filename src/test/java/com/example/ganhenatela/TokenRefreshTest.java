/*
 * Lets a signed-in token expire, then opens the invited-friends screen, whose list fills only if
 * the app refreshed the token and retried.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 25: an expired token is refreshed and the call retried.
 */
public class TokenRefreshTest extends AppTest {

    @Override
    protected long tokenMillis() {
        // Token life in milliseconds; the wait below runs 1600 ms past the sign-in, beyond it.
        return 1500;
    }

    @Test
    public void anExpiredTokenIsRefreshedStoredAndTheCallRetried() throws Exception {
        String old = signInDemo().getToken();
        long expired = System.currentTimeMillis() + 1600;
        until(() -> System.currentTimeMillis() > expired);

        InvitedFriendsActivity activity = Robolectric.buildActivity(InvitedFriendsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String token = storedUser().getToken();
        // The stored token changed, so the refreshed one replaced the old.
        assertNotEquals(old, token);
        assertTrue(token, token.startsWith("Bearer "));
    }
}
