/*
 * Shows one full-screen ListView whose adapter builds its rows from the config entries for this
 * view id. The title comes from the "<viewId>_title" key.
 */
package com.vellavex.snapp_android_baseapp;

import android.os.Bundle;
import android.widget.ListView;

/**
 * Hosts the config-driven list of the view id it was opened with.
 */
public class ListViewActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColoredTitle(AppConfig.getInstance().getString(getViewId() + "_title"));

        ListView listView = new ListView(this);
        // savedInstanceState goes to the adapter, so it is null on first creation.
        listView.setAdapter(new ListViewAdapter(this, getViewId(), savedInstanceState));
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent from onResume, so every return to the screen counts as a view.
        sendScreenViewed("List View");
    }
}
