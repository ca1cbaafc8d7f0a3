/*
 * Builds MainActivity against the stub server, lets the main looper run for a second so
 * config-driven views and network answers settle, then reads the title, header, grid cells, footer
 * and tab labels. It prints them as text lines and asserts nothing.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.settle;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: plays the host's part only. It starts the stub API server and, under
 * Robolectric, the Application and MainActivity, then prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper for a second of wall-clock time.
        settle(1000);

        StringBuilder tabs = new StringBuilder();
        // Tab views are looked up by ids counting up from 0, one fewer than the configured tab
        // count. With 5 tabs, ids 0 to 3 are read.
        for (int i = 0; i < AppConfig.getInstance().getInt("tabBarNumberOfTabs") - 1; i++) {
            tabs.append(" [").append(((TextView) activity.findViewById(i)).getText()).append("]");
        }
        TextView banner = (TextView) activity.findViewById(R.id.textBanner);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh cell, so cells are read even
            // though the grid has not laid them out.
            View cell = grid.getAdapter().getView(i, null, grid);
            cells.append(" [").append(((TextView) cell.findViewById(R.id.textView1)).getText()).append("]");
        }
        System.out.println("== " + activity.getTitle());
        // When the banner has no text, the configured header image name is printed instead.
        System.out.println("Header: " + (banner.getText().length() > 0 ? banner.getText() : "image " + AppConfig.getInstance().getString("home_headerImage")));
        System.out.println("Grid:" + cells);
        System.out.println("Footer: " + ((TextView) activity.findViewById(R.id.footer)).getText());
        System.out.println("Tab bar:" + tabs);
    }
}
