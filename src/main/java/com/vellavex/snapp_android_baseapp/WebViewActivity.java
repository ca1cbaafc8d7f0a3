/*
 * Sets the title from the "<viewId>_title" config key and shows the WebViewFragment for its view
 * id full screen. The fragment is built through getFragmentInstance from its class name.
 */
package com.vellavex.snapp_android_baseapp;

import android.net.Uri;
import android.os.Bundle;

/**
 * Hosts the WebViewFragment of the view id it was opened with.
 */
public class WebViewActivity extends BaseFragmentActivity implements WebViewFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColoredTitle(AppConfig.getInstance().getString(getViewId() + "_title"));
        // replace() on android.R.id.content puts the fragment in place of any content there,
        // tagged with the view id.
        addFragment(android.R.id.content, getFragmentInstance("WebViewFragment", getViewId()), getViewId());
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent from onResume, so each return to the screen counts as a visit.
        sendScreenViewed("Web View");
    }
}
