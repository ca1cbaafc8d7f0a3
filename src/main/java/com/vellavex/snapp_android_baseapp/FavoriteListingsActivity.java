/*
 * Lists the signed-in user's favourite listings. A user who is not signed in is sent to
 * UserAuthActivity first, and the screen closes if that does not return RESULT_OK. The first page
 * comes from ListingFavoriteService.getListings behind a progress dialog; more pages load when the
 * list is scrolled to its end. The loadingMore flag allows only one load at a time. Favouriting
 * and unfavouriting require sign-in: an unsigned user is routed through auth with the row position
 * in the intent, and onActivityResult replays the action for that row.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.ListingFavoriteService;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FavoriteListingsActivity extends BaseFragmentActivity implements SearchListingsAdapter.Favorable {
    /**
     * Request codes let onActivityResult tell which started screen is returning.
     */
    private static final int FAVORITE_REQUEST = 1;
    private static final int UNFAVORITE_REQUEST = 2;
    private static final int USER_AUTH_REQUEST = 3;
    private static final int DETAILS_REQUEST = 4;
    /**
     * Carries the row index through the auth and details screens so their result can act on the
     * same row.
     */
    private static final String positionIntentKey = "rowPosition";
    /**
     * Passed to the adapter and cancelled as a group in onStop.
     */
    private static final String picassoTag = "listingsSearchImages";

    private ListingFavoriteService service;
    private SearchListingsAdapter dataAdapter;
    private ListView listView;
    /**
     * Guards both the first load and paging, so repeated scroll events cannot start overlapping
     * requests.
     */
    private boolean loadingMore = false;
    private ProgressDialog progress;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColoredTitle("Favorites");

        this.setContentView(R.layout.activity_favorite_listings_view);

        this.service = new ListingFavoriteService();

        this.progress = new ProgressDialog(this, AlertDialog.THEME_TRADITIONAL);
        progress.setMessage("Loading...");

        this.listView = (ListView)this.findViewById(R.id.listView);
        this.dataAdapter = new SearchListingsAdapter(this, this, picassoTag);
        this.listView.setAdapter(dataAdapter);

        // Listings are loaded only when signed in; otherwise the USER_AUTH_REQUEST result triggers
        // the load or closes the screen.
        if (UserService.getInstance().isSignedIn()) {
            getListings();
        } else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            this.startActivityForResult(intent, USER_AUTH_REQUEST);
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), ListingDetailsActivity.class);
                Bundle b = new Bundle();
                b.putParcelable("listing", dataAdapter.getItem(position));
                intent.putExtras(b);
                intent.putExtra(positionIntentKey, position);
                // The returning DETAILS_REQUEST redraws this row using the position put in the
                // intent.
                startActivityForResult(intent, DETAILS_REQUEST);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, with the first visible item 15, 5 rows visible and 20 in total,
                // lastInScreen is 20, which matches the total and asks for the next page.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                if ((service.pagesLeft() > 0)
                        && (lastInScreen == totalItemCount)
                        && ! FavoriteListingsActivity.this.loadingMore
                        && (visibleItemCount > 0)) {
                    FavoriteListingsActivity.this.loadingMore = true;
                    service.page(new ListingFavoriteService.SearchCallback() {
                        @Override
                        public void onResponse(ArrayList<Listing> listings, ResponseBody error) {
                            // An error response brings null; the page is asked for again on a
                            // later scroll.
                            if (listings != null && !listings.isEmpty()) {
                                FavoriteListingsActivity.this.dataAdapter.addListings(listings);
                                FavoriteListingsActivity.this.dataAdapter.notifyDataSetChanged();
                            }

                            // Cleared in both callbacks so a later scroll can try again.
                            FavoriteListingsActivity.this.loadingMore = false;
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            FavoriteListingsActivity.this.loadingMore = false;
                        }
                    });
                }


            }
        });
    }

    /**
     * Does nothing while another load is running. The progress dialog stays up until either
     * callback dismisses it.
     */
    private void getListings() {
        if (!loadingMore) {
            loadingMore = true;

            progress.show();

            service.getListings(new ListingFavoriteService.SearchCallback() {
                @Override
                public void onResponse(ArrayList<Listing> listings, ResponseBody error) {
                    // A null list means an error and shows the dialog; an empty list is a valid
                    // answer and shows the "no favorites" label.
                    if (listings != null) {
                        FavoriteListingsActivity.this.dataAdapter.addListings(listings);
                        FavoriteListingsActivity.this.dataAdapter.notifyDataSetChanged();

                        View noFavoritesLabel = FavoriteListingsActivity.this.findViewById(R.id.noFavorites);
                        if (listings.isEmpty() == true) {
                            noFavoritesLabel.setVisibility(View.VISIBLE);
                        } else {
                            noFavoritesLabel.setVisibility(View.GONE);
                        }

                    } else {
                        showErrorDialog(null, null, null);
                    }

                    FavoriteListingsActivity.this.loadingMore = false;
                    FavoriteListingsActivity.this.progress.dismiss();
                }

                @Override
                public void onFailure(Throwable t) {
                    FavoriteListingsActivity.this.loadingMore = false;

                    FavoriteListingsActivity.this.progress.dismiss();

                    showErrorDialog(null, null, null);
                }
            });
        }
    }

    /**
     * Rebinds one on-screen row by handing the adapter its current child view. Children are
     * indexed from the first visible row: position 7 with row 5 first visible gives child 2. A row
     * off screen gives a null child from getChildAt.
     */
    private void redrawRow(int position) {
        int currentPos = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(position - currentPos);
        listView.getAdapter().getView(position, v, listView);
    }

    /**
     * The checks are independent ifs, each matching its own request code.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == USER_AUTH_REQUEST) {
            if (resultCode == RESULT_OK) {
                getListings();
            } else {
                // Sign-in that does not end with RESULT_OK closes the list, since there is nothing
                // to show.
                this.finish();
            }
        }

        if ((requestCode == FAVORITE_REQUEST) && (resultCode == RESULT_OK)) {
            // -1 marks a missing position, in which case nothing is favourited.
            int position = data.getIntExtra(positionIntentKey, -1);

            if (position != -1) {
                this.favorite(position);
            }
        }

        if ((requestCode == UNFAVORITE_REQUEST) && (resultCode == RESULT_OK)) {
            int position = data.getIntExtra(positionIntentKey, -1);

            if (position != -1) {
                this.unfavorite(position);
            }
        }

        if ((requestCode == DETAILS_REQUEST)) {
            // The row is redrawn whatever result code the details screen returned.
            int position = data.getIntExtra(positionIntentKey, -1);
            FavoriteListingsActivity.this.redrawRow(position);
        }
    }

    protected void onStop() {
        super.onStop();

        // Stops pending image loads for the rows once the screen is no longer visible.
        Picasso.with(this).cancelTag(picassoTag);
    }

    protected void onResume() {
        super.onResume();

        sendScreenViewed("Favorites List");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_list_view; returning true makes the menu show.
        this.getMenuInflater().inflate(R.menu.menu_list_view, menu);

        return true;
    }

    @Override
    public HashSet<Integer> getFavoriteIds() {
        // Served from FavoriteService's cached id set, not from a request.
        return FavoriteService.getInstance().getCachedFavoriteIds();
    }

    /**
     * When signed in, sends the favourite request and redraws the row on success. Otherwise it
     * opens auth with the position, and a RESULT_OK return calls favorite again for the same row.
     */
    public void favorite(final int position) {
        if (UserService.getInstance().isSignedIn()) {
            final Listing listing = dataAdapter.getItem(position);
            FavoriteService.getInstance().favorite(listing.getId(), new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        redrawRow(position);
                    } else {
                        showErrorDialog(null, null, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showErrorDialog(null, null, null);
                }
            });
        } else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            intent.putExtra(positionIntentKey, position);
            this.startActivityForResult(intent, FAVORITE_REQUEST);

            // Slides the auth screen up while this screen stays in place.
            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    /**
     * Same flow as favorite, using the unfavourite call and UNFAVORITE_REQUEST.
     */
    public void unfavorite(final int position) {
        if (UserService.getInstance().isSignedIn()) {
            final Listing listing = dataAdapter.getItem(position);
            FavoriteService.getInstance().unfavorite(listing.getId(), new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        redrawRow(position);
                    } else {
                        showErrorDialog(null, null, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showErrorDialog(null, null, null);
                }
            });
        } else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            intent.putExtra(positionIntentKey, position);
            this.startActivityForResult(intent, UNFAVORITE_REQUEST);

            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }
}
