/*
 * Retrofit interface declaring the server's POST endpoints relative to the base URL of the
 * Retrofit instance that builds it. Form-encoded methods send each @Field as a form pair. viewedAd
 * sends its list as a body through the instance's converter, and logoutUser sends no body at all.
 * Sign-in, register, refresh-token and the three reset calls carry no Authorization header; every
 * other call expects the caller's token, already prefixed with "Bearer ", in authHeader. Each
 * returned Call runs only when enqueued or executed, and only once.
 */
package com.example.ganhenatela;

import com.example.ganhenatela.models.Advertisement;
import com.example.ganhenatela.models.App;
import com.example.ganhenatela.models.History;
import com.example.ganhenatela.models.Login;
import com.example.ganhenatela.models.News;
import com.example.ganhenatela.models.OpinionPoll;
import com.example.ganhenatela.models.OpinionPollsOption;
import com.example.ganhenatela.models.Point;
import com.example.ganhenatela.models.Redeem;
import com.example.ganhenatela.models.ResetPassword;
import com.example.ganhenatela.models.ResponsePoints;
import com.example.ganhenatela.models.Update;
import com.example.ganhenatela.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface Api {
    /**
     * The login dialog passes the app's version name as version alongside the entered email and
     * password.
     */
    @FormUrlEncoded
    @POST("auth/sign-in")
    Call<Login> loginUser(
            @Field("email") String email,
            @Field("password") String password,
            @Field("version") String version
    );

    @FormUrlEncoded
    @POST("register")
    Call<User> regiterUser(
            @Field("name") String name,
            @Field("email") String email,
            @Field("genre") String genre,
            @Field("ddd") String ddd,
            @Field("cellphone") String cellphone,
            @Field("operator") String operator,
            @Field("password") String password,
            @Field("datebirth") String datebirth
    );

    /**
     * Sends the previous token and the user id in the form, with no Authorization header.
     */
    @FormUrlEncoded
    @POST("auth/refresh-token")
    Call<Login> refreshToken(
            @Field("last_token") String last_token,
            @Field("id") int id
    );

    @POST("auth/logout")
    Call<User> logoutUser(
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-news")
    Call<News> getNews(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("viewed-news")
    Call<News> viewedNews(
            @Field("user_id") int user_id,
            @Field("news_id") int news_id,
            @Field("response") int response,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-news-show")
    Call<News> getNewsShow(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-history")
    Call<List<History>> getHistory(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-invited-friends")
    Call<List<User>> getInvitedFriends(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-invitation-code")
    Call<User> getInvitationCode(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("update")
    Call<Update> update(
            @Field("id") int id,
            @Field("viewed-ads") List<Integer> viewed_ads,
            @Field("ads-id") List<Integer> ads_id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("app-installed")
    Call<ResponsePoints> appInstalled(
            @Field("user_id") int userId,
            @Field("install_app_id") int install_app_id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-install-app")
    Call<App> getInstallApp(
            @Field("id") int id,
            @Field("install_app_id") int install_app_id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-install-apps")
    Call<List<App>> getInstallApps(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    /**
     * value goes out as a whole number, and cellphone as a string.
     */
    @FormUrlEncoded
    @POST("set-redeem")
    Call<Redeem> setRedeem(
            @Field("user_id") int user_id,
            @Field("redeem_type_id") int redeem_type_id,
            @Field("value") int value,
            @Field("cellphone") String cellphone,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-redeems")
    Call<List<History>> getHistoryRedeem(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-opinion-polls")
    Call<OpinionPoll> getOpinionPolls(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("get-opinion-polls-options")
    Call<List<OpinionPollsOption>> getOpinionPollsOptions(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("answer-opinion-polls")
    Call<Point> answerOpinionPolls(
            @Field("user_id") int user_id,
            @Field("opinion_poll_id") int opinion_poll_id,
            @Field("answer") int answer,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("update-profile")
    Call<User> updateProfile(
            @Field("id") int id,
            @Field("name") String name,
            @Field("email") String email,
            @Field("genre") String genre,
            @Field("ddd") String ddd,
            @Field("cellphone") String cellphone,
            @Field("operator") String operator,
            @Field("datebirth") String datebirth,
            @Header("Authorization") String authHeader
    );

    @FormUrlEncoded
    @POST("update-uid")
    Call<User> updateUid(
            @Field("id") int id,
            @Field("uid") String uid,
            @Header("Authorization") String authHeader
    );

    /**
     * The server's ads come back as a list of Advertisement objects for the user with this id.
     */
    @FormUrlEncoded
    @POST("get-ads")
    Call<List<Advertisement>> getAds(
            @Field("id") int id,
            @Header("Authorization") String authHeader
    );

    /**
     * Takes the whole pending id list from AdvertisementActivity as the request body rather than
     * form fields. The reply is the updated user, whose id and points the caller stores locally.
     */
    @POST("viewed-ad")
    Call<User> viewedAd(
            @Body List<Integer> viewed_ad,
            @Header("Authorization") String authHeader
    );

    /**
     * Each of the three reset calls sends only its own fields and no Authorization header.
     */
    @FormUrlEncoded
    @POST("auth/reset-code")
    Call<ResetPassword> resetCode(
            @Field("email") String email
    );

    @FormUrlEncoded
    @POST("auth/reset-token")
    Call<ResetPassword> resetToken(
            @Field("code") String code
    );

    @FormUrlEncoded
    @POST("auth/reset-password")
    Call<Login> resetPassword(
            @Field("email") String email,
            @Field("code") String code,
            @Field("password") String password
    );
}
