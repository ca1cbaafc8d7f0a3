/*
 * Request body for asking about a listing: callers set the user, device and listing details
 * through setters, and Gson writes them out under snake_case names. The showing date is always
 * stored as text, either as given or formatted from an Android Time value.
 */
package com.vellavex.snapp_android_baseapp.models;

import android.text.format.Time;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RealEstateListingInfoRequest {

    @SerializedName("id")
    private int id;

    @SerializedName("app_id")
    private int appId;

    @SerializedName("real_estate_listing_id")
    private int realEstateListingId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("device_identifier")
    private String deviceIdentifier;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_email")
    private String userEmail;

    @SerializedName("user_phone")
    private String userPhone;

    @SerializedName("user_question")
    private String userQuestion;

    /**
     * Sent as a plain string; the Time overload of the setter produces the "yyyy-MM-dd HH:mm"
     * form.
     */
    @SerializedName("requested_showing_date")
    private String requestedShowingDate;

    @SerializedName("to_email")
    private String toEmail;

    public RealEstateListingInfoRequest(){}

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setRealEstateListingId(final int listingId) {
        this.realEstateListingId = listingId;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setUserEmail(final String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserPhone(final String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserQuestion(final String userQuestion) {
        this.userQuestion = userQuestion;
    }

    public void setDeviceIdentifier(final String deviceId) {
        this.deviceIdentifier = deviceId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    /**
     * Stores the string as given, with no check on its format.
     */
    public void setRequestedShowingDate(final String rsdString) {
        this.requestedShowingDate = rsdString;
    }

    /**
     * Copies the wall-clock fields of the Time into a Calendar in the device's default zone. Both
     * Time and Calendar count months from 0, so month passes through unchanged: month 0 prints as
     * "01". Seconds are forced to 0, so hour 14 and minute 5 give "14:05".
     */
    public void setRequestedShowingDate(final Time rsdTime){
        Calendar c = Calendar.getInstance();
        c.set(rsdTime.year, rsdTime.month, rsdTime.monthDay, rsdTime.hour, rsdTime.minute, 0);

        // 24-hour minute precision, in Latin digits whatever the device language. Leftover
        // milliseconds in the Calendar do not appear in this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The formatter also uses the default zone, so the fields copied in come back out as the
        // same text.
        this.requestedShowingDate = sdf.format(c.getTime());
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }
}
