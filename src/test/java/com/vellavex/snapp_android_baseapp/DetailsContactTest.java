/*
 * Each test opens the search list against the stub server, waits for rows, then follows a row into
 * the details screen. One checks the details fields and disclaimer, and that a favorite made there
 * shows on the row once the details result returns. The other fills the contact form, checks its
 * field errors, picks a showing date and time, submits under another default locale and reads the
 * posted request back from the stub server.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.recordsOfThisDevice;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.signUpNewUser;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vellavex.snapp_android_baseapp.models.Listing;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Jobs 10-11: listing details from the list, and the contact-agent form. */
@RunWith(RobolectricTestRunner.class)
public class DetailsContactTest {

    /**
     * Rebuilt before every test by openSearch.
     */
    private SearchListingsActivity search;
    private ListView listView;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void openSearch() {
        search = Robolectric.buildActivity(SearchListingsActivity.class, new Intent().putExtra("viewId", "search")).setup().get();
        // Waits on the adapter count rather than laid-out children, since openRow needs items
        // loaded.
        waitFor(() -> search.findViewById(R.id.listView) != null
                && ((ListView) search.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        listView = (ListView) search.findViewById(R.id.listView);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An item click starts the details screen for a result. The intent is returned so the test can
     * build that screen itself and later route its result back.
     */
    private Intent openRow(int position) {
        listView.performItemClick(listView.getChildAt(position), position, position);
        return shadowOf(search).getNextStartedActivityForResult().intent;
    }

    @Test
    public void detailsShowTheListingAndAFavoriteShowsInTheRowOnReturn() {
        // Signs up first so the favorite click below acts for a user.
        signUpNewUser();
        Intent opened = openRow(0);
        Listing listing = (Listing) listView.getAdapter().getItem(0);
        ListingDetailsActivity details = Robolectric.buildActivity(ListingDetailsActivity.class, opened).setup().get();
        assertEquals(listing.getFullAddress(), text(details, R.id.address));
        assertEquals("MLS #: " + listing.getMlsNumber(), text(details, R.id.mlsNumber));
        waitFor(() -> !text(details, R.id.disclaimer).isEmpty());
        // Which of the two disclaimers appears depends on the listing's mls prefix.
        assertTrue(text(details, R.id.disclaimer).contains(listing.getMls().startsWith("cascade") ? "Cascade MLS" : "High Desert MLS"));

        details.findViewById(R.id.favoriteButton).performClick();
        waitFor(() -> text(details, R.id.favoriteButton).equals("Unfavorite"));
        details.finish();
        // The details result is delivered by hand, after which the search row must show its
        // unfavorite control.
        shadowOf(search).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(View.VISIBLE, listView.getChildAt(0).findViewById(R.id.unfavorite).getVisibility());
    }

    @Test
    public void contactAgentValidatesAndSendsTheRequestWithTheShowing() {
        Intent opened = openRow(1);
        ListingDetailsActivity details = Robolectric.buildActivity(ListingDetailsActivity.class, opened).setup().get();
        details.findViewById(R.id.contactAgentButton).performClick();
        Intent contactIntent = shadowOf(details).getNextStartedActivity();
        ContactAgentActivity contact = Robolectric.buildActivity(ContactAgentActivity.class, contactIntent).setup().get();
        // The agent name comes from the listing at row 1 in the stub data.
        assertEquals("Dana Reyes", text(contact, R.id.agentName));

        EditText name = (EditText) contact.findViewById(R.id.userName);
        EditText email = (EditText) contact.findViewById(R.id.userEmail);
        EditText phone = (EditText) contact.findViewById(R.id.userPhone);
        name.setText("Ann Lee");
        email.setText("ann@");
        // Submitting with the phone empty and a malformed email must flag both fields at once.
        shadowOf(contact).clickMenuItem(R.id.action_submit);
        assertEquals("Required", phone.getError().toString());
        assertEquals("Invalid email", email.getError().toString());

        email.setText("ann@example.com");
        phone.setText("5415550100");
        // Choosing yes and tapping the showing field opens a dialog holding date and time pickers.
        contact.findViewById(R.id.radioYes).performClick();
        contact.findViewById(R.id.showingText).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2027, 0, 15);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(14);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
        // The month argument to updateDate is zero-based, so 0 is January. The posted value below
        // must use Latin digits and 24-hour time.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sent from a phone in Persian, whose digits aren't Latin.
        Locale locale = Locale.getDefault();
        // The default locale is restored in finally so later tests are not affected.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            shadowOf(contact).clickMenuItem(R.id.action_submit);
        } finally {
            Locale.setDefault(locale);
        }
        // The phone number passes validation under that locale.
        assertNull(phone.getError());
        waitFor(contact::isFinishing);
        assertEquals("Sent!", ShadowToast.getTextOfLatestToast());
        // Only records from this device are read, which leaves out requests posted by other tests.
        List<Map<String, List<String>>> requests = recordsOfThisDevice("real_estate_listing_info_request");
        assertEquals("2027-01-15 14:30", requests.get(0).get("requested_showing_date").get(0));

        // A fresh contact screen fills the phone field from the last send.
        ContactAgentActivity again = Robolectric.buildActivity(ContactAgentActivity.class, contactIntent).setup().get();
        assertEquals("5415550100", text(again, R.id.userPhone));
    }
}
