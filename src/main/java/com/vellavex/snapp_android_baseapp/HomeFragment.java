/*
 * Draws a home screen whose content comes from AppConfig, keyed by the view id passed to
 * newInstance: a background image or color, a header image or text banner, an optional footer and
 * a grid of cells served by HomeGridAdapter. Clicking a cell looks up that cell's target by view
 * id, position and section. It then either starts the configured activity with the next view id or
 * runs a named custom action. Each time the fragment starts, setNewAgent shows or hides the
 * preferred agent's picture with rounded corners and refreshes the grid.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.views.ProportionalImageView;

public class HomeFragment extends Fragment {

    /**
     * Section used in every config key below; parsed to 0 where an int is needed.
     */
    private static final String viewSection = "0";
	private static final String ARG_VIEW_ID = "viewId";
	private String mViewId;
    private Integer mBackgroundColor = null;
    private Integer mIconColor = null;

    private HomeGridAdapter mAdapter;

	public static HomeFragment newInstance(String viewId) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_VIEW_ID, viewId);

		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The colors go into fields, not into the arguments Bundle, so a fragment the system
	 * re-creates from its arguments gets only the view id and null colors.
	 */
	public static HomeFragment newInstance(String viewId, int backgroundColor, int iconColor) {
	    HomeFragment fragment = newInstance(viewId);
	    fragment.mBackgroundColor = backgroundColor;
        fragment.mIconColor = iconColor;
        
        return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	mViewId = getArguments().getString(ARG_VIEW_ID);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_home, container, false);
        boolean hasGridItemBackground = false;

        int backgroundImageId = AppConfig.getInstance().getBackgroundImage(mViewId);
        // A resource id of 0 means no background image is configured; only then is the color used,
        // and only if one was passed in.
        if (backgroundImageId != 0) {
            ImageView backgroundImageView = (ImageView) view.findViewById(R.id.backgroundImage);
            backgroundImageView.setImageResource(backgroundImageId);

            // Tells HomeGridAdapter to give each cell a rounded background when an image lies
            // behind the grid.
            hasGridItemBackground = true;
        } else if (mBackgroundColor != null) {
            view.setBackgroundColor(mBackgroundColor);
        }

        // Header image shown at the top; falls back to a text banner
        ProportionalImageView imageView = (ProportionalImageView) view.findViewById(R.id.imageView);

        TextView textBanner = (TextView)view.findViewById(R.id.textBanner);
        View bannerWrapper = view.findViewById(R.id.textBannerWrapper);

        int headerImageId = AppConfig.getInstance().getHeaderImage(mViewId);
        if (headerImageId != 0) {
            // Full-size mode lets the header image scale; otherwise scaling is switched off.
            if (AppConfig.getInstance().isHeaderImageFullSize()) {
                imageView.setScaleImage(true);
            } else {
                imageView.setScaleImage(false);
            }

            imageView.setImageResource(headerImageId);

        } else {
            // Without a header image, the banner is shown instead, using the configured header
            // text and the home icon color.
            imageView.setVisibility(View.GONE);

            bannerWrapper.setBackgroundResource(R.drawable.rounded_home_banner);
            textBanner.setText(AppConfig.getInstance().getHeaderText(mViewId));
            textBanner.setTextColor(AppConfig.getInstance().getHomeIconColor());
        }

        // For view id "v" this reads the key "v_footerText"; an empty result hides the footer.
        String footerText = AppConfig.getInstance().getString(mViewId + "_footerText");
        TextView footerView = (TextView)view.findViewById(R.id.footer);
        if (!footerText.isEmpty()) {
            footerView.setText(footerText);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        GridView gridview = (GridView) view.findViewById(R.id.gridView);

        // The grid's cells come from the view id stored for tab 0, not from mViewId, while the
        // click keys below use mViewId.
        String homeViewId = AppConfig.getInstance().getString("tabBarViewId" + viewSection);
        mAdapter = new HomeGridAdapter(getActivity(), homeViewId, mIconColor, hasGridItemBackground);
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Keys combine view id, cell position and section: view id "v" and position 2 give
                // "v_cellSegueViewId2_0".
                String segueViewId = AppConfig.getInstance().getString(mViewId + "_cellSegueViewId" + position + "_" + viewSection);

                String activityName = AppConfig.getInstance().getString(mViewId + "_cellSegueVCType" + position + "_" + viewSection);
                String customAction = AppConfig.getInstance().customActionForFragment(mViewId, position, Integer.parseInt(viewSection));

                // An activity class for the configured type wins; the custom action runs only when
                // no class is found and the action string is non-empty, and otherwise the click
                // does nothing.
                Class klass = ((BaseFragmentActivity)getActivity()).getActivityClass(activityName);
                if (klass != null) {
                    Intent intent = new Intent(getActivity(), klass);
                    intent.putExtra("viewId", segueViewId);
                    startActivity(intent);
                } else if (!customAction.isEmpty()) {
                    CustomActions.getInstance().invokeMethodFromString(customAction);
                }
            }
        });
		
		return view;
	}

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so a preferred agent chosen on another screen shows when the user
        // comes back.
        setNewAgent();
    }

    public void setNewAgent() {
        int newAgentImageId = AppConfig.getInstance().getPreferredAgentImage();

        // The wrapper is shown only when an agent is selected and has an image; getView() is set
        // here because onStart runs after onCreateView.
        if (AppConfig.getInstance().isAgentSelected() && newAgentImageId != 0) {
            this.getView().findViewById(R.id.selectedAgentWrapper).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView)this.getView().findViewById(R.id.agentImage);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), newAgentImageId);
            // ARGB_8888 keeps an alpha channel, so the pixels outside the rounded shape stay
            // transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 20;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The rounded rectangle with a 20-pixel corner radius acts as a mask; its color does
            // not appear in the result.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN draws the agent bitmap only where the mask was painted, cropping it to the
            // rounded shape.
            canvas.drawBitmap(bitmap, rect, rect, paint);

            imageView.setImageBitmap(output);
        } else {
            this.getView().findViewById(R.id.selectedAgentWrapper).setVisibility(View.GONE);
        }

        // mAdapter was set in onCreateView, which runs before onStart; this redraws the grid cells
        // from the current config.
        mAdapter.notifyDataSetChanged();
    }
}
