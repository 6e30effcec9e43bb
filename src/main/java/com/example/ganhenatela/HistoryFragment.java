/*
 * Loads the logged-in user's points history from the server and shows it as a vertical list.
 * onCreateView inflates the layout, reads the stored user through UserDAO and starts the request.
 * The Retrofit callback fills the items list, and only then attaches a layout manager and a
 * HistoryAdapter to the RecyclerView. A toast signals loading, and errors show another toast.
 */
package com.example.ganhenatela;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class HistoryFragment extends Fragment {

    private RecyclerView recycler;
    private HistoryAdapter adapter;
    private ArrayList<History> items;

    private UserDAO userDAO;
    private User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        recycler = view.findViewById(R.id.rvHistory);

        userDAO = new UserDAO(getContext());
        user = userDAO.getUser();

        getHistory();

        return view;
    }

    private void getHistory(){
        // A new list on each load, so a repeated request starts empty instead of adding to earlier
        // results.
        items = new ArrayList<>();
        Toast.makeText(getContext(), "Carregando!", Toast.LENGTH_SHORT).show();

        final Api service = ServiceAPI.createService(Api.class);
        // The call is asynchronous: onCreateView returns the empty view before any data arrives,
        // and the list is filled later in the callback.
        service.getHistory(user.getId(), user.getToken()).enqueue(new Callback<List<History>>() {
            @Override
            public void onResponse(@NonNull Call<List<History>> call, @NonNull Response<List<History>> response) {
                // A reply that comes after the user left the screen has nothing to show.
                if (getContext() == null) return;
                if(response.isSuccessful()){
                    items.addAll(response.body());

                    // For an empty history nothing is attached, so the RecyclerView keeps no
                    // adapter and shows no rows.
                    if(items.size() > 0) {
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                        recycler.setLayoutManager(layoutManager);

                        // The adapter gets this same list instance, so later changes to items
                        // reach it without copying.
                        adapter = new HistoryAdapter(getContext(), items);
                        recycler.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(getContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<History>> call, @NonNull Throwable t) {
                // Same check as in onResponse, since a failure can also arrive after the fragment
                // is detached.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
