/*
 * Shows a dialog listing installed apps that accept plain-text ACTION_SEND intents and hands the
 * chosen app back to the host activity. onAttach stores the activity as the OnSelectApp4Share
 * callback, and onCreateView inflates the layout into parentView. onActivityCreated, which runs
 * after both, queries the package manager and fills the list. Picking an entry passes its
 * ResolveInfo to the callback and closes the dialog; if no app matches, a toast appears instead.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.restaurant.victorskafe.R;

import java.util.List;

public class RefShareDialogFragment extends DialogFragment {
	private OnSelectApp4Share callback;
	/**
	 * Set in onCreateView and read in onActivityCreated, which depends on the fragment lifecycle
	 * calling them in that order.
	 */
	View parentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = getActivity().getPackageManager();

    	// MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which are the ones
    	// startActivity can launch for this intent.
    	List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
    	if (activityList != null && activityList.size()>0) {
    		AppListListAdapter adapter = new AppListListAdapter(getActivity(), activityList);
    		ListView listView = (ListView)parentView.findViewById(R.id.listviewApps);
    		listView.setAdapter(adapter);
    		listView.setOnItemClickListener(new ListView.OnItemClickListener(){
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// getItemAtPosition goes through the adapter's getItem, which returns the
    				// ResolveInfo for that row.
    				ResolveInfo resolveInfo = (ResolveInfo)parent.getItemAtPosition(position);
    				callback.onSelectApp4Share(resolveInfo);
    				// The callback runs first, then the dialog closes.
    				dismiss();
    			}
    		});    		
    	} else {
    		Toast.makeText(getActivity(), "No application found to share.", Toast.LENGTH_LONG).show();
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.popup_share_intentlist, null);
		return parentView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title shows only when the fragment is displayed as a dialog.
		dialog.setTitle("Refer a Friend via");
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement OnSelectApp4Share, the cast exception is caught
			// and callback remains null.
			callback = (OnSelectApp4Share)activity;
		} catch (Exception e){
		}
	} 
	
	/**
	 * Implemented by the host activity to receive the app the user picked.
	 */
	public interface OnSelectApp4Share {
		void onSelectApp4Share(ResolveInfo resolveInfo);
	}
	
	public class AppListListAdapter extends BaseAdapter {
		List<ResolveInfo> list = null;
		private LayoutInflater inflater = null;
	    Context context = null;
	    
	    public AppListListAdapter(Context context,List<ResolveInfo> list) {
	    	this.list = list;
	    	this.context = context;	    	
	    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list!=null?list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler works by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			convertView = inflater.inflate(R.layout.listview_share_applist, parent, false);
			TextView appNameTextView = (TextView)convertView.findViewById(R.id.txtViewAppName);
			ImageView appImgView = (ImageView)convertView.findViewById(R.id.imgViewAppIcon);
			ResolveInfo resolveInfo = list.get(position);
			// The label and icon are loaded through the package manager for each row drawn.
			appNameTextView.setText(resolveInfo.loadLabel(context.getPackageManager()));
			appImgView.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
			return convertView;
		}		
	}
}
