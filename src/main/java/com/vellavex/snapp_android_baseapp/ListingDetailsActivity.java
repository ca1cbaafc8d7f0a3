/*
 * Fills the details layout from the Listing in the intent, mostly through setText, which hides any
 * field whose text is empty. The MLS disclaimer arrives later from an async request. The favorite
 * button asks for sign-in first when the user is signed out. It then toggles the favorite through
 * FavoriteService and relabels itself from the service's state. The contact button passes the same
 * listing on to ContactAgentActivity.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.MlsInfo;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.FormatListingSummaryService;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;
import com.vellavex.snapp_android_baseapp.views.CustomTextView;

import java.text.SimpleDateFormat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one listing, opened with a "listing" parcelable. Every way it finishes returns RESULT_OK
 * with the starting intent, so the caller can redraw the row it came from.
 */
public class ListingDetailsActivity extends BaseFragmentActivity {

    /**
     * The request code onActivityResult checks to resume a favorite toggle after sign-in.
     */
    private static final int FAVORITE_REQUEST = 1;
    private static final String listingKey = "listing";

    private Listing listing;
    private Button favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_details);
        setColoredTitle("Listing Details");

        // Precondition: the intent must carry extras with a "listing" entry, or the next lines
        // fail on null.
        listing = getIntent().getExtras().getParcelable(listingKey);

        ImageView image = (ImageView) findViewById(R.id.listingImage);
        // Only the first image is loaded. The placeholder shows while it loads, and alone when
        // there are no images.
        if (listing.getImages().length > 0) {
            Picasso.with(this).load(listing.getImages()[0]).placeholder(R.drawable.home_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.home_placeholder);
        }

        ((CurrencyTextView) findViewById(R.id.price)).setFormattedText(listing.getPrice(), "-");
        setText(R.id.address, listing.getFullAddress());
        ((CustomTextView) findViewById(R.id.details)).setText(FormatListingSummaryService.detailsText(
                listing.getBeds(), listing.getBaths(), listing.getPartialBaths(), listing.getSqFt()), "-");
        setText(R.id.officeInfo, FormatListingSummaryService.officeInfoText(listing.getOfficeName()));
        setText(R.id.description, listing.getDescription());
        setText(R.id.status, "Status: " + listing.getSimpleStatus());
        setText(R.id.propertyType, "Type: " + listing.getSimplePropertyType());
        // A year of 0 or less gives an empty string, which hides the row.
        setText(R.id.yearBuilt, listing.getYearBuilt() > 0 ? "Year Built: " + listing.getYearBuilt() : "");
        // getAcres can be null, so it is checked before the unboxing comparison. Null or zero
        // acres hide the row.
        setText(R.id.lotSize, listing.getAcres() != null && listing.getAcres() > 0 ? "Lot Size: " + listing.getAcres() + " acres" : "");
        setText(R.id.mlsNumber, "MLS #: " + listing.getMlsNumber());
        setText(R.id.courtesyOf, listing.getCourtesyOf() == null ? "" : "Courtesy of " + listing.getCourtesyOf());
        if (listing.getOpenHouseStartAt() != null) {
            // The start shows day, date and time, and the end shows the time only. Both use the
            // device's default locale.
            SimpleDateFormat day = new SimpleDateFormat("EEE, MMM d h:mm a");
            SimpleDateFormat time = new SimpleDateFormat("h:mm a");
            String end = listing.getOpenHouseEndAt() == null ? "" : " - " + time.format(listing.getOpenHouseEndAt());
            setText(R.id.openHouse, "Open House: " + day.format(listing.getOpenHouseStartAt()) + end);
        } else {
            setText(R.id.openHouse, "");
        }

        apiService.getMlsInfo(listing.getMls()).enqueue(new Callback<MlsInfo>() {
            @Override
            public void onResponse(Call<MlsInfo> call, Response<MlsInfo> response) {
                if (response.isSuccessful()) {
                    // The disclaimer view keeps its layout state until this succeeds. A null or
                    // empty disclaimer hides it, and failures are ignored.
                    setText(R.id.disclaimer, response.body().getDisclaimer());
                }
            }

            @Override
            public void onFailure(Call<MlsInfo> call, Throwable t) {
            }
        });

        favoriteButton = (Button) findViewById(R.id.favoriteButton);
        // The button is only hidden; its label and listener are still set below.
        if (!AppConfig.getInstance().hasFavoritesFeature()) {
            favoriteButton.setVisibility(View.GONE);
        }
        showFavoriteState();
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        findViewById(R.id.contactAgentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListingDetailsActivity.this, ContactAgentActivity.class);
                intent.putExtra(listingKey, listing);
                startActivity(intent);
            }
        });
    }

    /**
     * An empty text hides its view.
     */
    private void setText(int viewId, String text) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showFavoriteState() {
        // The label reflects FavoriteService's current answer, and it is reread after each
        // successful toggle.
        favoriteButton.setText(FavoriteService.getInstance().isFavorite(listing.getId()) ? "Unfavorite" : "Favorite");
    }

    /**
     * Signed out, sign-in comes first and onActivityResult resumes the toggle.
     */
    private void toggleFavorite() {
        if (!UserService.getInstance().isSignedIn()) {
            // This returns without toggling. onActivityResult calls toggleFavorite again once
            // sign-in returns RESULT_OK.
            startActivityForResult(new Intent(this, UserAuthActivity.class), FAVORITE_REQUEST);
            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            return;
        }
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    showFavoriteState();
                } else {
                    // Null arguments make showErrorDialog use its generic title and message.
                    showErrorDialog(null, null, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showErrorDialog(null, null, null);
            }
        };
        // The current state picks the call, so one tap favorites and the next one unfavorites.
        if (FavoriteService.getInstance().isFavorite(listing.getId())) {
            FavoriteService.getInstance().unfavorite(listing.getId(), callback);
        } else {
            FavoriteService.getInstance().favorite(listing.getId(), callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in leaves the favorite untouched.
        if (requestCode == FAVORITE_REQUEST && resultCode == RESULT_OK) {
            toggleFavorite();
        }
    }

    @Override
    public void finish() {
        // The result is set here, so the back button and every other finish path return RESULT_OK
        // with the starting intent.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenViewed("Listing Details");
    }
}
