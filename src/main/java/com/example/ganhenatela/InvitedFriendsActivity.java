/*
 * Lists the friends the stored user has invited, fetched from the server, and lets the user narrow
 * the list by typing in a filter box. The loading dialog opens before the request and is dismissed
 * in every callback path. On success the list goes into a ListInvitedAdapter, and only then is the
 * filter box wired to that adapter's filter. An error response or a failure shows a toast but
 * leaves the screen open, and the back button closes it.
 */
package com.example.ganhenatela;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvitedFriendsActivity extends AppCompatActivity {
    ImageButton backButton;
    ListView listView;
    EditText filter;
    TextView withoutFriends;

    /**
     * Filled once from the response body and handed to the adapter, which keeps it as its backing
     * list.
     */
    ArrayList<User> userArrayList;
    UserDAO userDAO;
    User user;
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_friends);

        dialogLoading = new DialogLoading(this);
        dialogLoading.startDialogLoading();

        userArrayList = new ArrayList<>();

        userDAO = new UserDAO(getApplicationContext());
        user = userDAO.getUser();

        listView = findViewById(R.id.listView);
        // Turns on the ListView's own text filtering; the filtering that is actually run is the
        // adapter's filter, called from the text watcher.
        listView.setTextFilterEnabled(true);

        backButton = findViewById(R.id.backButton);
        filter = findViewById(R.id.filter);
        withoutFriends = findViewById(R.id.withoutFriends);

        Api api = ServiceAPI.createService(Api.class);
        Call<List<User>> call = api.getInvitedFriends(user.getId(), user.getToken());
        call.enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                if (response.isSuccessful()) {
                    // A successful response is taken to carry a body; its users become the
                    // adapter's data.
                    userArrayList.addAll(response.body());

                    final ListInvitedAdapter listInvitedAdapter = new ListInvitedAdapter(InvitedFriendsActivity.this, userArrayList);

                    listView.setAdapter(listInvitedAdapter);

                    dialogLoading.dimissDialog();

                    // With no invited friends, the list and the filter box are both hidden and
                    // only the message is shown. Otherwise the message is hidden and the list
                    // keeps its layout visibility.
                    if (userArrayList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        withoutFriends.setVisibility(View.VISIBLE);
                        filter.setVisibility(View.GONE);
                    } else {
                        withoutFriends.setVisibility(View.GONE);
                    }

                    // Registered only after a successful load, because it needs the adapter
                    // created above. A failed load leaves typing in the box with no effect.
                    filter.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Each keystroke runs the adapter's filter with the whole current
                            // text, not just the changed characters.
                            listInvitedAdapter.getFilter().filter(charSequence.toString());
                            listInvitedAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {}
                    });
                } else {
                    dialogLoading.dimissDialog();
                    Toast.makeText(InvitedFriendsActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                dialogLoading.dimissDialog();
                Toast.makeText(InvitedFriendsActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
