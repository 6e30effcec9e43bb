package com.example.ganhenatela;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class FriendsActivity extends AppCompatActivity {

    ListView friendsListView;
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        // Obtém as referências dos elementos do layout
        friendsListView = findViewById(R.id.friendsListView);
        backButton = findViewById(R.id.backButton);

        // Lista de usuários
        String[] users = new String[] { "Ana Exemplo", "Beatriz Exemplo", "Carla Exemplo", "Daniel Exemplo", "Eduardo Exemplo", "Fabiana Exemplo" };

        // Cria o ArrayAdapter para apresentar a lista de usuários
        ArrayAdapter<String> friendsListViewADAPTER = new ArrayAdapter<String>(
            this, android.R.layout.simple_list_item_1, users
        );

        friendsListView.setAdapter(friendsListViewADAPTER);

        // Envento para voltar para a Activity anterior
        backButton.setOnClickListener(v -> finish());
    }
}
