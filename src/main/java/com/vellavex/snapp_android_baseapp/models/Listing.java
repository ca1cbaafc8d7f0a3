/*
 * Real-estate listing model that Gson fills from JSON field names and that Android components pass
 * around as a Parcelable. Some getters swap missing data for defaults (an empty array, an empty
 * string, 0.0), while the rest return stored values, null included. writeToParcel and the
 * protected Parcel constructor form a pair that writes and reads every field in one fixed order.
 * Dates are encoded as epoch milliseconds with -1 standing for null, and CREATOR links the two.
 */
package com.vellavex.snapp_android_baseapp.models;

import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Listing implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("address")
    private String address;

    @SerializedName("state")
    private String state;

    @SerializedName("city")
    private String city;

    @SerializedName("zipcode")
    private String zipcode;

    /**
     * Boxed Double, so a listing with no price in the JSON keeps null here rather than 0.
     */
    @SerializedName("price")
    private Double price;

    /**
     * The int counts default to 0 when the JSON omits them, so a missing value cannot be told
     * apart from a real zero.
     */
    @SerializedName("full_baths")
    private int baths;

    @SerializedName("partial_baths")
    private int partialBaths;

    @SerializedName("bedrooms")
    private int beds;

    @SerializedName("min_sq_ft")
    private Double sqFt;

    @SerializedName("min_acres")
    private Double acres;

    /**
     * Null when the JSON has no images; getImages hides this case from callers.
     */
    @SerializedName("images")
    private String[] images;

    @SerializedName("description")
    private String description;

    /**
     * Filled from the JSON listing_id, not from id, which holds the numeric record id.
     */
    @SerializedName("listing_id")
    private String mlsNumber;

    @SerializedName("courtesy_of")
    private String courtesyOf;

    @SerializedName("url")
    private String url;

    /**
     * Boxed so that absent coordinates stay null here; the getters turn null into 0.0.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    /**
     * Returned by getMls, not by a getter named after the field.
     */
    @SerializedName("market")
    private String market;

    @SerializedName("open_house_start_at")
    private Date openHouseStartAt;

    @SerializedName("open_house_end_at")
    private Date openHouseEndAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("simple_property_type")
    private String simplePropertyType;

    @SerializedName("simple_property_subtype")
    private String simplePropertySubtype;

    @SerializedName("simple_status")
    private String simpleStatus;

    @SerializedName("year_built")
    private int yearBuilt;

    @SerializedName("county")
    private String county;

    @SerializedName("property_type")
    private String propertyType;

    @SerializedName("property_subtype")
    private String propertySubtype;

    @SerializedName("status")
    private String status;

    @SerializedName("zoning")
    private String zoning;

    @SerializedName("agent_name")
    private String agentName;

    @SerializedName("office_name")
    private String officeName;

    @SerializedName("created_at")
    private Date createdAt;

    /**
     * No-argument constructor that lets Gson and Parceler create an empty instance before they set
     * the fields.
     */
    public Listing(){}

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public Double getPrice() {
        return price;
    }

    public int getBaths() {
        return baths;
    }
    public int getPartialBaths(){ return partialBaths;}

    public int getBeds() {
        return beds;
    }

    public Double getSqFt() {
        return sqFt;
    }

    public String[] getImages() {
        // Returns a fresh empty array when images is null, so callers can loop over the result
        // safely. Otherwise it returns the stored array itself, and changes made to it by a caller
        // change this listing.
        return (images == null) ? (new String[0]) : images;
    }

    public String getDescription() {
        return description;
    }

    public String getMlsNumber(){
        // Null becomes "", so callers can concatenate or compare the result without a null check.
        return (mlsNumber == null) ? "" : mlsNumber;
    }

    public String getCourtesyOf(){
        return courtesyOf;
    }

    public String getUrl() {
        return url;
    }

    public Double getLat() {
        // A missing latitude reads as 0.0, as does getLng for a missing longitude; callers cannot
        // see null through these getters.
        return (lat == null) ? 0.0 : lat;
    }

    public Double getLng() {
        return (lng == null) ? 0.0 : lng;
    }

    /**
     * Returns the market field.
     */
    public String getMls() {
        return market;
    }

    public Date getOpenHouseStartAt() {
        return openHouseStartAt;
    }

    public Date getOpenHouseEndAt() {
        return openHouseEndAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getSimplePropertyType() {
        return simplePropertyType;
    }

    public String getSimplePropertySubtype() {
        return simplePropertySubtype;
    }

    public String getSimpleStatus() {
        return simpleStatus;
    }

    public int getYearBuilt() {
        return yearBuilt;
    }

    public Double getAcres() {
        return acres;
    }

    /**
     * Drops empty and missing parts and joins the rest with ", ". For example, "12 Main St",
     * "Springfield", "", "12345" gives "12 Main St, Springfield, 12345".
     */
    public String getFullAddress(){
        // The list is copied into an ArrayList because the fixed-size list from Arrays.asList
        // throws on removeAll as soon as it has to remove an element.
        List<String> addressParts = new ArrayList<String>(Arrays.asList(address, city, state, zipcode));
        // Removes every occurrence of "" and of null. A part made only of spaces, such as " ", is
        // kept and joined.
        addressParts.removeAll(Arrays.asList("", null));
        return TextUtils.join(", ", addressParts);
    }

    /**
     * Same approach as getFullAddress but without the state. For example, "12 Main St",
     * "Springfield", "IL", "12345" gives "12 Main St, Springfield, 12345", and a null city gives
     * "12 Main St, 12345".
     */
    public String getSummaryAddress(){
        List<String> addressParts = new ArrayList<String>(Arrays.asList(address, city, zipcode));
        addressParts.removeAll(Arrays.asList("", null));
        return TextUtils.join(", ", addressParts);
    }

    /**
     * Null becomes "", like getMlsNumber, so the result can go straight into a view.
     */
    public String getOfficeName() {return officeName == null ? "" : officeName;}

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor below, which reads the
        // values back in exactly this sequence. Reordering or inserting a write on one side only
        // shifts every later value into the wrong field.
        dest.writeInt(this.id);
        dest.writeInt(this.baths);
        dest.writeInt(this.partialBaths);
        dest.writeInt(this.beds);
        dest.writeInt(this.yearBuilt);
        dest.writeString(this.address);
        dest.writeString(this.state);
        dest.writeString(this.city);
        dest.writeString(this.zipcode);
        dest.writeString(this.county);
        // The boxed Doubles go through writeValue, which writes a type tag and so can carry null.
        // The constructor reads them back with readValue and a cast.
        dest.writeValue(this.price);
        dest.writeString(this.mlsNumber);
        dest.writeString(this.description);
        dest.writeValue(this.sqFt);
        dest.writeValue(this.acres);
        dest.writeString(this.propertyType);
        dest.writeString(this.propertySubtype);
        dest.writeString(this.status);
        dest.writeString(this.simpleStatus);
        dest.writeString(this.zoning);
        // Longitude is written before latitude, and the constructor reads them in the same order.
        dest.writeValue(this.lng);
        dest.writeValue(this.lat);
        // writeStringArray also accepts null, and createStringArray then gives null back, so a
        // listing without images round-trips with images still null.
        dest.writeStringArray(this.images);
        // Dates travel as epoch milliseconds, with -1 marking null. A Date whose getTime() is
        // exactly -1 therefore also reads back as null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeString(this.market);
        dest.writeString(this.simplePropertyType);
        dest.writeString(this.simplePropertySubtype);
        dest.writeString(this.url);
        dest.writeString(this.agentName);
        dest.writeString(this.officeName);
        dest.writeString(this.courtesyOf);
        dest.writeLong(openHouseStartAt != null ? openHouseStartAt.getTime() : -1);
        dest.writeLong(openHouseEndAt != null ? openHouseEndAt.getTime() : -1);
    }

    /**
     * Rebuilds a listing by reading each value in the order writeToParcel wrote it. Other code
     * reaches this constructor only through CREATOR.
     */
    protected Listing(android.os.Parcel in) {
        this.id = in.readInt();
        this.baths = in.readInt();
        this.partialBaths = in.readInt();
        this.beds = in.readInt();
        this.yearBuilt = in.readInt();
        this.address = in.readString();
        this.state = in.readString();
        this.city = in.readString();
        this.zipcode = in.readString();
        this.county = in.readString();
        // readValue returns either null or the Double written earlier; Double's class loader is
        // passed for that lookup.
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.mlsNumber = in.readString();
        this.description = in.readString();
        this.sqFt = (Double) in.readValue(Double.class.getClassLoader());
        this.acres = (Double) in.readValue(Double.class.getClassLoader());
        this.propertyType = in.readString();
        this.propertySubtype = in.readString();
        this.status = in.readString();
        this.simpleStatus = in.readString();
        this.zoning = in.readString();
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.images = in.createStringArray();
        long tmpCreatedAt = in.readLong();
        // -1 is turned back into null; any other value becomes a Date at that epoch millisecond.
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        this.market = in.readString();
        this.simplePropertyType = in.readString();
        this.simplePropertySubtype = in.readString();
        this.url = in.readString();
        this.agentName = in.readString();
        this.officeName = in.readString();
        this.courtesyOf = in.readString();
        long tmpOpenHouseStartAt = in.readLong();
        this.openHouseStartAt = tmpOpenHouseStartAt == -1 ? null : new Date(tmpOpenHouseStartAt);
        long tmpOpenHouseEndAt = in.readLong();
        this.openHouseEndAt = tmpOpenHouseEndAt == -1 ? null : new Date(tmpOpenHouseEndAt);
    }

    /**
     * Android looks up this static CREATOR to rebuild a Listing from a Parcel, and calls newArray
     * when it needs a typed array of listings.
     */
    public static final Parcelable.Creator<Listing> CREATOR = new Parcelable.Creator<Listing>() {
        @Override
        public Listing createFromParcel(android.os.Parcel source) {
            return new Listing(source);
        }

        @Override
        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };
}
