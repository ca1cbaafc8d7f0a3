/*
 * Builds activities with Robolectric after AppTestSupport.server() has been called once. It checks
 * three behaviours: the web tab's page load, script and back key; the info tab's rows and map; and
 * the report sent when a push notification is opened. The info test edits the AppConfig JSON
 * before building its activity, so the list reflects the changed values.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.recordsOfThisDevice;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Jobs 15-17: the web tab, the info list tab and opened push notifications. */
@RunWith(RobolectricTestRunner.class)
public class WebInfoPushTest {

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Test
    public void webTabLoadsTheUrlRemovesElementsAndGoesBack() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment has already
        // loaded its URL by the next lines.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("viewId", "web")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        String url = AppConfig.getInstance().getString("web_WebUrl");
        assertEquals(url, shadow.getLastLoadedUrl());
        // Reads the page directly to show it really contains the site-header element the script
        // removes.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("site-header"));
        }

        // Robolectric's WebView loads nothing, so page-finished is called by hand. The app answers
        // by loading a javascript: URL, which becomes the last loaded URL.
        shadow.getWebViewClient().onPageFinished(webView, url);
        String script = shadow.getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        // The script is only checked as text, for the header id and the promo class.
        assertTrue(script.contains("getElementById('site-header')") && script.contains("getElementsByClassName('promo')"));

        // The stand-in WebView hands keys to no listener, so the back key goes to the fragment's one.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // While the WebView can't go back, the listener returns false and the key is not consumed.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        shadow.setCanGoBack(true);
        // Once there is history, it consumes the key and calls goBack exactly once.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());

        // A view made again for the same fragment loads the page again.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("web");
        // commitNow runs detach and attach at once, destroying the view and making a new one
        // before the lookup below.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        WebView again = (WebView) activity.findViewById(R.id.webView);
        assertNotSame(webView, again);
        assertEquals(url, shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void infoTabShowsConfigRowsOfEachSectionAndAMapAtTheAgent() throws Exception {
        // The private config JSON is edited in place so the list built next sees a second section
        // with one row.
        JSONObject config = ReflectionHelpers.getField(AppConfig.getInstance(), "config");
        config.put("info_numberOfSections", 2).put("info_numberOfRowsInSection1", 1).put("info_cellText0_1", "Office hours");
        ListViewActivity activity = Robolectric.buildActivity(ListViewActivity.class, new Intent().putExtra("viewId", "info")).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // There are five positions, with the added row last at 4. Positions 0, 1 and 3 are the
        // agent, call and map rows checked below.
        assertEquals(5, list.getAdapter().getCount());
        View hours = list.getAdapter().getView(4, null, list);
        assertEquals("Office hours", ((TextView) hours.findViewById(R.id.textView1)).getText().toString());

        View agent = list.getAdapter().getView(0, null, list);
        assertEquals("Dana Reyes", ((TextView) agent.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Principal Broker", ((TextView) agent.findViewById(R.id.detailTextView)).getText().toString());
        // The agent's image has no tint, while the call row's icon has one.
        assertNull(((ImageView) agent.findViewById(R.id.imageView1)).getColorFilter());
        View call = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) call.findViewById(R.id.imageView1)).getColorFilter());

        View mapRow = list.getAdapter().getView(3, null, list);
        // MapView.getMap gives a map only after the view's onCreate, so the row must have called
        // it. The map must hold one marker at the agent's latitude, with the camera aimed at the
        // agent's longitude.
        GoogleMap map = ((MapView) mapRow.findViewById(R.id.mapView)).getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(AppConfig.getInstance().getAgentLat(), map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(AppConfig.getInstance().getAgentLng(), map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void openedPushNotificationIsReported() throws Exception {
        // Opens a notification whose extra data carries push_notification_id. The report is sent
        // in the background, so waitFor polls until this device has a click record.
        OneSignal.openNotification("os-uuid-1", new JSONObject().put("push_notification_id", "77"));
        waitFor(() -> !recordsOfThisDevice("push_notification_clicks").isEmpty());
        // Each record maps a field to its list of values, and both the id and the OneSignal uuid
        // must come through.
        Map<String, List<String>> click = recordsOfThisDevice("push_notification_clicks").get(0);
        assertEquals("77", click.get("push_notification_id").get(0));
        assertEquals("os-uuid-1", click.get("one_signal_notification_uuid").get(0));
    }
}
