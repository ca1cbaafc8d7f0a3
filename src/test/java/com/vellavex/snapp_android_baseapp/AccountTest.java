/*
 * Robolectric tests drive the sign-in screen, the search list and the favorites screen against the
 * shared stub API server, polling the main looper until answers arrive. They cover favoriting
 * while signed out, the error dialogs for sign-in and sign-up, the Facebook path that asks for an
 * email only the first time, and paging of the favorites list. signOut clears only the stored
 * token and favorite ids, so an account made earlier in a test can sign in again later in the same
 * test.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.settle;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.signUpNewUser;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.ListingFavoriteService;
import com.vellavex.snapp_android_baseapp.services.UserService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.ResponseBody;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Jobs 12-14: favorites, sign in and sign up, and Facebook sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The nanoTime suffix gives each test instance an address not yet signed up on the shared
     * server.
     */
    private final String email = "buyer" + System.nanoTime() + "@example.com";

    @BeforeClass
    public static void startServer() {
        // The server starts once per JVM; later calls return the running one.
        server();
    }

    private UserAuthActivity openAuth(Intent intent) {
        return Robolectric.buildActivity(UserAuthActivity.class, intent).setup().get();
    }

    private void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * needAccount is clicked first to switch to the sign-up form before its fields are filled.
     */
    private void signUp(UserAuthActivity auth, String address) {
        auth.findViewById(R.id.needAccount).performClick();
        View form = auth.findViewById(R.id.userSignUpWrapper);
        fill(form, R.id.firstName, "Ann");
        fill(form, R.id.lastName, "Lee");
        fill(form, R.id.email, address);
        fill(form, R.id.password, "secret");
        form.findViewById(R.id.signUpButton).performClick();
    }

    /**
     * Always uses this test's email. Only the password varies, so a wrong one can be tried.
     */
    private void signIn(UserAuthActivity auth, String password) {
        View form = auth.findViewById(R.id.userSignInWrapper);
        fill(form, R.id.email, email);
        fill(form, R.id.password, password);
        form.findViewById(R.id.signInButton).performClick();
    }

    /**
     * Writes straight to the stored user values instead of using the UI. The empty token makes the
     * app treat the user as signed out.
     */
    private void signOut() {
        AppConfig.getInstance().setUserStringValue("userAuthToken", "");
        AppConfig.getInstance().setUserSet("favoriteIds", new java.util.HashSet<String>());
    }

    /**
     * Returns an empty string when no dialog has been shown, so waitFor conditions can poll
     * without null checks.
     */
    private String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void favoriteWhileSignedOutSignsUpFirstThenFavorites() {
        SearchListingsActivity search = Robolectric.buildActivity(SearchListingsActivity.class, new Intent().putExtra("viewId", "search")).setup().get();
        // Waits for laid-out children, not just adapter items, because getChildAt only sees
        // attached row views.
        waitFor(() -> search.findViewById(R.id.listView) != null
                && ((ListView) search.findViewById(R.id.listView)).getChildCount() > 0);
        ListView listView = (ListView) search.findViewById(R.id.listView);
        listView.getChildAt(0).findViewById(R.id.favorite).performClick();
        // A favorite tap while signed out starts the auth screen for a result instead of
        // favoriting.
        Intent authIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(UserAuthActivity.class.getName(), authIntent.getComponent().getClassName());

        UserAuthActivity auth = openAuth(authIntent);
        signUp(auth, email);
        waitFor(auth::isFinishing);
        // Hands the auth screen's result back to the search screen by hand. The pending favorite
        // then completes and the row shows its unfavorite control.
        shadowOf(search).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        waitFor(() -> listView.getChildAt(0).findViewById(R.id.unfavorite).getVisibility() == View.VISIBLE);

        // The favorite is checked after signing out and back in, so it must come back from the
        // server into FavoriteService.
        int favoriteId = ((Listing) listView.getAdapter().getItem(0)).getId();
        signOut();
        UserAuthActivity again = openAuth(new Intent());
        signIn(again, "secret");
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(FavoriteService.getInstance().isFavorite(favoriteId));
    }

    @Test
    public void wrongPasswordAndTakenEmailShowTheirErrors() {
        // The first sign-up creates the account, which makes the later sign-up with the same email
        // fail.
        signUp(openAuth(new Intent()), email);
        waitFor(() -> UserService.getInstance().isSignedIn());
        signOut();

        UserAuthActivity auth = openAuth(new Intent());
        signIn(auth, "wrong");
        waitFor(() -> latestDialogTitle().equals("Sign In Failed"));
        // A failed sign-in leaves the auth screen open.
        assertFalse(auth.isFinishing());

        signUp(auth, email);
        waitFor(() -> latestDialogTitle().equals("Sign Up Failed"));
        // The dialog's message is the server's error text.
        assertEquals("Email has already been taken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void facebookAsksForAnEmailOnceThenSignsStraightIn() {
        // A fresh Facebook token for each run. The second sign-in below with the same user is
        // expected to finish without asking for an email again.
        AccessToken facebookUser = new AccessToken("fb-token-" + System.nanoTime(), "fb-user");
        AccessToken.setCurrentAccessToken(facebookUser);
        UserAuthActivity auth = openAuth(new Intent());
        auth.findViewById(R.id.facebookLogin).performClick();
        waitFor(() -> latestDialogTitle().equals("Email"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(email);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click posted before waiting for the screen to finish.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(auth::isFinishing);
        assertEquals(email, UserService.getInstance().getEmail());

        signOut();
        AccessToken.setCurrentAccessToken(facebookUser);
        UserAuthActivity again = openAuth(new Intent());
        again.findViewById(R.id.facebookLogin).performClick();
        waitFor(again::isFinishing);
        assertEquals(email, UserService.getInstance().getEmail());
        // Cleared so later tests start with no Facebook token.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void facebookWithoutATokenShowsAnError() {
        AccessToken.setCurrentAccessToken(null);
        UserAuthActivity auth = openAuth(new Intent());
        auth.findViewById(R.id.facebookLogin).performClick();
        // No waitFor here: the error dialog must already be showing when the click returns.
        assertEquals("Error", latestDialogTitle());
    }

    @Test
    public void favoritesTabPagesTheFavoritesAndAsksAgainForAPageThatFailed() {
        signUpNewUser();
        final int[] made = {0};
        // Creates 22 favorites, ids 1001 to 1022, and counts each successful answer so the wait
        // below knows when all are stored.
        for (int id = 1001; id <= 1022; id++) {
            FavoriteService.getInstance().favorite(id, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    made[0]++;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
        waitFor(() -> made[0] == 22);
        FavoriteListingsActivity favorites = Robolectric.buildActivity(FavoriteListingsActivity.class, new Intent().putExtra("viewId", "favorites")).setup().get();
        ListView listView = (ListView) favorites.findViewById(R.id.listView);
        // The first page holds 20 of the 22.
        waitFor(() -> listView.getAdapter().getCount() == 20);
        String token = UserService.getInstance().getAuthToken();
        // An invalid token makes the next-page request fail. After 500 ms the count must still be
        // 20. The real token is then restored, and scrolling away and back to the last row must
        // ask for that page again, bringing the count to 22.
        AppConfig.getInstance().setUserStringValue("userAuthToken", "expired");
        listView.setSelection(19);
        settle(500);
        AppConfig.getInstance().setUserStringValue("userAuthToken", token);
        assertEquals(20, listView.getAdapter().getCount());
        listView.setSelection(0);
        listView.setSelection(19);
        waitFor(() -> listView.getAdapter().getCount() == 22);

        // A page asked for while the first one loads is not skipped.
        ListingFavoriteService service = new ListingFavoriteService();
        final List<Listing> second = new ArrayList<>();
        // page() is called only from the first page's callback, after that load has finished.
        service.getListings(new ListingFavoriteService.SearchCallback() {
            @Override
            public void onResponse(ArrayList<Listing> listings, ResponseBody errorBody) {
                service.page(new ListingFavoriteService.SearchCallback() {
                    @Override
                    public void onResponse(ArrayList<Listing> listings, ResponseBody errorBody) {
                        second.addAll(listings);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        // Ignored while the first page loads, so its callback never runs.
        service.page(null);
        // 22 favorites minus a first page of 20 leaves 2 for the second page.
        waitFor(() -> second.size() == 2);
    }

    @Test
    public void favoritesTabShowsNoFavoritesLabel() {
        signUpNewUser();
        FavoriteListingsActivity favorites = Robolectric.buildActivity(FavoriteListingsActivity.class).setup().get();
        // A new user has no favorites, so the empty-state label appears.
        waitFor(() -> favorites.findViewById(R.id.noFavorites).getVisibility() == View.VISIBLE);
    }

    @Test
    public void favoritesTabSignedOutOpensSignInAndCancelCloses() {
        // Signed out, the favorites screen opens sign-in at once, and a cancelled result makes it
        // finish.
        FavoriteListingsActivity favorites = Robolectric.buildActivity(FavoriteListingsActivity.class).setup().get();
        Intent authIntent = shadowOf(favorites).getNextStartedActivityForResult().intent;
        assertEquals(UserAuthActivity.class.getName(), authIntent.getComponent().getClassName());
        shadowOf(favorites).receiveResult(authIntent, Activity.RESULT_CANCELED, null);
        assertTrue(favorites.isFinishing());
    }
}
