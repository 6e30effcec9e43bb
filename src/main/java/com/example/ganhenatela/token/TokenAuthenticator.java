package com.example.ganhenatela.token;

import com.example.ganhenatela.Api;
import com.example.ganhenatela.GanheNaTela;
import com.example.ganhenatela.ServiceAPI;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.Login;
import com.example.ganhenatela.models.User;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

/**
 * OkHttp calls this when a response comes back 401, so the request can be retried with a refreshed
 * token.
 */
public class TokenAuthenticator implements Authenticator {

    /**
     * Returns null, so OkHttp gives up with the 401, when the refresh gives no usable token.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {

        UserDAO userDAO = new UserDAO(GanheNaTela.getContext());
        User user = userDAO.getUser();

        String refreshedToken = getUpdatedToken(user.getToken(), userDAO, user.getId());
        if (refreshedToken == null) {
            return null;
        }

        // add header and send new request

        return response.request().newBuilder()
                .header("Authorization", refreshedToken).build();
    }

    /**
     * The refresh call is synchronous and runs on OkHttp's calling thread. On any exception, or a
     * reply without a non-empty token, null is returned.
     */
    private String getUpdatedToken(String token, UserDAO userDAO, int id) {

        Api api = ServiceAPI.createService(Api.class);

        Call<Login> call = api.refreshToken(token, id);

        try {
            retrofit2.Response<Login> response = call.execute();

            Login newToken = response.body();

            // The stored token is updated only when the refresh returns a non-empty one.
            if (newToken != null && newToken.getAccessToken() != null && !newToken.getAccessToken().equals("")) {
                userDAO.updateToken(id, "Bearer " + response.body().getAccessToken());
                return "Bearer " + newToken.getAccessToken();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
