/*
 * Builds a horizontal bar of equal-width text buttons, one per name, and reports taps by position.
 * initInstance sets the names and the optional selected index before the view is made.
 * onCreateView then adds a button for each name, with gray separators between them. Clicks are
 * forwarded to the listener given through setListener, which has to be set before a tap arrives.
 */
package com.vellavex.snapp_android_baseapp;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellavex.snapp_android_baseapp.views.TabBarButton;

public class TabBarFragment extends Fragment {

    private View mView;
    private OnBottomBarInteractionListener mListener;
    /**
     * Position of the button drawn as current and made unclickable; null means every button
     * responds.
     */
    private Integer mSelectedIndex = 0;
    private String[] names = {};

    public TabBarFragment() {
    }

    /**
     * Fields are set directly on the new instance; for example, initInstance({"Apply"}, null)
     * gives one clickable button.
     */
    public static TabBarFragment initInstance(String[] names, Integer selectedIndex) {
        TabBarFragment tabBarFragment = new TabBarFragment();
        tabBarFragment.mSelectedIndex = selectedIndex;
        tabBarFragment.names = names;
        return tabBarFragment;
    }

    public void setListener(OnBottomBarInteractionListener listener) {
        mListener = listener;
    }

    public int getCount() {
        return names.length;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.bottom_bar_view, container, false);
        ImageView topBorder = (ImageView) mView.findViewById(R.id.topBorder);
        topBorder.setBackgroundColor(AppConfig.getInstance().getTabBarHighlightTextColor());
        topBorder.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
        ViewGroup buttonBar = (ViewGroup) mView.findViewById(R.id.buttonBar);
        // Weight 1 on each button splits the bar width evenly among them; for example, three names
        // give each button about a third, less the separators.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;

        for (int i = 0; i < names.length; i++) {
            TabBarButton tabButton = new TabBarButton(getActivity(), AppConfig.getInstance().getTabBarColor(), AppConfig.getInstance().getTabBarHighlightTextColor());
            tabButton.setText(names[i]);
            // The view id is the button's position, and the click listener passes it on as the
            // index.
            tabButton.setId(i);
            // The null check comes first because comparing a null Integer with an int would unbox
            // it and throw.
            if (mSelectedIndex != null && i == mSelectedIndex) {
                tabButton.setClickable(false);
            } else {
                tabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onButtonClick(v.getId());
                    }
                });
            }
            buttonBar.addView(tabButton, lp);

            // Show separator
            if (i < names.length - 1) {
                // Separators go only between buttons, so n names get n - 1 of them, each tinted
                // gray like the top border.
                LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageView separator = new ImageView(getActivity());
                separator.setLayoutParams(separatorLayoutParams);
                Drawable splitterDrawable = getResources().getDrawable(R.drawable.tab_bar_button_border);
                splitterDrawable.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                separator.setImageDrawable(splitterDrawable);
                buttonBar.addView(separator);
            }
        }

        return mView;
    }

    public interface OnBottomBarInteractionListener {
        void onButtonClick(int index);
    }

}
