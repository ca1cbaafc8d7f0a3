/*
 * Shows a form for asking an agent about the listing passed in the launching intent's "listing"
 * extra. The form is prefilled from cached answers or the signed-in user's profile. Name, email
 * and phone are checked whenever one of those fields loses focus and again on submit. A valid
 * submit caches the three values, builds a RealEstateListingInfoRequest and sends it
 * asynchronously, closing the screen on success and showing an error dialog otherwise. The shared
 * `showing` time starts at the current time, is changed by the date/time picker dialog, and is
 * attached to the request only when the "yes" radio button last set scheduleShowing.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.RealEstateListingInfoRequest;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;
import com.vellavex.snapp_android_baseapp.services.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ContactAgentActivity extends BaseFragmentActivity {
    private Listing listing;

    private TextView agentName;
    private TextView agentEmail;
    private TextView listingAddress;
    private ImageView agentImage;
    private EditText showingText;
    private EditText userName;
    private EditText userPhone;
    private EditText userEmail;
    private EditText userQuestions;
    private View container;

    /**
     * Requested showing moment; the picker's "Set" button changes this object in place and
     * setShowingText redisplays it.
     */
    private Time showing;

    /**
     * Keys under which cacheFormValues stores the last submitted answers and prefillForm reads
     * them back.
     */
    private static final String USER_NAME_CACHE_KEY = "contactAgentUserNameCache";
    private static final String USER_EMAIL_CACHE_KEY = "contactAgentUserEmailCache";
    private static final String USER_PHONE_CACHE_KEY = "contactAgentUserPhoneCache";
    /**
     * Built once per activity instance, when the field initialisers run at construction.
     */
    private SnappClient apiClient = SnappAdapter.getInstance().create(SnappClient.class);

    public ContactAgentActivity() {
    }

    /**
     * Written only by onRadioButtonClicked; submit reads it to decide whether the showing time
     * goes into the request.
     */
    private boolean scheduleShowing = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_agent_view);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setColoredTitle("Contact Agent");

        // The extras must contain "listing": getExtras() is null when the intent has no extras,
        // and listing is used again for the address and in submit.
        this.listing = this.getIntent().getExtras().getParcelable("listing");
        
        this.agentName = (TextView)this.findViewById(R.id.agentName);
        this.agentEmail = (TextView)this.findViewById(R.id.agentEmail);
        this.listingAddress = (TextView)this.findViewById(R.id.address);
        this.agentImage = (ImageView)this.findViewById(R.id.agentImage);
        this.showingText = (EditText)this.findViewById(R.id.showingText);
        // Stays hidden until the "yes" radio button is chosen.
        this.showingText.setVisibility(View.GONE);
        this.userName = (EditText)this.findViewById(R.id.userName);
        this.userEmail = (EditText)this.findViewById(R.id.userEmail);
        this.userPhone = (EditText)this.findViewById(R.id.userPhone);
        this.userQuestions = (EditText)this.findViewById(R.id.additionalQuestions);
        this.container = this.findViewById(R.id.container);

        // Touching the background dismisses the keyboard; returning false lets the touch carry on
        // to any other handling.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        // validateForm checks all three fields, not only the one being left, so leaving one field
        // also marks errors on the others.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateForm();
                }
            }
        };

        this.userName.setOnFocusChangeListener(onFocusChangeListener);
        this.userEmail.setOnFocusChangeListener(onFocusChangeListener);
        this.userPhone.setOnFocusChangeListener(onFocusChangeListener);

        String preferredAgentName = AppConfig.getInstance().getPreferredAgentName();
        this.agentName.setText(preferredAgentName);
        // An empty preferred agent name hides the whole name row rather than showing a blank
        // label.
        if (preferredAgentName.isEmpty()) {
            this.findViewById(R.id.agentNameWrapper).setVisibility(View.GONE);
        }
        this.agentEmail.setText(AppConfig.getInstance().getPreferredAgentEmail());
        this.listingAddress.setText(this.listing.getAddress());

        int newAgentImageId = AppConfig.getInstance().getPreferredAgentImage();
        // 0 means no preferred image is set, so the general agent image is tried; if that is also
        // 0 the ImageView keeps whatever the layout gave it.
        if (newAgentImageId == 0) {
            newAgentImageId = AppConfig.getInstance().getAgentImage();
        }
        if (newAgentImageId != 0) {
            // The image is masked to a rounded rectangle with corner radius 20: an opaque rounded
            // rectangle is drawn first, then the bitmap is drawn over it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), newAgentImageId);

            final int color = 0xFF424242;
            Bitmap circularBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circularBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent so the corners outside the rounded
            // rectangle stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, 20, 20, paint);

            // SRC_IN keeps bitmap pixels only where the rounded rectangle already painted alpha,
            // so the paint colour never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            this.agentImage.setImageBitmap(circularBitmap);
        }


        // Defaults to now, so both the text field and the picker start at the current date and
        // time.
        showing = new Time();
        showing.setToNow();
        setShowingText(showing);

        this.prefillForm();
    }

    /**
     * The time is rendered as month/day/two-digit-year, then " @ ", then a 12-hour clock hour,
     * minutes and AM/PM.
     */
    public void setShowingText(Time time) {
        this.showingText.setText(time.format("%m/%d/%y") + " @ " + time.format("%l:%M %p"));
    }

    /**
     * Each field prefers its cached value. Email and name fall back to the user profile; phone has
     * no fallback and may stay empty.
     */
    public void prefillForm() {
        String cachedEmail = AppConfig.getInstance().getUserStringValue(USER_EMAIL_CACHE_KEY);
        String cachedName = AppConfig.getInstance().getUserStringValue(USER_NAME_CACHE_KEY);
        String cachedPhone = AppConfig.getInstance().getUserStringValue(USER_PHONE_CACHE_KEY);

        if (!cachedEmail.isEmpty()) {
            this.userEmail.setText(cachedEmail);
        } else {
            this.userEmail.setText(UserService.getInstance().getEmail());
        }

        if (!cachedName.isEmpty()) {
            this.userName.setText(cachedName);
        } else {
            String firstName = UserService.getInstance().getFirstName();
            String lastName = UserService.getInstance().getLastName();
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
            // removeAll would throw once it had to remove something.
            List<String> list = new ArrayList<String>(Arrays.asList(new String[]{firstName, lastName}));
            // Drops empty name parts so a first name "Ann" with an empty last name gives "Ann",
            // not "Ann " with a trailing space.
            list.removeAll(Collections.singleton(""));
            this.userName.setText(android.text.TextUtils.join(" ", list));
        }

        this.userPhone.setText(cachedPhone);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.submit, menu);

        MenuItem item = menu.findItem(R.id.action_submit);
        Drawable d = item.getIcon();
        // Tints the submit icon with the configured text colour; SRC_ATOP keeps the icon's own
        // shape and transparency.
        d.setColorFilter(AppConfig.getInstance().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        item.setIcon(d);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen, and submit validates and sends; any other item goes to
        // the superclass.
        boolean handled = true;

        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_submit:
                this.submit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Every field is checked even after one fails, so all errors show at once. A field that passes
     * has its error cleared, so a corrected field loses its stale marker.
     */
    public boolean validateForm() {
        boolean valid = true;

        String required = "Required";

        if (this.userName.getText().toString().isEmpty()) {
            this.userName.setError(required);
            valid = false;
        } else {
            this.userName.setError(null);
        }

        if (this.userEmail.getText().toString().isEmpty()) {
            this.userEmail.setError(required);
            valid = false;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(this.userEmail.getText().toString()).matches()) {
            this.userEmail.setError("Invalid email");
            valid = false;
        } else {
            this.userEmail.setError(null);
        }

        if (this.userPhone.getText().toString().isEmpty()) {
            this.userPhone.setError(required);
            valid = false;
        } else {
            this.userPhone.setError(null);
        }

        return valid;
    }

    /**
     * Runs before the request is sent, so the answers are kept for next time even if sending
     * fails.
     */
    public void cacheFormValues() {
        AppConfig.getInstance().setUserStringValue(USER_EMAIL_CACHE_KEY, this.userEmail.getText().toString());
        AppConfig.getInstance().setUserStringValue(USER_PHONE_CACHE_KEY, this.userPhone.getText().toString());
        AppConfig.getInstance().setUserStringValue(USER_NAME_CACHE_KEY, this.userName.getText().toString());
    }

    public void submit() {
        // When the form is invalid nothing is sent; the only feedback is the field error markers.
        if (this.validateForm()) {
            this.cacheFormValues();

            RealEstateListingInfoRequest realEstateListingInfoRequest = new RealEstateListingInfoRequest();
            realEstateListingInfoRequest.setAppId(AppConfig.getInstance().getAppId());
            realEstateListingInfoRequest.setRealEstateListingId(this.listing.getId());
            realEstateListingInfoRequest.setUserEmail(this.userEmail.getText().toString());
            realEstateListingInfoRequest.setUserName(this.userName.getText().toString());
            realEstateListingInfoRequest.setUserPhone(this.userPhone.getText().toString());
            // Addressed to the same preferred agent email shown at the top of the form.
            realEstateListingInfoRequest.setToEmail(AppConfig.getInstance().getPreferredAgentEmail());
            realEstateListingInfoRequest.setUserQuestion(this.userQuestions.getText().toString());
            realEstateListingInfoRequest.setUserId(UserService.getInstance().getUserId());
            realEstateListingInfoRequest.setDeviceIdentifier(AppConfig.getInstance().getDeviceId());

            // When "no" was chosen, or neither button was clicked, the showing date is left unset
            // on the request.
            if (this.scheduleShowing == true) {
                realEstateListingInfoRequest.setRequestedShowingDate(showing);
            }

            Call<ResponseBody> call = apiClient.createInfoRequest(realEstateListingInfoRequest);
            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can show toasts and dialogs directly.
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(ContactAgentActivity.this, "Sent!", Toast.LENGTH_SHORT).show();
                        ContactAgentActivity.this.finish();
                    } else {
                        // A non-success HTTP status keeps the activity open with the form filled,
                        // so the user can submit again.
                        showErrorDialog(null, null, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showErrorDialog(null, null, null);
                }
            });
        }
    }

    /**
     * Receives clicks from radioYes and radioNo. The flag changes only when the clicked button is
     * checked, while the showing field's visibility follows the clicked button either way.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.radioYes:
                if (checked) {
                    this.scheduleShowing = true;
                }

                this.showingText.setVisibility(View.VISIBLE);
                break;
            case R.id.radioNo:
                if (checked) {
                    this.scheduleShowing = false;
                }

                this.showingText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens a date and time picker seeded from `showing`; only "Set" writes back, and "Cancel"
     * leaves `showing` and its text unchanged.
     */
    public void showDateTimePicker(View component) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dateTime = inflater.inflate(R.layout.datetime_picker, null);

        final DatePicker datePicker = (DatePicker) dateTime.findViewById(R.id.datePicker);
        // Time.month is 0-based, like DatePicker's month, so it passes through without adjustment.
        datePicker.updateDate(showing.year, showing.month, showing.monthDay);

        final TimePicker timePicker = (TimePicker) dateTime.findViewById(R.id.timePicker);
        timePicker.setCurrentHour(showing.hour);
        timePicker.setCurrentMinute(showing.minute);

        builder.setView(dateTime)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Time.set takes (second, minute, hour, monthDay, month, year); seconds
                        // are forced to 0.
                        showing.set(0, timePicker.getCurrentMinute(), timePicker.getCurrentHour(), datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
                        setShowingText(showing);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        builder.show();
    }

    protected void onResume() {
        super.onResume();

        // Reported on every resume, so returning to this screen counts as a new view.
        sendScreenViewed("Listing Info Request");
    }
}
