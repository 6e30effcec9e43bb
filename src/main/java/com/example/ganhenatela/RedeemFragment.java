/*
 * Shows the user's redemption history in a list. Each time the view is created, the stored user is
 * loaded from UserDAO and getHistory is called, which fetches the history through the Api service
 * and fills a fresh list. The list and adapter are attached only when the server returns at least
 * one entry; errors and failures show a message instead.
 */
package com.example.ganhenatela;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.History;
import com.example.ganhenatela.models.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemFragment extends Fragment {

    /**
     * Attached to a layout manager and adapter only after a non-empty reply arrives.
     */
    private RecyclerView recycler;
    private UserDAO userDAO;
    private User user;
    /**
     * Replaced by a new list on each load, so entries from a previous load are never mixed in.
     */
    private ArrayList<History> items;
    private HistoryAdapter adapter;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public RedeemFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_redeem, container, false);

        recycler = view.findViewById(R.id.rvHistory);

        // The user's id and token from this read authorize the history request; the user must
        // already be stored before this screen is shown.
        userDAO = new UserDAO(getContext());
        user = userDAO.getUser();

        // Runs on every view creation, so returning to this screen triggers a fresh request.
        getHistory();
        return view;
    }

    private void getHistory() {
        // A new list per call, so entries are filled only from this request's reply.
        items = new ArrayList<>();
        Toast.makeText(getContext(), "Carregando!", Toast.LENGTH_SHORT).show();
        Api api = ServiceAPI.createService(Api.class);
        api.getHistoryRedeem(user.getId(), user.getToken()).enqueue(new Callback<List<History>>() {
            @Override
            public void onResponse(Call<List<History>> call, Response<List<History>> response) {
                // A reply that comes after the user left the screen has nothing to show.
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    items.addAll(response.body());
                    // An empty history attaches no adapter, leaving the list blank with no
                    // message.
                    if (items.size() > 0) {
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                                getContext(), LinearLayoutManager.VERTICAL, false
                        );
                        recycler.setLayoutManager(layoutManager);
                        adapter = new HistoryAdapter(getContext(), items);
                        recycler.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(getContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<History>> call, Throwable t) {
                // Same guard as in onResponse: without a context the error toast has nothing to
                // show on.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
