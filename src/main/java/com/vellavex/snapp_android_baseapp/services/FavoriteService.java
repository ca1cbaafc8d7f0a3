/*
 * Keeps the user's favorite listings in step between the backend and a local cache. favorite and
 * unfavorite send the change through SnappClient, and only after a successful response do they add
 * or remove the listing id in a string set that AppConfig stores under one key. cacheFavoriteIds
 * replaces the whole set with the server's id list, and isFavorite answers from the cache without
 * a network call. Each network method forwards the response or failure to the caller's callback
 * after any cache update, so that callback already sees the new state.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteService {

    /**
     * Key of the stored set. Ids are kept as decimal strings because AppConfig stores string sets.
     */
    private static String favoriteIds = "favoriteIds";
    /**
     * Created eagerly when the class loads and shared by every caller of getInstance.
     */
    private static FavoriteService ourInstance = new FavoriteService();

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public static FavoriteService getInstance() {
        return ourInstance;
    }

    public void favorite(int realEstateListingId, Callback<ResponseBody> cb) {
        // Identity values are read from AppConfig and UserService on each call rather than held in
        // this class.
        int appId = AppConfig.getInstance().getAppId();
        String userId = UserService.getInstance().getUserId();
        String deviceId = AppConfig.getInstance().getDeviceId();

        Call<ResponseBody> call = apiService.createFavorite(realEstateListingId, appId, deviceId, userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The cache changes only on a 2xx response. An error response leaves it as it was,
                // and the caller still receives the response.
                if (response.isSuccessful())
                    saveFavoriteId(realEstateListingId);
                cb.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }

    public void unfavorite(int realEstateListingId, Callback<ResponseBody> cb) {
        int appId = AppConfig.getInstance().getAppId();
        String userId = UserService.getInstance().getUserId();
        String deviceId = AppConfig.getInstance().getDeviceId();

        Call<ResponseBody> call = apiService.deleteFavorite(realEstateListingId, appId, deviceId, userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Mirrors favorite: the id leaves the cache only after the server confirms the
                // delete.
                if (response.isSuccessful())
                    deleteFavoriteId(realEstateListingId);
                cb.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }

    public void cacheFavoriteIds(Callback<int[]> cb) {
        int appId = AppConfig.getInstance().getAppId();

        Call<int[]> call = apiService.getFavoriteIds(appId);
        call.enqueue(new Callback<int[]>() {
            @Override
            public void onResponse(Call<int[]> call, Response<int[]> response) {
                // On success the server's list overwrites the cached set entirely, so ids that are
                // cached locally but absent from the server's list disappear.
                if (response.isSuccessful()) {
                    int[] ids = response.body();
                    saveFavoriteIds(ids);
                }
                cb.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<int[]> call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }

    public HashSet<Integer> getCachedFavoriteIds() {
        // The stored set is read and converted anew on every call; for example, a stored
        // {"12","40"} yields {12, 40}.
        HashSet<String> storedSet = AppConfig.getInstance().getUserSet(favoriteIds);
        HashSet<Integer> ids = new HashSet<>();
        for (String id : storedSet) {
            ids.add(Integer.valueOf(id));
        }

        return ids;
    }

    private void saveFavoriteIds(int[] ids) {
        HashSet<String> idSet = new HashSet<>();
        for (int id : ids) {
            idSet.add(String.valueOf(id));
        }
        AppConfig.getInstance().setUserSet(favoriteIds, idSet);
    }

    private void saveFavoriteId(int realEstateListingId) {
        String newId = String.valueOf(realEstateListingId);
        HashSet<String> idSet = AppConfig.getInstance().getUserSet(favoriteIds);
        // Skips the write when the id is already present, so repeated favorites leave the stored
        // set unchanged.
        if (!idSet.contains(newId)) {
            idSet.add(newId);
            AppConfig.getInstance().setUserSet(favoriteIds, idSet);
        }
    }

    private void deleteFavoriteId(int realEstateListingId) {
        String deleteId = String.valueOf(realEstateListingId);
        HashSet<String> idSet = AppConfig.getInstance().getUserSet(favoriteIds);
        // Writes back only when an id was actually removed.
        if (idSet.contains(deleteId)) {
            idSet.remove(deleteId);
            AppConfig.getInstance().setUserSet(favoriteIds, idSet);
        }
    }

    public boolean isFavorite(int realEstateListingId) {
        // The int is boxed to Integer to match the set's elements. With a cache of {12, 40},
        // isFavorite(40) is true and isFavorite(7) is false.
        return getCachedFavoriteIds().contains(realEstateListingId);
    }

}
