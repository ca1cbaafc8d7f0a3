/*
 * Starts error reporting with Bugsnag, showing the app id and name in the report's "app" tab, then
 * sets up custom actions. It shows the fragment configured for tab 0 in the main container and
 * builds a bottom bar with one button for each remaining tab. Tapping a bottom button starts a new
 * activity chosen by that tab's configured type, passing the tab's view id.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;

public class MainActivity extends BaseFragmentActivity implements TabBarFragment.OnBottomBarInteractionListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        // Init Bugsnag.
        Bugsnag.init(this);
        Bugsnag.beforeNotify(new BeforeNotify() {
            public boolean run(com.bugsnag.android.Error error) {
                // Adds app identity to each error report.
                error.addToTab("app", "appId", AppConfig.getInstance().getAppId());
                error.addToTab("app", "appName", AppConfig.getInstance().getAppName());
                // Returning true lets the report be sent.
                return true;
            }
        });

        CustomActions.initInstance(this);

		setContentView(R.layout.activity_main);
		getActionBar().setDisplayHomeAsUpEnabled(false);

        String viewId = AppConfig.getInstance().getString("tabBarViewId0");
        // The action bar is hidden when the config for the first tab asks for it.
        if (AppConfig.getInstance().isActionBarHidden(viewId)) {
            getActionBar().hide();
        }
		addFragment(0);

        // setup bottom nav bar
        int numberOfBottomButtons = AppConfig.getInstance().getInt("tabBarNumberOfTabs") - 1;
        String[] bottomButtonTitles = new String[numberOfBottomButtons];
        for (int i = 0; i < numberOfBottomButtons; i++) {
            bottomButtonTitles[i] = AppConfig.getInstance().getString("tabBarTitle" + String.valueOf(i + 1));
        }
        TabBarFragment fragment = TabBarFragment.initInstance(bottomButtonTitles, null);
        fragment.setListener(this);
       	addFragment(R.id.buttonBar, fragment, "bottomBar");
	}

    /**
     * Looks up the fragment type and view id for a tab index, and uses the view id as the
     * fragment's tag.
     */
    private void addFragment(int position) {

        String viewId = AppConfig.getInstance().getString("tabBarViewId" + String.valueOf(position));
        String fragmentName = AppConfig.getInstance().getString("tabBarVCType" + String.valueOf(position));
        Fragment fragment = this.getFragmentInstance(fragmentName, viewId);
        addFragment(R.id.container, fragment, viewId);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and nothing is done with it.
        return true;
    }

    @Override
    public void onButtonClick(int position) {
        // Button index 0 matches tab 1, because tab 0 has no button.
        String viewId = AppConfig.getInstance().getString("tabBarViewId" + String.valueOf(position + 1));
        String activityName = AppConfig.getInstance().getString("tabBarVCType" + String.valueOf(position + 1));
        Intent intent = new Intent(this, this.getActivityClass(activityName));
        intent.putExtra("viewId", viewId);

        this.startActivity(intent);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Reports a "Home" screen view each time the activity resumes.
        sendScreenViewed("Home");
    }

}
