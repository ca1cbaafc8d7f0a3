/*
 * Adapts a growing list of Listing search results to rows that reuse recycled views through a
 * ViewHolder. addListings appends results and clear empties the list, but neither calls
 * notifyDataSetChanged. Each bind fills the address, details, price and office text, loads the
 * first image with Picasso, and shows the favorite or unfavorite icon based on whether the listing
 * id is in the Favorable's id set. Tapping an icon hands the row position to the Favorable.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.services.FormatListingSummaryService;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;
import com.vellavex.snapp_android_baseapp.views.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Adapter over a growing list of search results. Favorite state is read from and written to the
 * Favorable, which is handed the row position of a tapped icon.
 */
public class SearchListingsAdapter extends BaseAdapter {
    /**
     * Read once when the class loads, so a later change to this AppConfig setting is not picked
     * up.
     */
    private static final boolean FAVORITES_ENABLED = AppConfig.getInstance().hasFavoritesFeature();

    /**
     * favorite and unfavorite receive adapter positions, while getFavoriteIds must hold listing
     * ids, because isFavorite checks Listing.getId against it.
     */
    public interface Favorable {
        void favorite(int position);
        void unfavorite(int position);
        HashSet<Integer> getFavoriteIds();
    }

    private class ViewHolder {
        ImageView favorite, unfavorite, image;
        CustomTextView address, details;
        CurrencyTextView price;
        TextView officeInfo;
        LinearLayout openHouseWrapper;
        TextView openHouseText;
    }

    private ArrayList<Listing> listings;
    private final BaseFragmentActivity mActivity;
    private final Favorable mFavorable;
    private LayoutInflater mLayoutInflater = null;

    private String mImageTag;

    public SearchListingsAdapter(BaseFragmentActivity activity, Favorable favorable, String imgTag) {
        super();
        mActivity = activity;
        mFavorable = favorable;
        mImageTag = imgTag;
        listings = new ArrayList<>();
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listings.size();
    }

    @Override
    public Listing getItem(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to getCount
        // minus 1.
        return listings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are listing ids, not positions.
        return listings.get(position).getId();
    }

    public void addListings(ArrayList<Listing> newListings) {
        listings.addAll(newListings);
    }

    public void clear() {
        listings.clear();
    }

    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and given a holder only when there is no recycled view. Otherwise
        // the holder stored as the tag is reused, and setupRowView overwrites every field.
        if (rowView == null) {
            rowView = mLayoutInflater.inflate(R.layout.search_listings_row, null);
            holder = createHolder(rowView);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }


         Listing listing = listings.get(position);
        setupRowView(position, holder, listing);
        return rowView;
    }

    private ViewHolder createHolder(View rowView) {
        ViewHolder holder = new ViewHolder();

        holder.image = (ImageView) rowView.findViewById(R.id.listingImage);
        holder.address = (CustomTextView) rowView.findViewById(R.id.address);
        holder.details = (CustomTextView) rowView.findViewById(R.id.details);
        holder.price = (CurrencyTextView) rowView.findViewById(R.id.price);
        holder.officeInfo = (TextView) rowView.findViewById(R.id.officeInfo);
        holder.openHouseWrapper = (LinearLayout) rowView.findViewById(R.id.openHouseWrapper);
        holder.openHouseText = (TextView) rowView.findViewById(R.id.openHouseText);

        holder.favorite = (ImageView) rowView.findViewById(R.id.favorite);
        holder.unfavorite = (ImageView) rowView.findViewById(R.id.unfavorite);
        return holder;
    }

    private void setupRowView(final int position, ViewHolder holder, Listing listing) {
        holder.address.setText(listing.getSummaryAddress(), "-");
        String details = FormatListingSummaryService.detailsText(
                listing.getBeds(),
                listing.getBaths(),
                listing.getPartialBaths(),
                listing.getSqFt());
        holder.details.setText(details, "-");
        holder.price.setFormattedText(listing.getPrice(), "-");
        holder.openHouseText.setBackgroundColor(AppConfig.getInstance().getNavBackground());
        holder.openHouseText.setTextColor(AppConfig.getInstance().getTextColor());

        String officeInfo = FormatListingSummaryService.officeInfoText(listing.getOfficeName());
        // An empty office string removes the line from the layout.
        if (officeInfo.isEmpty()) {
            holder.officeInfo.setVisibility(View.GONE);
        }
        else {
            holder.officeInfo.setText(officeInfo);
            holder.officeInfo.setVisibility(View.VISIBLE);
        }

        if (listing.getOpenHouseStartAt() != null) {
            holder.openHouseWrapper.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the open house area's space, so rows keep the same height whether or
            // not a listing has an open house.
            holder.openHouseWrapper.setVisibility(View.INVISIBLE);
        }

        String images[] = listing.getImages();
        // Only the first image is loaded. It is scaled to fill the view and cropped, and the
        // placeholder shows while it loads. A listing with no images gets the placeholder itself.
        if (images.length > 0) {
            Picasso.with(mActivity)
                .load(images[0])
                .placeholder(R.drawable.home_placeholder)
                .fit()
                .centerCrop()
                .into(holder.image);
        }
        else {
            Picasso.with(mActivity)
                .load(R.drawable.home_placeholder)
                .into(holder.image);
        }


        // When favorites are on, exactly one of the two icons is shown. When they are off, both
        // are hidden.
        if (!FAVORITES_ENABLED) {
            holder.unfavorite.setVisibility(View.GONE);
            holder.favorite.setVisibility(View.GONE);
        }
        else if (isFavorite(listing.getId())) {
            holder.unfavorite.setVisibility(View.VISIBLE);
            holder.favorite.setVisibility(View.GONE);
        }
        else {
            holder.favorite.setVisibility(View.VISIBLE);
            holder.unfavorite.setVisibility(View.GONE);
        }

        // The position goes in the tag because a recycled row is rebound to new positions. The
        // click reads the tag at tap time.
        holder.favorite.setTag(position);
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds an Integer, which is unboxed here.
                int pos = (int)v.getTag();
                favorite(pos);
            }
        });

        holder.unfavorite.setTag(position);
        holder.unfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int)v.getTag();
                unfavorite(pos);
            }
        });
    }

    private boolean isFavorite(int id) {
        // The int id is boxed so the set lookup matches Integer ids.
        return mFavorable.getFavoriteIds().contains(id);
    }

    private void favorite(int position) {
        mFavorable.favorite(position);
    }

    private void unfavorite(int position) {
        mFavorable.unfavorite(position);
    }
}
