/*
 * Pages through the user's favorite listings, 20 at a time. Each instance keeps its own page
 * counter, total page count and in-flight flag. getListings fetches the current page, page moves
 * to the next page first, and a failed request steps the counter back. Results reach callers
 * through SearchCallback as a listing list or an error body, not through Retrofit's Callback.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.ListingsPage;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListingFavoriteService {

    /**
     * Guards against overlapping requests: a getListings call made while one is in flight is
     * dropped, and its callback never runs.
     */
    private boolean executingRequest = false;
    private int currentPage = 1;
    private int totalPages = 0;
    private static final int PER_PAGE = 20;

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public static interface SearchCallback {
        public void onResponse(ArrayList<Listing> listings, ResponseBody errorBody);

        public void onFailure(Throwable t);
    }

    public int pagesLeft() {
        // Before any response totalPages is 0, so this returns -1. After page 1 of 3 it returns 2.
        return totalPages - currentPage;
    }

    public void getListings(final SearchCallback cb) {
        Callback<ListingsPage> requestCallback = new Callback<ListingsPage>() {
            @Override
            public void onResponse(Call<ListingsPage> call, Response<ListingsPage> response) {
                if(response.isSuccessful()) {
                    ListingsPage page = response.body();
                    // The flag is cleared before the callback runs, so the callback may request
                    // the next page right away.
                    totalPages = page.getTotalPages();
                    executingRequest = false;
                    cb.onResponse(page.getListings(), null);
                } else {
                    executingRequest = false;
                    // A page that failed is asked for again by the next page().
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    cb.onResponse(null, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                executingRequest = false;
                // Same rollback as for an error response, and the counter never drops below 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                cb.onFailure(t);
            }
        };

        if (!executingRequest) {
            executingRequest = true;
            int appId = AppConfig.getInstance().getAppId();
            Call<ListingsPage> call = apiService.getFavoriteListings(appId, currentPage, PER_PAGE);
            call.enqueue(requestCallback);
        }
    }

    public void page(SearchCallback cb) {
        // The page advances only when getListings will send the request, not when it skips it
        // because another one is in flight.
        if (!executingRequest) {
            currentPage++;
        }
        getListings(cb);
    }
}
