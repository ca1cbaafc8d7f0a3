/*
 * Gson-mapped page of search results that holds the total entry and page counts together with the
 * listings on this page, annotated for Parceler.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class ListingsPage {

    @SerializedName("total_entries")
    private int totalEntries;

    @SerializedName("total_pages")
    private int totalPages;

    @SerializedName("listings")
    private ArrayList<Listing> listings;

    public int getTotalEntries(){
        return totalEntries;
    }

    public int getTotalPages(){ return totalPages; }

    /**
     * Returns the stored list itself, which is null if the JSON had no listings field.
     */
    public ArrayList<Listing> getListings(){return listings;}
}
