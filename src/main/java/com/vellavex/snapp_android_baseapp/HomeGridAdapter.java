/*
 * Serves home-screen grid cells whose count, label and icon come from AppConfig for one view id in
 * section 0. Each getView inflates a fresh cell, adds the rounded background if HomeFragment asked
 * for it, and tints the text and icon with the home icon color when a color was passed in.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeGridAdapter extends BaseAdapter {
    /**
     * Used in every config key, so only section 0 is shown.
     */
    private static final int section = 0;
    private Context mContext;
    private String mViewId;
    private Integer mIconColor;
    /**
     * Each adapter's own, from its context.
     */
    private LayoutInflater inflater =null;
    private boolean hasGridItemBackground;


    public HomeGridAdapter(Context c, String viewId, Integer iconColor, boolean hasGridItemBackground) {
        this(c, viewId);
        this.mIconColor = iconColor;
        this.hasGridItemBackground = hasGridItemBackground;
    }

    /**
     * With this constructor alone, no tint is applied and cells get no background.
     */
    public HomeGridAdapter(Context c, String viewId)
    {
        // Keep track of Context for inflation
        mContext = c;
        this.mViewId = viewId;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // For view id "v" the key is "v_numberOfRowsInSection0".
        return AppConfig.getInstance().getInt(mViewId + "_numberOfRowsInSection" + section);
    }

    public Object getItem(int position) {
        // Item and id are just the position; getView looks the content up by position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv;
        ImageView img;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

    	Holder holder = new Holder();

        // convertView is not reused, so every call starts from a new layout and no state carries
        // over between cells.
        View rowView = inflater.inflate(R.layout.home_view_grid, null);

        if (this.hasGridItemBackground) {
            rowView.setBackgroundResource(R.drawable.rounded_home_banner);
        } else {
            // Resource 0 clears the background.
            rowView.setBackgroundResource(0);
        }

        holder.tv = (TextView)rowView.findViewById(R.id.textView1);
        holder.img = (ImageView)rowView.findViewById(R.id.imageView1);

        String label = AppConfig.getInstance().getCellText(mViewId, position, section);

        holder.tv.setText(label);

        int imageId = AppConfig.getInstance().getCellImageId(mViewId, position, section);

        holder.img.setImageResource(imageId);

        // mIconColor only switches tinting on; the tint itself is the configured home icon color,
        // not mIconColor's value.
        if (this.mIconColor != null) {
            holder.tv.setTextColor(AppConfig.getInstance().getHomeIconColor());
            holder.img.setColorFilter(AppConfig.getInstance().getHomeIconColor());
        }

        return rowView;
    }
}
