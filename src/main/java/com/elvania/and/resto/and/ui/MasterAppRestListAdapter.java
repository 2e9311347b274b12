/*
 * Binds a list of restaurants to rows that show the name, distance, address, open status,
 * cuisines, order types and logo. The row controls that appear depend on which screen created the
 * adapter. On the general screen a row also offers calling, locating the restaurant on a map and a
 * favourite checkbox. Checkbox changes are written through RestaurentFavouriteService and
 * announced with a local "OnMarkFavRest" broadcast. filter rebuilds the visible list from a
 * snapshot taken at construction, matching the search text against the same fields the rows
 * display.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.service.RestaurentFavouriteService;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;
import com.elvania.universalimageloader.core.ImageLoader;
import com.elvania.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MasterAppRestListAdapter extends BaseAdapter
{
	private LayoutInflater 				inflater = null;
	ArrayList<RestaurantDeploymentData> restList;
	/**
	 * A copy taken at construction. restList keeps the caller's own list object, which filter
	 * clears and refills in place.
	 */
	ArrayList<RestaurantDeploymentData> allRestoList;
	/**
	 * Left null when favoriteList is true; getView reads it only when favoriteList is false.
	 */
	Set<Integer> 						setFavRest;
	Context 							context = null;
	ImageLoader 						imageLoader;
	DecimalFormat 						decimalFormat;
	RestoCustomListener 				listener;
	LocateRestListener 					locateBtnClickListener;
	boolean 							favoriteList = false;
	String 								callerFragmentName = null;
	boolean 							isLoggedInUser = false;
	
	
	public MasterAppRestListAdapter (Context context, ArrayList<RestaurantDeploymentData> restList, RestoCustomListener listener, boolean favoriteList, String callerFragmentName,
			LocateRestListener locateBtnClickListener)
	{
		this.restList = restList != null ? restList : new ArrayList<RestaurantDeploymentData>();
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(config);
		this.listener = listener;
		// The pattern keeps at most two decimals and drops trailing zeros: 3.14159 becomes "3.14"
		// and 2.0 becomes "2".
		decimalFormat = new DecimalFormat("#.##");
		this.favoriteList = favoriteList;
		this.allRestoList = restList != null ? new ArrayList<RestaurantDeploymentData>(restList) : new ArrayList<RestaurantDeploymentData>();
		this.callerFragmentName = callerFragmentName;
		this.locateBtnClickListener = locateBtnClickListener;
		
		// This login check is made once here; both the favourite lookup and the checkbox handler
		// depend on it.
		isLoggedInUser = AndroidAppUtil.getUserLogInStatus(context) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn;		

		// A logged-out user gets an empty set, so no row starts checked.
		if(!favoriteList) {
			setFavRest = isLoggedInUser ?  new RestaurentFavouriteService(context).getFavoriteRestaurantListMap() : new HashSet<Integer>();
		}
	}
	
	

	/**
	 * Re-reads the favourite IDs, or sets an empty set when logged out, so the next getView
	 * reflects changes made elsewhere.
	 */
	public void loadFavRestSet() {
		setFavRest = isLoggedInUser ?  new RestaurentFavouriteService(context).getFavoriteRestaurantListMap() : new HashSet<Integer>();
	}
	

	
	@Override
	public int getCount() {
		return restList != null ?  restList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return restList != null ?  restList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}

	
	/**
	 * Caches the row's child views so recycled rows skip findViewById. imgDirection and
	 * txtViewTxtMarkerNo are never looked up, so they stay null.
	 */
	static class ViewHolder {
        TextView txtViewRestName;
        ImageView imgViewRestoIcon;
        TextView txtViewRestAddress;
        View imgShowOnMap;
        View imgDirection;
        TextView txtViewMarkerNo;
        TextView txtViewDistance;
        CheckBox checkBoxMarFavRest;
        TextView txtViewCuisions;
        TextView txtViewOrderTypes;
        ImageView imageViewCall;
        Button txtViewRestOpenStatus;
        TextView txtViewRestaurantIndex;
    }	

	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
        ViewHolder holder;
        
        if(view == null) {
            view = inflater.inflate(R.layout.listview_restlist_layout, parent, false);
            holder = new ViewHolder();
            holder.txtViewRestName = (TextView)view.findViewById(R.id.txtViewRestoName);
            holder.imgViewRestoIcon = (ImageView)view.findViewById(R.id.imgRestoIcon);
            holder.txtViewRestAddress = (TextView)view.findViewById(R.id.txtViewRestoAddress);
            holder.txtViewCuisions = (TextView)view.findViewById(R.id.txtViewCuisions);
            holder.txtViewOrderTypes = (TextView)view.findViewById(R.id.txtViewOrderTypes);
            holder.txtViewDistance = (TextView)view.findViewById(R.id.txtViewDistance);
            holder.checkBoxMarFavRest = (CheckBox)view.findViewById(R.id.checkBoxMarFavRest);
            holder.imgShowOnMap = view.findViewById(R.id.imgShowOnMap);
            holder.imageViewCall = (ImageView)view.findViewById(R.id.imageViewCall);
            holder.txtViewRestOpenStatus = (Button)view.findViewById(R.id.txtViewRestOpenStatus);
            holder.txtViewRestaurantIndex = (TextView)view.findViewById(R.id.txtViewRestaurantIndex);
            
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        
        RestaurantDeploymentData restaurantData = (RestaurantDeploymentData)getItem(position);
        holder.txtViewRestName.setText(restaurantData.getBusinessTag());
        
        String distance = "";
        // A distance of zero or less leaves the text empty, and the view is then hidden.
        if(restaurantData.getDistance2Restaurant() > 0) {
	        // metres to miles
	        double distInMiles = (restaurantData.getDistance2Restaurant() / AndroidAppConstants.DISTANCE_UNIT);
	        distance = decimalFormat.format(distInMiles) + " mi";
        }
        holder.txtViewDistance.setText(distance);
        holder.txtViewDistance.setVisibility(AndroidAppUtil.isBlank(distance) ? View.GONE : View.VISIBLE);
        
        StringBuilder address = new StringBuilder();
        // Builds the area on one line, then "city, state" on the next, followed by ", zipcode"
        // only when a zipcode is present.
        address.append(restaurantData.getArea()).append("\n").append(restaurantData.getCity()).append(", ").append(restaurantData.getState());
        if(!AndroidAppUtil.isBlank(restaurantData.getZipcode())) {
        	address.append(", ").append(restaurantData.getZipcode());
        }
        holder.txtViewRestAddress.setText(address.toString());

        // The button is hidden but keeps its space when there is no next-open time; its background
        // shows open for "Y" and closed otherwise.
        holder.txtViewRestOpenStatus.setVisibility(AndroidAppUtil.isBlank(restaurantData.getNextOpenTime()) ? View.INVISIBLE : View.VISIBLE);
        holder.txtViewRestOpenStatus.setBackgroundResource("Y".equalsIgnoreCase(restaurantData.getRestOpenStatus()) ? R.drawable.btn_rest_open : R.drawable.btn_rest_closed);
        holder.txtViewRestOpenStatus.setText(AndroidAppUtil.isBlank(restaurantData.getNextOpenTime()) ? "" : restaurantData.getNextOpenTime());
        
        // The position is stored on the view because rows are recycled; the click handler reads
        // the position from the tag rather than from a captured value.
        holder.txtViewRestOpenStatus.setTag(position);
        holder.txtViewRestOpenStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int pos = (Integer)v.getTag();
				RestaurantDeploymentData rdd = (RestaurantDeploymentData) getItem(pos);
				
				locateBtnClickListener.showRestaurantCalender(rdd);
			}
		});
        
        String cuisinesStr = "";
        if(!AndroidAppUtil.isBlank(restaurantData.getCuisines())) {
        	cuisinesStr = restaurantData.getCuisines();
        }
        holder.txtViewCuisions.setText(cuisinesStr);
        
        // Labels are joined with " | ", so a restaurant offering carry-out and delivery but not
        // dine-in shows "<takeaway label> | <delivery label>"; with none of them, the row is
        // hidden.
        StringBuilder ordTypes = new StringBuilder();
		if("Y".equalsIgnoreCase(restaurantData.getDinIn())) {
			ordTypes.append(context.getResources().getString(R.string.DeliveryType_Dining));
		}		
		if("Y".equalsIgnoreCase(restaurantData.getCarryOut())) {
			ordTypes.append(ordTypes.length() > 0 ? " | " : "").append(context.getResources().getString(R.string.DeliveryType_Takeaway));
		}		
		if("Y".equalsIgnoreCase(restaurantData.getDelivery())) {
			ordTypes.append(ordTypes.length() > 0 ? " | " : "").append(context.getResources().getString(R.string.DeliveryType_HomeDelivery));
		}		
        holder.txtViewOrderTypes.setText(ordTypes.toString());
        holder.txtViewOrderTypes.setVisibility(ordTypes.length() > 0 ? View.VISIBLE : View.GONE);
        
        // The logo location is built from the facility id and passed through
        // AndroidAppUtil.toServerUrl before it is loaded.
        String logoUrl = "https://www.restaurant.example/RestoWeb/FileRendererServlet?fileName=" + restaurantData.getFacilityId()
        		+ "_logo.png&imgLoc=receipt_images";
        imageLoader.displayImage(AndroidAppUtil.toServerUrl(logoUrl), holder.imgViewRestoIcon);   
              
        // The search screen and the map list screen hide the favourite, call and map controls; the
        // map list screen also numbers rows from 1.
        if(SearchRestaurantActivity.class.getName().equals(callerFragmentName)) {
        	holder.checkBoxMarFavRest.setVisibility(View.INVISIBLE);
        	holder.imageViewCall.setVisibility(View.INVISIBLE);
        	holder.imgShowOnMap.setVisibility(View.INVISIBLE);
        }else if(MapRestListFragment.class.getName().equals(callerFragmentName)) {
        	holder.checkBoxMarFavRest.setVisibility(View.INVISIBLE);
        	holder.imageViewCall.setVisibility(View.INVISIBLE);
        	holder.txtViewRestaurantIndex.setText(String.valueOf(position + 1));
        	holder.imgShowOnMap.setVisibility(View.INVISIBLE);
        }
        else {
		     // The old listener is removed before setChecked so that binding a recycled row does
		     // not fire the previous row's handler and change a favourite.
		     holder.checkBoxMarFavRest.setOnCheckedChangeListener(null); 
		     
		     final String mobileNumber = restaurantData.getPhoneNo();
		     holder.imageViewCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtil.isBlank(mobileNumber)) {
						  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mobileNumber));
						  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  context.startActivity(intent);
					}
				}
			});
		     
		     if (favoriteList){
		    	 holder.checkBoxMarFavRest.setChecked(true) ;
		     }else {
			       // On the general list the checkbox state comes from the cached set of favourite
			       // restaurant IDs.
			       holder.checkBoxMarFavRest.setChecked(setFavRest.contains(restaurantData.getRestaurantId())) ;
		     }
		     
		     holder.checkBoxMarFavRest.setTag(position);
		     holder.checkBoxMarFavRest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 		  
				{
					int pos = (Integer)buttonView.getTag();
					RestaurantDeploymentData rdd = (RestaurantDeploymentData) getItem(pos);
					int restaurantId = rdd.getRestaurantId();
					// When logged out, the box is unchecked again. That setChecked(false)
					// re-enters this handler with the box unchecked, so the toast is not shown a
					// second time and nothing further changes.
					if(isLoggedInUser) {
						// On the favourites list, unchecking deletes the favourite and broadcasts
						// the row position. The general list broadcasts -1 and then adds or
						// removes the favourite according to the new state.
						if (favoriteList){
						     new RestaurentFavouriteService(context).deleteFavRestaurant(restaurantId);
						     broadcastFavRestChanges(pos);
				       }else {
				    	    broadcastFavRestChanges(-1);
				    	   if(isChecked) {
				    		   new RestaurentFavouriteService(context).markFavoriteRest(restaurantId);
				    		   Toast.makeText(context, "Added as favorite successfully.", Toast.LENGTH_SHORT).show();
				    	   }else {
				    		   new RestaurentFavouriteService(context).deleteFavRestaurant(restaurantId);
				    		   Toast.makeText(context, "Removed as favorite.", Toast.LENGTH_SHORT).show();
				    	   }
				       }
					}else {
						if(buttonView.isChecked()) {
				    		   Toast.makeText(context, "Login to Mark Favorite", Toast.LENGTH_SHORT).show();
				    	}
				    	buttonView.setChecked(false);
					}
				}
			});
		     
		     // Made visible again here because the two branches above hide it.
		     holder.imgShowOnMap.setVisibility(View.VISIBLE);
		     holder.imgShowOnMap.setTag(position);
		     holder.imgShowOnMap.setClickable(true);
		     holder.imgShowOnMap.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					RestaurantDeploymentData rdd = restList.get(pos);
					locateBtnClickListener.onLocateRestOnMap(rdd);
				}
		    });
        }
        	 
        return view;
    }
	
	
		
	/**
	 * Sends a local broadcast with action "OnMarkFavRest" carrying this adapter's caller name and
	 * the given position, where -1 stands for the general list.
	 */
	private void broadcastFavRestChanges(int position) 
	{
		Intent intent = new Intent("OnMarkFavRest");
		intent.putExtra("callerFragmentName", callerFragmentName);
		intent.putExtra("position", position);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	/**
	 * Starts navigation only if some activity can handle the navigation URI; otherwise nothing
	 * happens.
	 */
	private void showDirection(double latitude, double longitude, String addressName) {
		Uri gmmIntentUri = Uri.parse("google.navigation:q="+latitude+","+longitude);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		if(context.getPackageManager().resolveActivity(mapIntent, 0) != null) {
			context.startActivity(mapIntent);
		}
	}
	
	
	/**
	 * A blank query restores the full snapshot. Otherwise a restaurant is kept when charText
	 * occurs in its lowercased name, address, cuisines or order-type labels.
	 */
	public void filter(String charText) 
	{
		if(AppUtil.isBlank(charText)) {
			restList.clear();
			restList.addAll(allRestoList);
		}
		else {
			restList.clear();
			StringBuilder ordTypes;
			String address;
			String cuisinesStr;
			for (RestaurantDeploymentData rdd : allRestoList) 
			{
				ordTypes = new StringBuilder();
				if("Y".equalsIgnoreCase(rdd.getDinIn())) {
					ordTypes.append(context.getResources().getString(R.string.DeliveryType_Dining));
				}		
				if("Y".equalsIgnoreCase(rdd.getCarryOut())) {
					ordTypes.append(ordTypes.length() > 0 ? " " : "").append(context.getResources().getString(R.string.DeliveryType_Takeaway));
				}		
				if("Y".equalsIgnoreCase(rdd.getDelivery())) {
					ordTypes.append(ordTypes.length() > 0 ? " " : "").append(context.getResources().getString(R.string.DeliveryType_HomeDelivery));
				}		
				
				// The address is rebuilt on one line with spaces, unlike the two-line text shown
				// in the row.
				address = rdd.getArea()+" "+rdd.getCity()+", "+rdd.getState();
		        if(!AndroidAppUtil.isBlank(rdd.getZipcode())) {
		        	address += ", " + rdd.getZipcode();
		        }
		        
		        cuisinesStr = "";
		        if(!AndroidAppUtil.isBlank(rdd.getCuisines())) {
		        	cuisinesStr = rdd.getCuisines();
		        }
		        
				if(rdd.getBusinessTag().toLowerCase().contains(charText) || address.toLowerCase().contains(charText) || 
			    		cuisinesStr.toLowerCase().contains(charText) || ordTypes.toString().toLowerCase().contains(charText)) {
			    	restList.add(rdd);
			    }
			}
		}
		// Tells the list view to refresh after restList has been replaced in place.
		notifyDataSetChanged();
	}
	
}
