/*
 * Builds list rows from AppConfig. getView turns a flat position into a section and a row, asks
 * AppConfig for that cell's type, and inflates either a map row or a text row with an icon, a
 * label and detail text. Each text row adds its measured height to totalRowHeight. A map row uses
 * that sum, the screen height and the action bar height to size itself, then resets the sum, so
 * the map row's height depends on which text rows were built before it. The context must be an
 * Activity, because the map row casts it. getLocationFromAddress geocodes a place name and takes
 * no part in building rows.
 */
package com.vellavex.snapp_android_baseapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for a list driven entirely by AppConfig, keyed by mViewId. The rows of every section
 * follow one another, and getCount totals them.
 */
public class ListViewAdapter extends BaseAdapter{
	private Context mContext;
	private String mViewId;
	/**
	 * Each adapter's own, from its context.
	 */
	private LayoutInflater inflater=null;
	
	/**
	 * Views and config data for one text row, stored as that row's tag.
	 */
	public class Holder{
		TextView tv;
	    ImageView img;
	    TextView dtv;
	    
	    JSONObject cellData;
	    String imageName;
	}
	
	/**
	 * savedInstanceState is kept only so it can be passed to MapView.onCreate when a map row is
	 * built.
	 */
	public ListViewAdapter(Context c, String viewId, Bundle savedInstanceState){
		mContext = c;
		mViewId = viewId;
		inflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSavedInstanceState = savedInstanceState;
		
		
	}
	
	@Override
	public int getCount() {
		// Counts are read per section under keys built from the view id, so for two sections the
		// sum is the values at "<viewId>_numberOfRowsInSection0" and
		// "<viewId>_numberOfRowsInSection1".
		int sections = AppConfig.getInstance().getInt(mViewId + "_numberOfSections");
		int rows = 0;
		for(int i = 0; i< sections; i++) {
			rows += AppConfig.getInstance().getInt(mViewId + "_numberOfRowsInSection" + i);
		}
		return rows;
	}
	
	@Override
	public Object getItem(int position) {
		// Rows have no backing item objects or ids, because getView reads everything from
		// AppConfig by position.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * These hold the view and map of the most recently built map row, and each new map row
	 * replaces them.
	 */
	MapView mapView;
	GoogleMap map;
	
	/**
	 * Asks Geocoder for up to five matches and returns the first as a LatLng. It returns null if
	 * the lookup throws, returns null, or finds no match, because get(0) on an empty list throws
	 * and the catch returns null.
	 */
	public LatLng getLocationFromAddress(String strAddress){

		Geocoder coder = new Geocoder(mContext);
		List<Address> address;
		LatLng p1 = null;

		try {
		    // May throw an IOException
		    address = coder.getFromLocationName(strAddress, 5);
		    if (address == null) {
		        return null;
		    }
		    Address location = address.get(0);
		    location.getLatitude();
		    location.getLongitude();

		     p1 = new LatLng(location.getLatitude(), location.getLongitude());

		} catch (Exception ex) {

		    ex.printStackTrace();
		    return null;
		}

		return p1;

	}
	
	/**
	 * The section where the position walk in getView starts.
	 */
	private final int section = 0;
	/**
	 * Sum of the measured heights of the text rows built since the last map row.
	 */
	private int totalRowHeight = 0;
	
	private Bundle mSavedInstanceState;
	
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		View rowView = null;
		// Finds the section that holds the position, and the row within that section.
		int section = this.section;
		// For example, if the sections have 3 and 2 rows, position 4 exceeds section 0, so 3 is
		// subtracted and the walk stops at row 1 of section 1.
		int row = position;
		while (row >= AppConfig.getInstance().getInt(mViewId + "_numberOfRowsInSection" + section)) {
			row -= AppConfig.getInstance().getInt(mViewId + "_numberOfRowsInSection" + section++);
		}
		
		String cellType = AppConfig.getInstance().getCellType(mViewId, row, section);
		if(cellType.equals("map")) {
			rowView = inflater.inflate(R.layout.map_layout, parent, false);
			mapView = (MapView)rowView.findViewById(R.id.mapView);
            mapView.onCreate(mSavedInstanceState);  
             
            map= mapView.getMap();  
             
            
            // The marker and camera are set only when getMap returned a map.
            if(map!=null)
            {
    			// Places a marker at the agent position from AppConfig and animates the camera to
    			// zoom level 15 there.
    			LatLng latLng =  new LatLng(AppConfig.getInstance().getAgentLat(), AppConfig.getInstance().getAgentLng());
                map.addMarker(new MarkerOptions().position(latLng));
                MapsInitializer.initialize(mContext);  
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);  
                map.animateCamera(cameraUpdate);  
            
            }
            
            // This cast requires the adapter's context to be an Activity.
            Activity activity = (Activity) mContext;
            Display display = activity.getWindowManager().getDefaultDisplay(); 
            
            Point size = new Point();
            display.getSize(size); 
            int height = size.y; 
            
            int actionBarHeight = activity.getActionBar().getHeight(); 
            

            // The row is measured with no constraints, so myHeight is its natural height.
            rowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));    
            // For example, a screen height of 1920, an action bar of 168, text rows of 600 and a
            // map row of 400 give a minimum height of 752.
            int myHeight = rowView.getMeasuredHeight();            

            // Stretch the map row to fill the screen space left below the other rows
            rowView.setMinimumHeight(height - actionBarHeight - totalRowHeight - myHeight);
            // The sum is reset so that text rows built after this map row start a new total.
            totalRowHeight = 0;
		}
		else {
			// Every call makes a fresh Holder and inflates a fresh layout, so convertView is not
			// reused.
			Holder holder = new Holder();
			rowView = inflater.inflate(R.layout.listview_row, null);
		    
		    holder.tv=(TextView) rowView.findViewById(R.id.textView1);
		    holder.img=(ImageView) rowView.findViewById(R.id.imageView1);
		    holder.dtv=(TextView) rowView.findViewById(R.id.detailTextView);
		    holder.cellData = AppConfig.getInstance().getCellData(mViewId, row, section);
		    String imageName = AppConfig.getInstance().getCellImageName(mViewId, row, section);
		    holder.imageName = imageName;
		    
		    // Only built-in icons get the home icon color filter, and custom images keep their own
		    // colors.
		    if(!AppConfig.getInstance().isCustomCellImage(mViewId, row, section)) {
		    	holder.img.setColorFilter(AppConfig.getInstance().getHomeIconColor());
		    }
		    
		    int imgId = AppConfig.getInstance().getCellImageId(imageName);
		    // An id of zero or less means there is no drawable, so the image view is removed from
		    // the layout.
		    if(imgId > 0) {
		    	Drawable draw = parent.getResources().getDrawable(imgId);
			    holder.img.setVisibility(View.VISIBLE);
			    holder.img.setImageDrawable(draw);
		    }
		    else {
			    holder.img.setVisibility(View.GONE);
		    }
		    String label = AppConfig.getInstance().getCellText(mViewId, row, section);
		    holder.tv.setText(label);
		    holder.tv.setTextColor(AppConfig.getInstance().getHomeIconColor());
		    
		    String detailLabel = AppConfig.getInstance().getCellDetailText(mViewId, row, section);		    
		    holder.dtv.setText(detailLabel);
		    holder.dtv.setTextColor(AppConfig.getInstance().getHomeIconColor());
		    rowView.setTag(holder);
		    
		    // The unconstrained height is added to the sum that the next map row will subtract.
		    rowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));    
		    totalRowHeight += rowView.getMeasuredHeight();
		}
	    return rowView;
	}
	
}
