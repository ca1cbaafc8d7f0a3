package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void startServer() {
        server();
    }

    @Test
    public void homeShowsTheConfiguredGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.gridView) != null);
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(5, grid.getAdapter().getCount());
        TextView footer = (TextView) activity.findViewById(R.id.footer);
        assertEquals("Serving Central Oregon since 2004", footer.getText().toString());
    }
}
