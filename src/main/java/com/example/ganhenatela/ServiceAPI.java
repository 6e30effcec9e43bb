package com.example.ganhenatela;

import com.example.ganhenatela.token.TokenAuthenticator;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceAPI {
    /**
     * The system property api.base.url points the app at another server, such as the replacement
     * in stubs/api-server.
     */
    public static final String API_BASE_URL = System.getProperty("api.base.url", "https://api.service.example/api/");
    /**
     * Builds a new OkHttp client and Retrofit instance on every call. Nothing is shared between
     * services created here.
     */
    public static <S> S createService(final Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, including reset form fields.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // OkHttp calls the authenticator on 401 responses. Besides logging, only the read timeout
        // is changed.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().authenticator(new TokenAuthenticator())
                .addInterceptor(logging)
                .readTimeout(15, TimeUnit.SECONDS);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(new Gson()));

        Retrofit retrofit = builder
                .client(httpClient.build())
                .build();
        return retrofit.create(serviceClass);
    }

}
