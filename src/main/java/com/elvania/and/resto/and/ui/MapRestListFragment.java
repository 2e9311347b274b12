/*
 * Shows the restaurant list beside a Google Map whose markers and popup stay in step with the
 * list. onCreateView starts the MapView and a self-reposting runnable that keeps the popup
 * anchored to trackedPosition, onActivityCreated loads and sorts restList, and onMapReady wires
 * the click, scroll and touch listeners before renderMap runs. renderMap waits for the map to
 * load, then builds the adapter, hidden markers, cluster items and the marker-id-to-row map,
 * frames the camera, and setUpMapCluster hands the items to a ClusterManager that draws them. Row,
 * marker and cluster-item selections all end in onMarkerView, which fills and shows the popup,
 * while local broadcasts reload or refocus the list. restList, markerArrayList, clusterList and
 * mapMarkerIds share one index, so they must be rebuilt together whenever restList changes.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.CustomCluster;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.MapItem;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;
import com.elvania.universalimageloader.core.ImageLoader;
import com.elvania.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter receives this fragment as its listener, which is how showRestaurantCalender reaches
 * the activity; most other interface callbacks here have empty bodies.
 */
public class MapRestListFragment extends Fragment implements RestoCustomListener, OnMapReadyCallback , LocateRestListener{

    /**
     * The delay is in milliseconds: 16 ms gives about 60 popup repositionings per second while the
     * popup is visible.
     */
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 16;

    View rootView;
    ViewGroup parentView;

    /**
     * The deployment chosen by a ShowOnMap broadcast; renderMap compares each deployment with it
     * to find selectedMarker.
     */
    RestaurantDeploymentData data = null;
    /**
     * True only when more than five restaurants are loaded; shouldRenderAsCluster also requires a
     * cluster of more than two items.
     */
    boolean showCluster = false;
    /**
     * Row the list scrolls to 100 ms after each render; it is 0 unless a ShowOnMap broadcast found
     * a match.
     */
    int pos =0;
    boolean isMapReady = false;
    /**
     * Gates the camera-follows-scroll behaviour in onScroll. A real scroll-state change sets it to
     * true, and every programmatic selection sets it to false, so the list scroll that a selection
     * causes does not move the camera.
     */
    boolean isScrollStateChanged = true;
    /**
     * Markers in restList order, so markerArrayList.get(i) is the marker for restList.get(i).
     */
    ArrayList<Marker> markerArrayList ;
    /**
     * The popup button reports the restaurant currently shown in the popup to the host activity.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callback.onRestaurantSelected(restaurantDeploymentData);
        }
    };
    ListView listViewRestoList;
    GoogleMap googleMap;
    MapView mapView;
    Marker selectedMarker;
    LatLng commonLatLng;
    /**
     * Result of getDistance divided by 1000, compared against the cutoff in renderMap.
     */
    float distance =0.0f;
    RestaurantDeploymentData restaurantDeploymentData;
    private ArrayList<CustomCluster> clusterList;
    private ClusterManager<MapItem> clusterManager;
    /**
     * Degrees added per list index to a repeated position; for example, index 3 adds 0.00012 to
     * both latitude and longitude.
     */
    static final float COORDINATE_OFFSET = 0.00004f;
    private AbsoluteLayout infoWindowContainer;
    /**
     * Map position the popup follows. PositionUpdaterRunnable reprojects it to screen pixels on
     * every tick, so the popup moves with the map.
     */
    private LatLng trackedPosition;

    /**
     * Half the popup width and its full height, measured by InfoWindowLayoutListener, so the
     * popup's bottom centre can sit on the tracked point.
     */
    private int popupXOffset;
    private int popupYOffset;
    boolean isShowOnMap;
    private ViewTreeObserver.OnGlobalLayoutListener infoWindowLayoutListener;
    CustomCluster customCluster = null;
    private Handler handler;
    private Runnable positionUpdaterRunnable;
    ArrayList<RestaurantDeploymentData> restList  ;
    /**
     * Marker id to restList index. It lets a clicked marker, or a cluster item's marker, find its
     * row and restaurant.
     */
    Map<String, Integer> mapMarkerIds;
    /**
     * Taken once from the popup container and then mutated in place on every tick.
     */
    private AbsoluteLayout.LayoutParams overlayLayoutParams;
    MasterRestSelectionListener callback;
	/**
	 * Told onPinChaged(true) when no restaurant falls inside the distance cutoff.
	 */
	OnpinLocationChagedListener pinLocationChage;
	
