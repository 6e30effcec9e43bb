/*
 * Covers two screens. The invited-friends screen loads the user's invitees from the server, masks
 * their email and cellphone and filters them by the typed text. The friends screen shows a fixed
 * list. One test builds ListInvitedAdapter directly to check the email mask for a one-letter local
 * part with no server call.
 */
package com.example.ganhenatela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ganhenatela.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 11 (invited friends) and 12 (friends).
 */
public class FriendsTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void invitedFriendsAreListedMaskedAndFilteredByName() throws Exception {
        signInDemo();
        InvitedFriendsActivity activity = Robolectric.buildActivity(InvitedFriendsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The adapter is set only when the server replies, so the wait checks both that it exists
        // and that it holds the two seeded invitees.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.withoutFriends).getVisibility());
        ListAdapter adapter = list.getAdapter();
        View maria = adapter.getView(0, null, list);
        assertEquals("Maria Convidada", text(maria, R.id.name));
        // These expectations fix the masks: eight asterisks follow the leading letters of the
        // email, and the cellphone keeps its DDD, its first two digits and its last three.
        assertEquals("ma********@ganhenatela.example", text(maria, R.id.email));
        assertEquals("21 98***-*321", text(maria, R.id.cellphone));
        // The label depends on the row: the first invitee shows points earned, the second points
        // still to earn.
        assertEquals("Pontos\nganhos", text(maria, R.id.pointsText));
        assertEquals("Falta\nganhar", text(adapter.getView(1, null, list), R.id.pointsText));

        ((EditText) activity.findViewById(R.id.filter)).setText("joão");
        until(() -> adapter.getCount() == 1);
        assertEquals("João Convidado", text(adapter.getView(0, null, list), R.id.name));
    }

    @Test
    public void aOneLetterEmailKeepsItsLetterBeforeTheMask() {
        User user = new User();
        user.setEmail("l@ganhenatela.example");
        user.setDdd("21");
        user.setCellphone("987654321");
        View row = new ListInvitedAdapter(app, new ArrayList<>(List.of(user))).getView(0, null, new ListView(app));
        assertEquals("l********@ganhenatela.example", text(row, R.id.email));
    }

    @Test
    public void aUserWithoutInviteesSeesTheNoFriendsText() throws Exception {
        // This seeded user has no invitees, so the empty text must show while the list and the
        // filter are hidden.
        signIn("maria@ganhenatela.example");
        InvitedFriendsActivity activity = Robolectric.buildActivity(InvitedFriendsActivity.class).setup().get();
        until(() -> activity.findViewById(R.id.withoutFriends).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.filter).getVisibility());
    }

    @Test
    public void friendsListsItsFixedNamesAndBackFinishes() {
        // No sign-in is needed here: the six names are fixed, and "Ana Exemplo" is first.
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.friendsListView);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Ana Exemplo", list.getAdapter().getItem(0));
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
