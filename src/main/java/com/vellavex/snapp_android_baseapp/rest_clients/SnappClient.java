/*
 * Declares the backend's REST endpoints for Retrofit. Each method maps to one HTTP request, and
 * the client that SnappAdapter builds from this interface returns an unexecuted Call that the
 * services enqueue and handle in callbacks. Many calls identify the caller by app id together with
 * a user id and a device identifier. The favorite endpoints serve FavoriteService and
 * ListingFavoriteService, and the enabled-flag endpoint serves GraphiqService. Query and form
 * values are encoded by Retrofit, and @Body models are serialized by the converter the adapter was
 * built with.
 */
package com.vellavex.snapp_android_baseapp.rest_clients;

import com.vellavex.snapp_android_baseapp.models.AppSession;
import com.vellavex.snapp_android_baseapp.models.AuthToken;
import com.vellavex.snapp_android_baseapp.models.GraphiqEnabled;
import com.vellavex.snapp_android_baseapp.models.ListingsPage;
import com.vellavex.snapp_android_baseapp.models.MlsInfo;
import com.vellavex.snapp_android_baseapp.models.RealEstateListingInfoRequest;
import com.vellavex.snapp_android_baseapp.models.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SnappClient {

    // API v1

    @GET("api/v1/real_estate/search_v3")
    Call<ListingsPage> getListings(@Query("q") String query,
                                   @Query("lat") Double lat,
                                   @Query("lng") Double lng,
                                   @Query("radius") Double radius,
                                   @Query("page") int page,
                                   @Query("per_page") int perPage,
                                   @Query("app_id") int appId,
                                   @Query("device_identifier") String deviceIdentifier,
                                   @Query("user_id") String userId,
                                   @Query("search_type") String searchType,
                                   @Query("sort_by") String sortBy,
                                   @Query("sort_order") String sortOrder);

    /**
     * The MLS code is URL-encoded into the path. A null value makes building the request fail,
     * because path parameters cannot be null.
     */
    @GET("api/v1/real_estate/mls_info/{mls_code}")
    Call<MlsInfo> getMlsInfo(@Path("mls_code") String mlsCode);

    /**
     * The session model is sent as the request body, and the reply is parsed back into an
     * AppSession for the caller.
     */
    @POST("api/v1/app_sessions")
    Call<AppSession> createSession(@Body AppSession appSession);

    @FormUrlEncoded
    @POST("api/v1/app_view_visits")
    Call<ResponseBody> createAppViewVisit(@Field("app_id") int appId,
                                          @Field("user_id") String userId,
                                          @Field("device_identifier") String deviceId,
                                          @Field("name") String name,
                                          @Field("app_view_id") String appViewId,
                                          @Field("real_estate_listing_id") int realEstateListingId);

    /**
     * The reply stays a raw ResponseBody, with no model to parse into.
     */
    @FormUrlEncoded
    @POST("api/v1/app_selected_agents")
    Call<ResponseBody> createSelectedAgent(@Field("app_id") int appId,
                                           @Field("user_id") String userId,
                                           @Field("device_identifier") String deviceId,
                                           @Field("agent_email") String agentEmail);

    /**
     * Unlike the form posts around it, this sends a whole request model as the body through the
     * converter.
     */
    @POST("api/v1/real_estate_listing_info_request")
    Call<ResponseBody> createInfoRequest(@Body RealEstateListingInfoRequest realEstateListingInfoRequest);

    /**
     * The leading slash resolves this path from the host root rather than under the base URL's
     * path, unlike the relative paths used elsewhere. The user token goes in the User-Auth-Token
     * header, which Retrofit skips when the value is null.
     */
    @FormUrlEncoded
    @POST("/api/v1/push_notification_clicks")
    Call<ResponseBody> createPushNotificationClick(@Header("User-Auth-Token") String userAuthToken,
                                                   @Field("push_notification_id") String pushNotificationId,
                                                   @Field("one_signal_notification_uuid") String oneSignalNotificationUuid,
                                                   @Field("device_identifier") String deviceIdentifier,
                                                   @Field("user_id") String userId);

    /**
     * Each element of tags is sent as its own repeated tags[] field, so two tags produce two
     * pairs. The int user id goes out under the field name alias. The leading slash resolves the
     * path from the host root, as in the click endpoint.
     */
    @FormUrlEncoded
    @POST("/api/v1/push_notification_devices")
    Call<ResponseBody> createPushNotificationDevice(@Header("User-Auth-Token") String userAuthToken,
                                                    @Field("token") String token,
                                                    @Field("device_platform") String devicePlatform,
                                                    @Field("timezone") String timezone,
                                                    @Field("language") String language,
                                                    @Field("locale") String locale,
                                                    @Field("tags[]") String[] tags,
                                                    @Field("alias") int userId,
                                                    @Field("device_identifier") String deviceIdentifier,
                                                    @Field("one_signal_app_uuid") String oneSignalAppUuid,
                                                    @Field("one_signal_user_uuid") String oneSignalUserUuid);

    /**
     * Page number and page size pass straight through. ListingFavoriteService starts at page 1 and
     * asks for 20 per page.
     */
    @GET("api/v1/real_estate/favorite_listings")
    Call<ListingsPage> getFavoriteListings(@Query("app_id") int appId,
                                           @Query("page") int page,
                                           @Query("per_page") int perPage);

    /**
     * The body is parsed as a bare array of listing ids, which FavoriteService stores as its local
     * favorite cache.
     */
    @GET("api/v1/real_estate/favorite_listings/ids")
    Call<int[]> getFavoriteIds(@Query("app_id") int appId);

    /**
     * FavoriteService adds the listing id to its cached set only after this returns a successful
     * response.
     */
    @FormUrlEncoded
    @POST("api/v1/real_estate/favorite_listings")
    Call<ResponseBody> createFavorite(@Field("listing_id") int listingId,
                                      @Field("app_id") int appId,
                                      @Field("device_identifier") String deviceId,
                                      @Field("user_id") String userId);

    /**
     * DELETE carries no form body, so the caller's identity travels as query parameters, and the
     * listing id sits in the path.
     */
    @DELETE("api/v1/real_estate/favorite_listings/{real_estate_listing_id}")
    Call<ResponseBody> deleteFavorite(@Path("real_estate_listing_id") int listingId,
                                      @Query("app_id") int appId,
                                      @Query("device_identifier") String deviceId,
                                      @Query("user_id") String userId);

    /**
     * One sign-up endpoint takes both email/password and Facebook credentials. Null String fields
     * are omitted from the form, so a caller fills only the set it uses.
     */
    @FormUrlEncoded
    @POST("api/v1/real_estate/users")
    Call<User> createUser(@Field("email") String email,
                          @Field("password") String password,
                          @Field("first_name") String firstName,
                          @Field("last_name") String lastName,
                          @Field("facebook_id") String facebookId,
                          @Field("facebook_token") String facebookToken,
                          @Field("app_id") int appId,
                          @Field("device_token") String deviceToken,
                          @Field("device_identifier") String deviceIdentifier,
                          @Field("selected_agent_email") String selectedAgentEmail);

    /**
     * Exchanges email and password for an AuthToken, sending the device token, device identifier
     * and selected agent email with the login.
     */
    @FormUrlEncoded
    @POST("api/v1/auth_tokens")
    Call<AuthToken> getAuthToken(@Field("email") String email,
                                 @Field("password") String password,
                                 @Field("app_id") int appId,
                                 @Field("device_token") String deviceToken,
                                 @Field("device_identifier") String deviceIdentifier,
                                 @Field("selected_agent_email") String selectedAgentEmail);

    /**
     * Facebook sign-in returns a User directly rather than an AuthToken, unlike the password
     * login.
     */
    @FormUrlEncoded
    @POST("api/v1/real_estate/users/facebook_login")
    Call<User> signInWithFacebook(@Field("facebook_token") String facebookToken,
                                  @Field("app_id") int appId,
                                  @Field("device_token") String deviceToken,
                                  @Field("device_identifier") String deviceIdentifier,
                                  @Field("selected_agent_email") String selectedAgentEmail);

    /**
     * GraphiqService calls this and treats any unsuccessful response as disabled.
     */
    @GET("api/v1/apps/{app_id}/graphiq_enabled")
    Call<GraphiqEnabled> getGraphiqEnabled(@Path("app_id") int appId,
                                           @Query("user_id") String userId,
                                           @Query("device_identifier") String deviceId);

}