    /**
     * Stores the index in the arguments under "position".
     */
    public static MapRestListFragment getInstance(int index) {
        MapRestListFragment fragment = new MapRestListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Reads parentView, so it depends on onCreateView having run first. restList is loaded
        // with the cuisine and order-type filters held by AppService.
        super.onActivityCreated(savedInstanceState);
        listViewRestoList = (ListView) parentView.findViewById(R.id.listViewRestoList);

        AppService appService = new AppService(getActivity());
        RestaurantDeploymentService restaurantDeploymentService = new RestaurantDeploymentService(getActivity());
        restList = restaurantDeploymentService.getRestaurantDeploymentList_app(0, null,appService.getCuisionFilter(), appService.getOrderTypeFilter() ,"SD");
        // Comparing rhs with lhs reverses the natural order, so restaurants are sorted by
        // getRestOpenStatus descending.
        Collections.sort(restList, new Comparator<RestaurantDeploymentData>() {
            @Override
            public int compare(RestaurantDeploymentData lhs, RestaurantDeploymentData rhs) {
              return  rhs.getRestOpenStatus().compareTo(lhs.getRestOpenStatus());
            }
        });
        // For example, 5 restaurants give false and 6 give true.
        showCluster = !(restList == null || (restList != null && restList.size() <= 5));
        mapView.onResume();
    }



    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's lifecycle calls forwarded to it. The receiver is registered
        // here and unregistered in onPause, so broadcasts are handled only while the fragment is
        // resumed.
        mapView.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ListFilter");
        filter.addAction("ShowOnMap");
        filter.addAction("RefreshMap");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregistering here matches the registration in onResume, so no broadcast reaches the
        // fragment while it is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
        mapView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MapView.onCreate must receive the saved state before getMapAsync; onMapReady is then
        // called back asynchronously.
        parentView = (ViewGroup)inflater.inflate(R.layout.fragment_map_restlist, container, false);
        mapView = (MapView) parentView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        infoWindowContainer = (AbsoluteLayout) parentView.findViewById(R.id.layout_popup);
        // Setup InfoWindowLayoutListener
        infoWindowLayoutListener = new InfoWindowLayoutListener();
        infoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(infoWindowLayoutListener);
        // These params are kept in a field and rewritten by PositionUpdaterRunnable, which sets x
        // and y on the same instance.
        overlayLayoutParams = (AbsoluteLayout.LayoutParams) infoWindowContainer.getLayoutParams();
        // Setup handler
        handler = new Handler(Looper.getMainLooper());
        positionUpdaterRunnable = new PositionUpdaterRunnable();
        // Posted once here; the runnable then reposts itself every interval until onDestroyView
        // removes it.
        handler.post(positionUpdaterRunnable);
        return parentView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The callback can arrive after the fragment has detached, and everything below needs an
        // activity.
        if(getActivity() == null){
            return;
        }
        this.googleMap = googleMap;
        // Broadcast handlers re-render only once this flag is set; before that, this method's own
        // renderMap call shows the current list.
        this.isMapReady  = true;
        mapView.setVisibility(View.VISIBLE);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    AndroidAppConstants.REQUESTCODE_LocationPermission
                );
        }else{
            // Reached when at least one of the two location permissions is already granted.
            googleMap.setMyLocationEnabled(true);
        }
        // Tapping empty map hides the popup and drops the selection.
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                infoWindowContainer.setVisibility(View.GONE);
                selectedMarker = null;
                isScrollStateChanged = false;
            }
        });
        UiSettings uiSettings = this.googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        // Top padding of 80 pixels shifts the map controls and the effective camera centre down.
        this.googleMap.setPadding(0,80,0,0);
        // Before the scroll that showCustemMapDialog causes, the scroll listener is detached.
        // Returning true consumes the click, while false on an error lets the map's default marker
        // handling run. setUpMapCluster later replaces this listener with the ClusterManager.
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                listViewRestoList.setOnScrollListener(null);
                try {
                    showCustemMapDialog(marker);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        });

        // A row click needs callback set. It uses the same index in restList and markerArrayList,
        // shows the popup, and zooms the camera to level 15 on that restaurant.
        listViewRestoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    listViewRestoList.setOnScrollListener(null);
                    listViewRestoList.smoothScrollToPosition(position);
                    listViewRestoList.setSelected(true);
                    listViewRestoList.setSelection(position);
                    isScrollStateChanged = false;
                    restaurantDeploymentData = restList.get(position);
                    parentView.findViewById(R.id.btnMaker).setOnClickListener(onClickListener);
                    selectedMarker =markerArrayList.get(position);
                    onMarkerView(restaurantDeploymentData);
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    LatLng current = new LatLng(restaurantDeploymentData.getLat(),
                            restaurantDeploymentData.getLng());
                    builder.include(current);
                    trackedPosition = current;
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 15));
                    // This listener replaces the ClusterManager's camera listener for one change.
                    // When the camera changes, it reattaches the scroll listener, removes itself,
                    // clears the map and rebuilds clustering, because setUpMapCluster registers a
                    // new ClusterManager as camera listener.
                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            listViewRestoList.setOnScrollListener(scrollListener);
                            isScrollStateChanged  = false;
                            googleMap.setOnCameraChangeListener(null);
                            googleMap.clear();
                            clearCluster();
                            setUpMapCluster();
                        }
                    });
                }
            }
        });
        // The scroll listener is attached only when the user touches the list, so the camera
        // follows user scrolls but not scrolls started by code.
        listViewRestoList.setOnScrollListener(null);
        listViewRestoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listViewRestoList.setOnScrollListener(scrollListener);
                return false;
            }
        });
        renderMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode  == AndroidAppConstants.REQUESTCODE_LocationPermission){
            // Either fine or coarse location enables the my-location layer.
            if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))){
                googleMap.setMyLocationEnabled(true);
            }else{
                Toast.makeText(getActivity(), "Grant location permisssion to see nearby restaurant.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Once the first visible row is past index 4, each scroll fits the camera to the five
     * restaurants starting at that row. Near the end, the window is clamped: first=8 with total=10
     * gives size 13, clamped to 10, so rows 5 to 9 are used. With first=6 and total=20, rows 6 to
     * 10 are used.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            isScrollStateChanged = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if(firstVisibleItem >4 && isScrollStateChanged ){
                int size = firstVisibleItem+5;
                if(size > totalItemCount){
                    size = totalItemCount;
                    firstVisibleItem  = size-5;
                }
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (int i =firstVisibleItem ;i< size; i++) {

                   RestaurantDeploymentData dep =restList.get(i) ;
                    LatLng current = new LatLng(dep.getLat(),
                            dep.getLng());
                    builder.include(current);
                }
                // The fitted bounds get 10 pixels of padding.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the layout listener and the pending runnable stops popup updates once the view
        // is gone.
        infoWindowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(infoWindowLayoutListener);
        handler.removeCallbacks(positionUpdaterRunnable);
    }

    /**
     * All work waits for the map-loaded callback, and each call replaces the previously set
     * callback. When offline, only a toast is shown, but setUpMapCluster still runs with the
     * existing clusterList.
     */
    private void renderMap(){
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (getActivity() == null) {
                    return;
                }
                ListAdapter listAdapter = null;
                if (AndroidAppUtil.isInternetAvailable(getActivity())) {
                    try {
                        // Any popup from a previous render is hidden, because the markers it
                        // referred to are about to be rebuilt.
                        if(infoWindowContainer.getVisibility() == View.VISIBLE ){
                            infoWindowContainer.setVisibility(View.GONE);
                        }
                        double  filterLat		=RestoAppCache.getAppState(getActivity()).getFilterLat();
                        double filterLng		=RestoAppCache.getAppState(getActivity()).getFilterLng();
                        commonLatLng = new LatLng(filterLat, filterLng);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // A new adapter is built for the current restList on every render.
                    listAdapter = new MasterAppRestListAdapter(getActivity(), restList, MapRestListFragment.this, true,MapRestListFragment.class.getName(),MapRestListFragment.this);
                    listViewRestoList.setAdapter(listAdapter);
                    if (restList != null && restList.size() > 0) {
                        final LatLngBounds.Builder builder = LatLngBounds.builder();
                        // These collections are recreated on every render so their indices match
                        // the current restList.
                        mapMarkerIds= new HashMap<>();
                        markerArrayList = new ArrayList<>();
                        clusterList = new ArrayList<>();
                        Context context =getActivity();
                        IconGenerator iconFactory = new IconGenerator(context);
                        // Marker icons carry the restaurant's business tag as their text.
                        iconFactory.setColor(Color.parseColor("#D4E5FF"));
                        ArrayList<LatLng> places = new ArrayList<>();
                        iconFactory.setTextAppearance(R.style.MarkarStyle);
                        int size =restList.size();
                        boolean anyWithinCutoff = false;
                        for (int i=0; i<size;i++) {
                            RestaurantDeploymentData deployment = restList.get(i);
                            LatLng position ;
                            double latitude = deployment.getLat();
                            double longitude =deployment.getLng();

                                // shift markers that share a position so they don't overlap
                                if(places.contains(new LatLng(latitude,longitude))){
                                    // places holds already-shifted positions, so a third copy of
                                    // one point matches the unshifted original and is shifted by
                                    // its own index, which differs from the second copy's shift.
                                    latitude = deployment.getLat()  + (i * COORDINATE_OFFSET);
                                    longitude = deployment.getLng()  + (i * COORDINATE_OFFSET);
                                    position = new LatLng(latitude,longitude);
                                }else{
                                    position = new LatLng(latitude,longitude);
                                }
                                places.add(position);

                            // Markers are added invisible; the cluster renderer draws the visible
                            // ones. These markers keep the ids that mapMarkerIds uses and are
                            // stored in each CustomCluster.
                            Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title(deployment.getBusinessTag()).snippet(deployment.getArea() + " "+ deployment.getCity())
                                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(restList.get(i).getBusinessTag()))).visible(false));
                            clusterList.add(getMyCustomeCluster(position,deployment.getBusinessTag(),marker));
                            markerArrayList.add(marker);
                            // When data is null, as it is after a filter or refresh, no marker is
                            // picked here.
                            if (deployment.equals(data)) {
                                selectedMarker = marker;
                            }
                            distance = AndroidAppUtil.getDistance(RestoAppCache.getAppState(getActivity()).getFilterLat()
                                    , RestoAppCache.getAppState(getActivity()).getFilterLng(), deployment.getLat(), deployment.getLng()) / 1000.0f;

                            // Only restaurants within 41 of the filter location, after dividing
                            // getDistance by 1000, widen the camera bounds. anyWithinCutoff records
                            // whether any did.
                            if (distance < 41){
                                builder.include(position);
                                anyWithinCutoff  =true;
                            }
                            mapMarkerIds.put(marker.getId(),i);
                        }

                        places.clear();
                         // The activity is notified only when no restaurant passed the cutoff.
                         if(!anyWithinCutoff){
                            pinLocationChage.onPinChaged(true);
                        }
                        // After the popup is shown, the flag is reset so later renders frame the
                        // camera with bounds instead.
                        if (isShowOnMap) {
                            // selectedMarker here was set in the loop above, where a deployment equals
                            // data, the entry chosen by the ShowOnMap broadcast.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 15));
                            showCustemMapDialog(selectedMarker);
                            isShowOnMap = false;
                        } else {
                            // Including the filter location guarantees at least one point, so
                            // builder.build() has something to bound even when no restaurant
                            // passed the cutoff.
                            double filterLat		=RestoAppCache.getAppState(getActivity()).getFilterLat();
                            double filterLng		=RestoAppCache.getAppState(getActivity()).getFilterLng();
                            builder.include(new LatLng(filterLat,filterLng));
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

                        }

                        // After 100 ms, the list scrolls to pos. The scroll listener is then
                        // detached so this programmatic scroll does not move the camera.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listViewRestoList.smoothScrollToPosition(pos);
                                listViewRestoList.setSelected(true);
                                listViewRestoList.setSelection(pos);
                                listViewRestoList.setOnScrollListener(null);
                            }
                        }, 100);



                    } else {
                        // An empty or null list hides the list and shows the empty view with a
                        // message.
                        listViewRestoList.setVisibility(View.GONE);
                        ( (Button)parentView.findViewById(R.id.btnNALogo)).setText("No Restaurant data.");
                        parentView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                    }

                } else {
                    Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                // The map is always re-clustered, on every path of the callback.
                setUpMapCluster();

            }
        });
    }

	
	 @Override
    public void onAttach(Activity activity) {
        // callback is assigned before pinLocationChage. If the activity implements only the first
        // interface, callback is set and pinLocationChage stays null. A failed cast is swallowed.
        super.onAttach(activity);
        try {
            callback = (MasterRestSelectionListener) activity;
			pinLocationChage = (OnpinLocationChagedListener) activity;
        } catch (Exception e) {

        }
    }

	interface OnpinLocationChagedListener {
        public void onPinChaged(boolean isSet);
    }
	
    /**
     * ShowOnMap refocuses on one restaurant, ListFilter reloads and hides the popup, and any other
     * registered action (RefreshMap) reloads without touching the popup. Each action re-renders
     * only once the map is ready.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == "ShowOnMap" && AndroidAppUtil.isInternetAvailable(getActivity()) ) {
                // If the extra is missing, the id defaults to 0.
                int restId = intent.getIntExtra("restaurantDepId", 0);
                isShowOnMap =  false;
                data  =null;
                pos=0;
                // Leaves pos at the matching index. If no deployment id matches, data stays null
                // and the map is shown without a popup, scrolled to the first row.
                for(int i=0;i < restList.size();i++){
                    if(restList.get(i).getDeploymentId() == restId){
                        data  = restList.get(i);
                        isShowOnMap =  true;
                        pos =i;
                        break;
                    }
                }

                if(isMapReady){
                    // The popup button will act on the matched restaurant, or on null when nothing
                    // matched.
                    restaurantDeploymentData = data;
                    googleMap.clear();
                    listViewRestoList.setOnScrollListener(null);
                    renderMap();
                }
            }  else if (intent.getAction() == "ListFilter" && AndroidAppUtil.isInternetAvailable(getActivity())) {
                AppService appService = new AppService(getActivity());
                RestaurantDeploymentService restaurantDeploymentService = new RestaurantDeploymentService(getActivity());
                restList = restaurantDeploymentService.getRestaurantDeploymentList_app(0, null,appService.getCuisionFilter(), appService.getOrderTypeFilter(),"SD");
                // Uses the same more-than-five rule as onActivityCreated.
                showCluster= (restList != null && restList.size() > 5) ? true :false;
                if(infoWindowContainer != null){
                    infoWindowContainer.setVisibility(View.INVISIBLE);
                }
                listViewRestoList.setOnScrollListener(null);
                // Before the map is ready, onMapReady renders the new list.
                if(isMapReady){
                    clearCluster();
                    renderMap();
                }
            } else {

                AppService appService = new AppService(getActivity());
                RestaurantDeploymentService restaurantDeploymentService = new RestaurantDeploymentService(getActivity());
                restList = restaurantDeploymentService.getRestaurantDeploymentList_app(0, null,appService.getCuisionFilter(), appService.getOrderTypeFilter() ,"SD");
                showCluster= (restList != null && restList.size() > 5) ? true :false;
                // The scroll listener is detached before re-rendering so the rebuilt list's scroll
                // does not drive the camera.
                if(isMapReady){
                        clearCluster();
                    	listViewRestoList.setOnScrollListener(null);
                    	renderMap();
                }
            }
        }

    };




    /**
     * Interface callbacks that this fragment does not act on.
     */
    @Override
    public void onDialogButtonClicked(boolean isCanceled) {

    }

    @Override
    public void onPaymentCompleted(boolean isSuccess, String transactionId) {

    }
    @Override
    public void onLocateRestOnMap(RestaurantDeploymentData restaurantDeploymentData1) {
    }
    @Override
    public void onPaymentTokenCreated(String viaToken, String billingDetails) {

    }
    @Override
    public void onItemSelected(int daysItemIndex, int startMonth, int endMonth) {

    }
    @Override
    public void onDeliveryOptionSelected(DelAddressData delOption) {
    }

    @Override
    public void onDateTimeSelected(long difftime) {

    }


    /**
     * Each run first reposts itself, so the loop continues every 16 ms whether or not the popup is
     * visible. The projected point becomes the popup's bottom centre, shifted 5 pixels right. For
     * example, a point at (300,500) with a 200×120 popup gives x=205 and y=380.
     */
    private class PositionUpdaterRunnable implements Runnable {
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;

        @Override
        public void run() {
            handler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);
            if (trackedPosition != null && infoWindowContainer.getVisibility() ==View.VISIBLE) {
                Projection projection = googleMap.getProjection();
                Point point = projection.toScreenLocation(trackedPosition);
                if (mapView.getChildCount() < 1) {
                    mapView.removeView(infoWindowContainer);
                }
                overlayLayoutParams.x = point.x - popupXOffset + 5;
                overlayLayoutParams.y = point.y - popupYOffset;
                infoWindowContainer.setLayoutParams(overlayLayoutParams);
                lastXPosition = point.x;
                lastYPosition = point.y;
            }
        }
    }

    /**
     * Runs after every layout pass of the container's tree, so the offsets track the popup's
     * current size after its text changes.
     */
    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override public void onGlobalLayout() {
            popupXOffset = infoWindowContainer.getWidth()/2;
            popupYOffset = infoWindowContainer.getHeight();
        }
    }

    /**
     * A null deployment hides the popup. Otherwise, the logo image (from a server URL built from
     * the facility id), title, area and city, and the button target are filled in before the popup
     * is shown.
     */
    public void onMarkerView(RestaurantDeploymentData deployment) {
        if(deployment != null) {
            listViewRestoList.setOnScrollListener(null);
            ImageLoader imageLoader = ImageLoader.getInstance();

            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            imageLoader.displayImage(AndroidAppUtil.toServerUrl("https://www.restaurant.example/RestoWeb/FileRendererServlet?fileName=" + deployment.getFacilityId() + "_logo.png&imgLoc=receipt_images"), ((ImageView) parentView.findViewById(R.id.imageViewRestoIcon)));
            String businessTag = deployment.getBusinessTag();
            ((TextView) parentView.findViewById(R.id.textViewRestoTitle)).setText(businessTag);
            ((TextView) parentView.findViewById(R.id.textViewRestoAddress)).setText(deployment.getArea() + ", " + deployment.getCity());
            ((Button) parentView.findViewById(R.id.btnMaker)).setOnClickListener(onClickListener);
            isScrollStateChanged = false;
            infoWindowContainer.setVisibility(View.VISIBLE);
        }else{
            infoWindowContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the adapter's request to the host activity.
     */
    @Override
    public void showRestaurantCalender(RestaurantDeploymentData data) {
        callback.showRestaurantCalender(data);
    }


    /**
     * A new ClusterManager is created on each call. It becomes the map's camera and marker click
     * listener, replacing the listener set in onMapReady. The renderer must be set before items
     * are added and cluster() runs.
     */
    private void setUpMapCluster() {
        clusterManager = new ClusterManager<MapItem>(getActivity(), googleMap);
        CustomeMarker renderer = new CustomeMarker();
        clusterManager.setRenderer(renderer);
        googleMap.setOnCameraChangeListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(renderer);
        clusterManager.setOnClusterItemClickListener(renderer);
        addMapItems();
    }

    /**
     * Draws each item with an icon showing its title, in the same colour as the markers built in
     * renderMap. It also handles cluster and item clicks.
     */
    private class CustomeMarker extends DefaultClusterRenderer<MapItem> implements ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {

        private final IconGenerator iconGenerator = new IconGenerator(getActivity());

        public CustomeMarker() {
            // The superclass receives the clusterManager field, so that field must already hold
            // the new manager, as setUpMapCluster ensures.
            super(getActivity(), googleMap, clusterManager);
            iconGenerator.setColor(Color.parseColor("#D4E5FF"));
        }

        @Override
        protected void onClusterItemRendered(MapItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);

        }

        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(item.getTitle())));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
            // A cluster is drawn as a group only when showCluster is set and it holds more than
            // two items. For example, three nearby restaurants out of six form a cluster, while
            // two stay separate.
            return showCluster == true && cluster.getSize() > 2 ? true : false;
        }


        @Override
        public boolean onClusterClick(Cluster cluster) {
            isScrollStateChanged = false;
            LatLngBounds.Builder builders = LatLngBounds.builder();
            for (MapItem item : (Collection< MapItem >) cluster.getItems()) {
                builders.include(item.getPosition());
            }
            LatLngBounds bounds = builders.build();
            try {

                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onClusterItemClick(ClusterItem clusterItem) {
            try {
                showCustemMapDialog(clusterItem);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Each CustomCluster is wrapped as a MapItem, and cluster() then triggers rendering. Nothing
     * is added when clusterList is null or empty.
     */
    private void addMapItems() {

        if(clusterList!=null &&clusterList.size()>0){
            for (CustomCluster c:clusterList) {
                MapItem item = new MapItem(c);
                clusterManager.addItem(item);

            }
            clusterManager.cluster();
        }
    }
    /**
     * Each call also overwrites the customCluster field, which ends up holding the last one built.
     */
    public CustomCluster getMyCustomeCluster(LatLng latlong, String tag, Marker marker) {

       customCluster = new CustomCluster();
        customCluster.setLatLng(latlong);
        customCluster.setName(tag);
        customCluster.setMarker(marker);
        return customCluster;
    }

    /**
     * Each step is skipped when its object is null, so this can run before the map or a
     * ClusterManager exists.
     */
    public  void clearCluster(){

        if(clusterManager!=null){
            clusterManager.clearItems();
            clusterManager.getClusterMarkerCollection().clear();
        }
        if(googleMap != null){
        	googleMap.clear();
        }
    }

    /**
     * Accepts either a Marker or a MapItem. Any other type fails the cast, and both callers catch
     * that. The marker id is mapped to its row to scroll the list and pick the restaurant.
     * trackedPosition is set so the popup follows the marker while the camera animates to zoom
     * level 15.
     */
    public void showCustemMapDialog(Object clusterItem) {

        isScrollStateChanged = false;
        Marker marker ;
        if(clusterItem instanceof Marker){
            marker =(Marker)clusterItem;
        }else{
            marker =((MapItem)clusterItem).getMarker();
        }
        trackedPosition = marker.getPosition();
        listViewRestoList.smoothScrollToPosition(mapMarkerIds.get(marker.getId()));
        listViewRestoList.setSelected(true);
        listViewRestoList.setSelection(mapMarkerIds.get(marker.getId()));
        restaurantDeploymentData = restList.get(mapMarkerIds.get(marker.getId()));
        onMarkerView(restaurantDeploymentData);
        LatLng mlatLng = marker.getPosition();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mlatLng, 15));
    }
}
