/*
 * Calls AppTestSupport.server() once for the class and builds a new SnappClient before each test,
 * then checks the server's answers to real calls made through it. The search and signUp helpers
 * set every argument a test doesn't vary, and message reads the message field from a failed
 * response's JSON body.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.ListingsPage;
import com.vellavex.snapp_android_baseapp.models.User;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/** The stub API server's rules, through the app's own SnappClient. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private SnappClient client;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void connect() {
        client = SnappAdapter.getInstance().create(SnappClient.class);
    }

    /**
     * Every other argument is the same for all searches; nulls are passed on as given.
     */
    private ListingsPage search(String query, Double lat, Double lng, Double radius, String sortBy, String sortOrder) throws Exception {
        return client.getListings(query, lat, lng, radius, 1, 50, 42, "device", "", "list", sortBy, sortOrder).execute().body();
    }

    /**
     * The password "secret" set here is what accountRules later signs in with.
     */
    private Response<User> signUp(String email, String facebookId, String facebookToken) throws Exception {
        return client.createUser(email, "secret", "Ann", "Lee", facebookId, facebookToken, 42, "", "device", "").execute();
    }

    /**
     * Only for failed responses: Retrofit leaves errorBody null on success.
     */
    private String message(Response<?> response) throws Exception {
        return new JSONObject(response.errorBody().string()).optString("message");
    }

    @Test
    public void queryLanguageAllTermsAnyAlternativeAndComparisons() throws Exception {
        // Commas join terms that must all hold, and || joins alternatives within one term.
        // "ACTIVE" and "redmond" match "Active" and "Redmond", so case is ignored.
        ListingsPage page = search("simple_status~\"ACTIVE\",city=\"redmond\"||city=\"sisters\",bedrooms>=2,price<=900000", null, null, null, "price", "desc");
        assertTrue(page.getTotalEntries() > 0);
        // Starts at the largest double so the first price passes. Each later price must not exceed
        // the one before, which checks the descending sort.
        double last = Double.MAX_VALUE;
        for (Listing listing : page.getListings()) {
            assertEquals("Active", listing.getSimpleStatus());
            assertTrue(listing.getCity().equals("Redmond") || listing.getCity().equals("Sisters"));
            assertTrue(listing.getBeds() >= 2 && listing.getPrice() <= 900000 && listing.getPrice() <= last);
            last = listing.getPrice();
        }
        // = needs the whole value, not a prefix.
        assertEquals(0, search("city=\"redmo\"", null, null, null, null, null).getTotalEntries());
        // Date values take >= too: exactly six listings match.
        assertEquals(6, search("open_house_start_at>=2000-01-01", null, null, null, null, null).getTotalEntries());
        // With no query, only a point and a 5.0 radius, every listing returned lies in Redmond.
        for (Listing listing : search(null, 44.2726, -121.1739, 5.0, "distance", "asc").getListings()) {
            assertEquals("Redmond", listing.getCity());
        }
        // A bare field name with no operator is refused with 422.
        assertEquals(422, client.getListings("city", null, null, null, 1, 20, 42, "d", "", "list", null, null).execute().code());
    }

    @Test
    public void accountRules() throws Exception {
        // nanoTime keeps the address new on each run, so the first sign-up isn't refused as taken.
        String email = "rules" + System.nanoTime() + "@example.com";
        Response<User> created = signUp(email, null, null);
        assertTrue(created.isSuccessful());
        assertEquals(email, created.body().getEmail());
        assertEquals("Email has already been taken", message(signUp(email, null, null)));
        assertEquals(422, signUp("", null, null).code());

        // Signing in returns the same token as sign-up, and a wrong password gets 401.
        assertEquals(created.body().getAuthenticationToken(),
                client.getAuthToken(email, "secret", 42, "", "device", "").execute().body().getValue());
        assertEquals(401, client.getAuthToken(email, "wrong", 42, "", "device", "").execute().code());

        String facebookToken = "fb-" + System.nanoTime();
        // An unseen Facebook token fails with missing_email and a facebook_id. Signing up with
        // that id and token lets the same token sign in as the new email.
        Response<User> unknown = client.signInWithFacebook(facebookToken, 42, "", "device", "").execute();
        JSONObject missing = new JSONObject(unknown.errorBody().string());
        assertTrue(missing.getBoolean("missing_email"));
        signUp("fb" + email, missing.getString("facebook_id"), facebookToken);
        assertEquals("fb" + email, client.signInWithFacebook(facebookToken, 42, "", "device", "").execute().body().getEmail());
    }

    @Test
    public void favoriteRulesFollowTheUserToken() throws Exception {
        // Runs before the new user's token is put into AppConfig and expects 401.
        assertEquals(401, client.getFavoriteIds(42).execute().code());
        User user = signUp("fav" + System.nanoTime() + "@example.com", null, null).body();
        AppConfig.getInstance().setUserStringValue("userAuthToken", user.getAuthenticationToken());

        // A fresh user starts with no favorites, so after adding 1003 and 1007 and removing 1003,
        // only 1007 remains both as an id and as the first listing. An unknown id gets 404.
        assertEquals(404, client.createFavorite(9999, 42, "device", user.getId()).execute().code());
        assertTrue(client.createFavorite(1003, 42, "device", user.getId()).execute().isSuccessful());
        assertTrue(client.createFavorite(1007, 42, "device", user.getId()).execute().isSuccessful());
        assertTrue(client.deleteFavorite(1003, 42, "device", user.getId()).execute().isSuccessful());
        assertArrayEquals(new int[]{1007}, client.getFavoriteIds(42).execute().body());
        assertEquals(1007, client.getFavoriteListings(42, 1, 20).execute().body().getListings().get(0).getId());
    }
}
