/*
 * Retrofit interface that posts a Login body to auth/sign-in and returns the User reply.
 */
package com.example.ganhenatela.services;

import com.example.ganhenatela.models.Login;
import com.example.ganhenatela.models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserClient {
    @POST("auth/sign-in")
    Call<User> login(@Body Login login);
}
