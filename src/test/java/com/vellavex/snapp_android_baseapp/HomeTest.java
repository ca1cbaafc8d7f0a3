/*
 * Drives MainActivity under Robolectric against the shared test server and checks the home screen:
 * what it reports on start, its header, footer and grid, where a grid cell or tab button leads,
 * and what the select-agent cell does. The server is started once per class. Each test gets a
 * fresh activity whose grid is awaited and cached in start, so every test begins from an untouched
 * home screen. Reports are read back from the server by kind through recordsOfThisDevice.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.recordsOfThisDevice;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.services.GraphiqService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-5: the start, screen views, the home grid, the tab bar and the select-agent action. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;
    private GridView grid;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid is polled for first, so the cast on the next line never runs against a grid
        // that is not yet in the layout.
        waitFor(() -> activity.findViewById(R.id.gridView) != null);
        grid = (GridView) activity.findViewById(R.id.gridView);
    }

    @Test
    public void startReportsSessionPushDeviceGraphiqAndHomeView() {
        // The three kinds of report arrive asynchronously, so all three are awaited together
        // before any is read. Each record maps a field name to a list of values, which is why
        // get(0) is needed on both levels.
        waitFor(() -> !recordsOfThisDevice("app_sessions").isEmpty()
                && !recordsOfThisDevice("push_notification_devices").isEmpty()
                && !recordsOfThisDevice("app_view_visits").isEmpty());
        assertEquals("Home", recordsOfThisDevice("app_view_visits").get(0).get("name").get(0));
        assertEquals("google", recordsOfThisDevice("push_notification_devices").get(0).get("device_platform").get(0));
        waitFor(() -> GraphiqService.isEnabled);
    }

    @Test
    public void homeShowsHeaderFooterAndConfiguredCells() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals("Serving Central Oregon since 2004", ((TextView) activity.findViewById(R.id.footer)).getText().toString());
        // Five configured cells are expected. The last, at position 4, is the select-agent cell
        // that the final test taps.
        assertEquals(5, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(4, null, grid);
        assertEquals("Select Agent", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void cellTapOpensItsActivityWithItsViewId() {
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchListingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("search", started.getStringExtra("viewId"));
    }

    @Test
    public void tabButtonOpensTheNextTabsActivity() {
        // Tab buttons are found by small integer ids, not resource ids. Id 2 is expected to lead
        // to the web view tab.
        activity.findViewById(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("web", started.getStringExtra("viewId"));
    }

    @Test
    public void selectAgentShowsTheAgentAndReportsIt() {
        assertEquals(View.GONE, activity.findViewById(R.id.selectedAgentWrapper).getVisibility());
        // Unlike the other cells, this one starts no activity. It shows the agent wrapper, stores
        // the agent's email in AppConfig and reports that email to the server.
        grid.performItemClick(null, 4, 4);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedAgentWrapper).getVisibility());
        assertEquals("dana.reyes@example.com", AppConfig.getInstance().getSelectedAgentEmail());
        waitFor(() -> !recordsOfThisDevice("app_selected_agents").isEmpty());
        assertTrue(recordsOfThisDevice("app_selected_agents").get(0).get("agent_email").contains("dana.reyes@example.com"));
    }
}
