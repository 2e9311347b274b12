/*
 * Hosts the restaurant chooser screen. A bottom bar switches between nearby, favourite,
 * last-visited and map fragments, the left drawer offers account and reward features, and the
 * right drawer edits order-type, cuisine and sort filters that are saved through AppService. On
 * create it either downloads the full deployment list or fetches only the latest changes. When
 * started from the launcher while AppService reports a GPS location is set, it connects Google
 * Play location services, asks for permission, and geocodes the first fix that arrives within ten
 * seconds. Changes reach the fragments as local broadcasts named OnMarkFavRest, ListFilter and
 * ShowOnMap.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.RestoProgressDialog;
import com.elvania.and.resto.app.tasks.GeoCoderTask;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.CreditService;
import com.elvania.and.resto.service.LoyaltyPointService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.service.SyncService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.and.resto.vo.RestoDrawerItem;
import com.elvania.restaurant.victorskafe.R;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Set;

/**
 * Acts as the callback target for the restaurant list fragments, the location dialog, the map pin
 * check and the Google API client, so most of its public methods are driven by those components
 * rather than by its own code.
 */
public class RestaurantSelectionActivity extends CommonActivity4MasterApp
                   implements RestoCustomListener, LocationDialogFragment.OnLocationSet, MasterRestSelectionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        MapRestListFragment.OnpinLocationChagedListener {
    /**
     * Request code for SearchRestaurantActivity; onActivityResult reads the chosen "deploymentId"
     * extra when this code comes back with RESULT_OK.
     */
    private int REQUEST_CODE_SearchRestaurant = 212;
    /**
     * The location settings screen opened from the enable-location prompt. Its return starts the
     * location lookup.
     */
    private int REQUEST_CODE_LocationSettings = 213;
    private static final String TAG = "MyAppTag" ;
    private static final String BROADCAST = "com.elvania.and.resto.app.service.PhoneStateBroadcastReceiver.android.intent.action.PHONE_STATE";
    /**
     * Values stored in currentDialogAction before a CommonAlertDialog is shown, so
     * onDialogButtonClicked knows which prompt the button belongs to; 0 means no prompt is
     * pending.
     */
    private static final int DIALOG_ACTION_logout = 1;
    private static final int DIALOG_ACTION_userLogin = 2;
    private static final int DIALOG_ACTION_EnableGps = 3;
    /**
     * Created lazily by requestLocationUpdates and handed to GeoCoderTask; the timeout runnable
     * dismisses it and sets it to null, and onDestroy dismisses it if it is still set.
     */
    ProgressDialog pDialog;

    /**
     * Set to true by onStop and onRestaurantSelected and never set back to false here, so from
     * then on every onResume starts UpdateRestOpenCloseStatusTask.
     */
    boolean syncRestOpenCloseStatus=false;
    GoogleApiClient apiClient;
    /**
     * Set only by the location listener; the ten-second timeout reads it to decide whether to
     * report that no location was found.
     */
    boolean locationFound=false;
    /**
     * The handler and runnable form the location timeout: both are set to null once the timeout
     * has run or a fix has arrived, which is how the other callbacks tell that nothing is pending.
     */
    Handler handler;
    Runnable runnable;
    EditText searchEditText;
    AHBottomNavigation bottomNavigation;
    /**
     * The fragment currently in R.id.container; it is null until the first loadFragment call,
     * which decides between add and replace.
     */
    Fragment fragment;
    /**
     * Tab index of the fragment last loaded (0 nearby, 1 favourite, 2 visited, 3 map); it sets the
     * slide direction and lets onPinChaged tell whether the map tab is showing.
     */
    int lastIndex=0;
    /**
     * True for two seconds after the first back press, during which a second press closes the
     * activity.
     */
    boolean doubleBackToExitPressedOnce;

    DrawerLayout drawer;
    ActionBarDrawerToggle actionBarDrawerToggle;
    MenuItem menuFilter;
    /**
     * True while the right-hand filter drawer is the open one; written by the drawer toggle on
     * each open.
     */
    boolean isOpenfilterDrawer =false;

    /* Variables for Filter */
    EditText editTextSearchCusine;
    FilterAdapter filterAdapter;
    /**
     * The same set object the FilterAdapter returns, so the check-box listener edits it directly;
     * the apply button saves it and the clear button empties it.
     */
    Set<String> setOrderTypeFilters;
    Typeface typeface;

    /**
     * Created for each share dialog and fed from onActivityResult, which is how the share button's
     * callback receives the outcome of the share screen.
     */
    CallbackManager fbShareCallbackManager = null;
    boolean isFacebookSharing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized first so the Facebook widgets used later in this activity, such as the share
        // dialog's LikeView and ShareButton, run against an initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_restaurant_selection_layout);

        setUpToolbarMain();

        AppService appService = new AppService(this);
        // Clears the stored open/close status before any restaurant list is shown; it is cleared
        // again each time a restaurant is selected.
        appService.setRestOpenCloseStatus(false);
        searchEditText = (EditText) findViewById(R.id.editTextSearch);
        searchEditText.addTextChangedListener(filterTextWatcher);
        handler = new Handler();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both drawers share this toggle. The keyboard is hidden on every open, and the right
        // drawer is told apart by its view id; opening it rebuilds the filter list so it shows the
        // saved filters.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer,
                R.string.app_name, R.string.app_name) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                AndroidAppUtil.hideKeyboard(RestaurantSelectionActivity.this);
                boolean isfilter = false;
                if (drawerView.getId() == R.id.right_drawer) {
                    isfilter = true;
                }
                isOpenfilterDrawer = isfilter;

                setCustomTitleWithoutRestName(getResources().getString(R.string.app_name));
                if(isfilter) {
                    setupFilters();
                }
                // Re-runs onCreateOptionsMenu, which picks the filled or empty filter icon from
                // the saved filter state.
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                setCustomTitleWithoutRestName(getResources().getString(R.string.app_name));
                invalidateOptionsMenu();
            }
        };

        drawer.setDrawerListener(actionBarDrawerToggle);
        ((ListView) findViewById(R.id.left_drawer)).setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                drawer.closeDrawers();
                RestoDrawerItem restoDrawerItem = (RestoDrawerItem) adapterView.getItemAtPosition(position);
                onDrawerItemSelected(restoDrawerItem.getRestoFeature());
            }
        });

        boolean isRestListAvailable = new RestaurantDeploymentService(
                getApplicationContext()).isMasterAppRestAvailable();

        // With no stored restaurant list a full download runs with a progress bar; otherwise only
        // the latest changes are fetched without one, and a broadcast follows only if something
        // changed.
        if (!isRestListAvailable) {
            DownloadRestDeploymentList downloadRestListTask = new DownloadRestDeploymentList(this,true);
            downloadRestListTask.execute();
        } else
        {
            UpdateRestaurantChangesTask restChangesTask = new UpdateRestaurantChangesTask(this,false);
            restChangesTask.execute();
        }
        // Location lookup is only attempted when the launching intent sets "fromLaunch" to true,
        // so coming back to this screen from elsewhere does not start it again.
        boolean isFromLauncher = getIntent().getBooleanExtra("fromLaunch",false);
        if(isFromLauncher)
        {
            AppService as = new AppService(this);
            if(as.isGpsLocationSet())
            {
                apiClient = new GoogleApiClient.Builder(this,this,this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
                boolean gpsEnabled = AndroidAppUtil.isGpsProviderEnabled(this);
                boolean networkEnabled = AndroidAppUtil.isNetworkProviderEnabled(this);
                // When neither the GPS nor the network provider is enabled the user is asked
                // first; a Yes opens the system location settings and the client connects after
                // returning, through onActivityResult.
                if(!gpsEnabled && !networkEnabled)
                {
                    currentDialogAction = DIALOG_ACTION_EnableGps;
                    new CommonAlertDialog(this).showDialog(this, "Location services are not enabled."
                            +"Do you want to enable location services?","Yes","No");
                }
                else
                {
                    // Connecting leads to onConnected, which checks permissions before requesting
                    // location updates.
                    apiClient.connect();
                }
            }
            else
            {
                AppService appServiceGps = new AppService(getApplicationContext());
                appServiceGps.isLocationFilterSet();
            }
        }
        // Checked on every create, after the restaurant list task has been started.
        boolean forceUpgrade = new AppService(this).forceUpgrade();
        if(forceUpgrade){
            showForcedUpgradeDialog();
        }

        // Runs before this.fragment is set, so loadFragment adds rather than replaces, and index 0
        // equals the starting lastIndex of 0, so no slide animation is used.
        loadFragment(new NearbyRestListFragment(),0);
        initBottomNavigationBar();

    }

    /**
     * Binds the toolbar as the action bar with its own title view; the configured theme and header
     * colours are applied only outside the master app, which keeps the layout's colours.
     */
    protected void setUpToolbarMain() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleView = (TextView) findViewById(R.id.toolbarMainTitle);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        if(!AndroidAppUtil.isMasterApp())
        {
            toolbar.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(this,
                    "APP_CUST_THEME_COLOR"));
            toolbar.setTitleTextColor(AppCustomizationUtil.getAppConfigMapValue(this,
                    "APP_CUST_HEADER_TEXT_COLOR"));
        }
        toolbarTitleView.setText(getResources().getString(R.string.app_name));

        // Shows the home affordance that the drawer toggle uses to open the left drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The left drawer list is rebuilt on every resume so its login-dependent entries match the
        // current login state after returning from login, register or logout screens.
        SearchRestoDrawerBaseAdapter myAdapter =
                new SearchRestoDrawerBaseAdapter(populateDrawerList(),RestaurantSelectionActivity.this);
        ListView drawerList = (ListView)findViewById(R.id.left_drawer);
        drawerList.setAdapter(myAdapter);

        if(syncRestOpenCloseStatus)
        {
            UpdateRestOpenCloseStatusTask openCloseStatusTask = new UpdateRestOpenCloseStatusTask(this);
            openCloseStatusTask.execute();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Builds a fresh FilterAdapter each time and syncs the three order-type check boxes to its set
     * through their string tags. The listener is attached before setChecked, so setChecked may
     * call it, but it only adds a tag already in the set or removes one that is absent, leaving
     * the set unchanged. The cuisine text watcher is attached only once, on the first call.
     */
    public void setupFilters() {
        filterAdapter = new FilterAdapter(this);
        ((ListView) findViewById(R.id.listviewFilters)).setAdapter(filterAdapter);
        setOrderTypeFilters = filterAdapter.getOrderTypeFilterSet();
        for (int chkId : new int[]{R.id.chkFilterDineIn, R.id.chkFilterCarryOut, R.id.chkFilterDelivery}) {
            CompoundButton chk = (CompoundButton) findViewById(chkId);
            chk.setOnCheckedChangeListener(orderTypeChkListener);
            chk.setChecked(setOrderTypeFilters.contains(chk.getTag()));
        }
        if (editTextSearchCusine == null) {
            editTextSearchCusine = (EditText) findViewById(R.id.editTextSearchCusine);
            editTextSearchCusine.addTextChangedListener(filterWatcher);
        }
    }

    /**
     * Closes the filter drawer, then after 500 ms saves the order types, the chosen cuisines and
     * the sort option, tells the fragments through both broadcasts, and refreshes the menu so the
     * filter icon reflects the new state.
     */
    public void onClickOfApplyFilterButton(View view)
    {
        drawer.closeDrawer(Gravity.END);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        AndroidAppUtil.hideKeyboard(RestaurantSelectionActivity.this);
                        ListView lstView = (ListView) findViewById(R.id.listviewFilters);
                        // Reads the adapter back from the list view rather than the field, and
                        // takes the cuisine selection from it at apply time.
                        final FilterAdapter filterAdapter = (FilterAdapter) lstView
                                .getAdapter();
                        Set<String> selectedCuisine = filterAdapter.getCuisionFilterSet();

                        AppService appService = new AppService(getApplicationContext());
                        appService.saveFilters(setOrderTypeFilters, selectedCuisine);

                        new AppService(getApplicationContext()).setSortFilter(filterAdapter
                                .getSelectedSortOption());

                        broadcastChanges(false);
                        broadcastFilter();
                        invalidateOptionsMenu();
                    }
                },
                500);


    }

    /**
     * Clears the saved filters and sort option after a 400 ms delay, broadcasts the change, then
     * resets the drawer. It relies on setupFilters having already set editTextSearchCusine, which
     * happens when the filter drawer is first opened.
     */
    public void onClickOfClearFilterButton(View view)
    {
        drawer.closeDrawer(Gravity.END);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        new AppService(getApplicationContext()).saveFilters(null,
                                null);
                        new AppService(getApplicationContext()).setSortFilter(null);
                        broadcastChanges(false);
                        broadcastFilter();
                        setOrderTypeFilters.clear();
                        // The watcher is detached while the text is emptied so the old adapter is
                        // not filtered with an empty string; setupFilters then builds a new
                        // adapter from the cleared state.
                        editTextSearchCusine.removeTextChangedListener(filterWatcher);
                        editTextSearchCusine.setText("");
                        editTextSearchCusine.addTextChangedListener(filterWatcher);
                        setupFilters();
                    }
                },
                400);

    }

    /**
     * Builds the left drawer entries in display order. Register and Login or Logout depend on
     * getUserLogInStatus, while the loyalty label and the Credit entry depend on isUserLoggedIn.
     * When both report logged out the list is Register, Buy voucher, Gift card, Coupons, guest
     * loyalty, Facebook share, Login; when both report logged in it is Buy voucher, Gift card,
     * Coupons, loyalty, Credit, Facebook share, Logout, seven entries either way.
     */
    private ArrayList<RestoDrawerItem> populateDrawerList()
    {
        RestoDrawerItem item;
        ArrayList<RestoDrawerItem> restoDrawerItemList = new ArrayList<RestoDrawerItem>();

        if(AndroidAppUtil.getUserLogInStatus(getApplicationContext()) != USER_LOGIN_STATUS_LoggedIn )
        {
            item = getDrawerItem(RestoFeature.REGISTER,R.drawable.user,getResources().getString(R.string.lblRegNewUser));
            restoDrawerItemList.add(item);
        }

        item = getDrawerItem(RestoFeature.BUY_VOUCHER,R.drawable.doller_1,getResources().getString(R.string.lblBuyVoucher));
        restoDrawerItemList.add(item);

        item = getDrawerItem(RestoFeature.GIFT_CARD,R.drawable.im_wallet,getResources().getString(R.string.lblGiftCard));
        restoDrawerItemList.add(item);

        item = getDrawerItem(RestoFeature.COUPONS,R.drawable.drawer_coupon_selector,getResources().getString(R.string.lblCoupons));
        restoDrawerItemList.add(item);

        if(!AndroidAppUtil.isUserLoggedIn(this))
        {
        item = getDrawerItem(RestoFeature.LOYALTY_POINT,R.drawable.im_loyalty,getResources().getString(R.string.lblGuestUserLoyaltiPoint));
            restoDrawerItemList.add(item);
        }
        else {
            item = getDrawerItem(RestoFeature.LOYALTY_POINT, R.drawable.im_loyalty, getResources().getString(R.string.lblLoyaltiPoint));
            restoDrawerItemList.add(item);
            item = getDrawerItem(RestoFeature.CREDIT, R.drawable.im_wallet, getResources().getString(R.string.lblStoreCredit));
            restoDrawerItemList.add(item);
        }
        item = getDrawerItem(RestoFeature.FACEBOOK_LIKESHARE,R.drawable.rate,getResources().getString(R.string.msgShareFB));
        restoDrawerItemList.add(item);

        if(AndroidAppUtil.getUserLogInStatus(this)== USER_LOGIN_STATUS_LoggedIn)
        {
            item = getDrawerItem(RestoFeature.LOGOUT,R.drawable.im_logout,getResources().getString(R.string.lblLogout));
            restoDrawerItemList.add(item);
        }else
        {
            item = getDrawerItem(RestoFeature.LOGIN,R.drawable.lock,getResources().getString(R.string.lblLogin));
            restoDrawerItemList.add(item);
        }
        return restoDrawerItemList;
    }

    /**
     * Bundles the feature, icon resource and label that the drawer adapter shows and the click
     * listener dispatches on.
     */
    private RestoDrawerItem getDrawerItem(RestoFeature restoFeature, int img,String text)
    {
        RestoDrawerItem item = new RestoDrawerItem();
        item.setRestoFeature(restoFeature);
        item.setText(text);
        item.setImgResourceId(img);

        return item;
    }

    /**
     * The search box is emptied with its watcher detached so the lists are not re-filtered during
     * selection. The order state is reset before SelectRestaurantTask starts, and the open/close
     * status is cleared and marked for refresh on the next resume.
     */
    @Override
    public void onRestaurantSelected(RestaurantDeploymentData deploymentData) {
        searchEditText.removeTextChangedListener(filterTextWatcher);
        searchEditText.setText("");
        searchEditText.addTextChangedListener(filterTextWatcher);
        new OrderService(getApplicationContext()).saveOrderInfo(0,0, "N",true);
        new OrderService(getApplicationContext()).resetNavigation();
        new OrderService(getApplicationContext()).setOnlyFirstTime(true);
        SelectRestaurantTask restTask = new SelectRestaurantTask(this,true, deploymentData,true);
        restTask.execute();
        syncRestOpenCloseStatus=true;
        AppService appService = new AppService(this);
        appService.setRestOpenCloseStatus(false);

    }

    /**
     * Switching to tab 3 goes through the tab listener, which loads the map fragment. The pending
     * transaction is then run at once, so the map fragment is in place when the ShowOnMap
     * broadcast with the deployment id is sent.
     */
    @Override
    public void onShowMap(RestaurantDeploymentData deploymentData) {
        bottomNavigation.setCurrentItem(3);
        getSupportFragmentManager().executePendingTransactions();
        Intent intent = new Intent("ShowOnMap");
        intent.putExtra("restaurantDepId", deploymentData.getDeploymentId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested only if at least one of fine or coarse location is granted;
        // otherwise both are requested and onRequestPermissionsResult continues the flow.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUESTCODE_LocationPermission);
            return;
        }
        requestLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUESTCODE_LocationPermission)
        {
            // Either the fine or the coarse grant starts updates.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)))
            {
                requestLocationUpdates();
            }
            else
            {
                // On denial the lookup simply stops; the client stays connected and no timeout is
                // running, since requestLocationUpdates was never reached.
                Toast.makeText(this,"Grant location permisssion to see nearby restaurant.",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Starts a ten-second timeout and asks for updates every second, showing a progress dialog
     * created on first use. The first fix reaches locListener, which cancels the timeout; if none
     * comes within 10000 ms the runnable hides the dialog, tells the user to set the location by
     * hand, stops the updates and disconnects.
     */
    private void requestLocationUpdates()
    {
        if (pDialog == null)
        {
            pDialog = new RestoProgressDialog(this);
            pDialog.setMessage("Please wait.Getting nearby location.");
        }
        runnable =new Runnable() {
            @Override
            public void run() {
                if(!locationFound)
                {
                    if(pDialog!=null)
                    {
                        pDialog.dismiss();
                        pDialog=null;
                    }
                    Toast.makeText(RestaurantSelectionActivity.this,"We could not locate your location." +
                            "Please set your location manually.",Toast.LENGTH_LONG).show();
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locListener);
                    apiClient.disconnect();
                }
                // The runnable removes itself and then clears handler and runnable, so locListener
                // and onDestroy find nothing left to cancel.
                if(handler!=null)
                    handler.removeCallbacks(runnable);
                handler=null;
                runnable=null;
            }
        };
        handler.postDelayed(runnable, 10000);

        LocationRequest request = new LocationRequest();
        // Both intervals are 1000 ms, so up to about ten fixes could be requested within the
        // timeout, but the listener stops updates after the first one.
        request.setInterval(1000);
        request.setFastestInterval(1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, locListener);
        // The dialog is shown after the request is made, and stays up until the timeout runnable
        // or the geocoding task it was handed deals with it.
        pDialog.show();

    }

    /**
     * Handles only the first fix: it cancels the timeout, marks the location as found so a timeout
     * that is already running does nothing, starts GeoCoderTask with the fix and the shared
     * progress dialog, then removes itself from the updates and disconnects the client.
     */
    LocationListener locListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(handler!=null)
                handler.removeCallbacks(runnable);
            handler=null;
            runnable=null;
            locationFound =true;
            new GeoCoderTask(RestaurantSelectionActivity.this,null,null,true,location,
                    RestaurantSelectionActivity.this,null,pDialog,false).execute();

            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    };

    /**
     * Any stop marks the open/close status as stale, so the next onResume refreshes it from the
     * service.
     */
    @Override
    protected void onStop() {
        super.onStop();
        syncRestOpenCloseStatus=true;
    }

    @Override
    protected void onDestroy() {

        // Any pending location timeout is cancelled so it cannot run after the activity is gone,
        // and a lookup still waiting for its first fix is stopped.
        if(handler!=null)
            handler.removeCallbacks(runnable);
        handler=null;
        runnable=null;
        if(apiClient!=null && apiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locListener);
            apiClient.disconnect();
        }
        // The progress dialog is dismissed so it does not outlive the activity's window.
        if(pDialog!=null)
            pDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The home action from the shared menu resource is hidden on this screen.
        menu.findItem(R.id.action_home).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    private void setFilterVisibility(boolean filterVisiblilty) {
        menuFilter.setVisible(filterVisiblilty);
    }

    /**
     * Inflates the shared menu and shows the search, location and filter actions; the filter icon
     * is the filled one when AppService reports that filters are applied.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.application_menu, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search_rest);
        menuFilter = menu.findItem(R.id.action_filter);
        menuFilter.setIcon(new AppService(
                getApplicationContext()).isFilterApplied() ? R.drawable.fill_filter
                : R.drawable.newfilter);
        setFilterVisibility(true);
        searchMenu.setVisible(true);
        MenuItem locationMenu = menu.findItem(R.id.action_setlocation);
        locationMenu.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Any action tapped while the filter drawer is open only closes that drawer, so the later
        // branches run only with it closed.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
            return true;
        }
        // The filter action opens the right drawer after closing the left one, so only one drawer
        // is open at a time.
        if (item.getItemId() == R.id.action_filter) {
            if (drawer.isDrawerOpen(Gravity.END)) {
                drawer.closeDrawer(Gravity.END);
            } else {
                drawer.closeDrawer(Gravity.START);
                drawer.openDrawer(Gravity.END);
            }
            return true;
        }

        else if(item.getItemId()==R.id.action_search_rest)
        {
            startActivityForResult(new Intent(RestaurantSelectionActivity.this,SearchRestaurantActivity.class),REQUEST_CODE_SearchRestaurant);
            return true;
        }


        // The toggle consumes the home tap and opens or closes the left drawer; the right drawer
        // is closed as well to keep only one open.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            drawer.closeDrawer(Gravity.END);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Most features first call changeAppConfig with the same arguments and set the selected
     * restaurant id to 0 before opening their screen. Loyalty points require a login and otherwise
     * show the login prompt and return early; logout goes through a confirmation dialog, and
     * Facebook sharing opens the share popup without touching the configuration.
     */
    public void onDrawerItemSelected(RestoFeature restoFeature)
    {
        switch (restoFeature)
        {
            case COUPONS:
                new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                new CouponService(this).navigate2Coupons4MasterApp(false);
                break;
            case LOYALTY_POINT:
                if(!AndroidAppUtil.isUserLoggedIn(this.getApplicationContext()))
                {
                    currentDialogAction  = DIALOG_ACTION_userLogin;
                    new CommonAlertDialog(this).showDialog(this, getResources().getString(R.string.msgLoginUser),
                            getResources().getString(R.string.lblOk),"Login");
                    return;
                }
                new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                new LoyaltyPointService(this).navigate2LP4MAsterApp(false);
                break;
            case CREDIT:
                new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                new CreditService(this).navigate2Credits4MasterApp(false);
                break;
            case GIFT_CARD:
                new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                navigateToGiftCardActivity(true);
                break;
            case BUY_VOUCHER:
                new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                navigatetoVoucherActivity(true);
                break;
            case REGISTER:
                new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                new PersonService(this).navigateToRegisterActivity(true);
                break;
            case LOGOUT:
                currentDialogAction = DIALOG_ACTION_logout;
                new CommonAlertDialog(this).showDialog(this,"Do you want to logout?",
                        getResources().getString(R.string.lblYesNo_Yes),getResources().getString(R.string.lblYesNo_NO));
                break;

            case LOGIN:
                 new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                 new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                 new PersonService(this).navigateToUserLoginActivity(true);
                break;
            case FACEBOOK_LIKESHARE:
                showFBLikeShareDialog();
                break;
        }

    }

    /**
     * The login prompt is shown with "Ok" as the positive button and "Login" as the negative one,
     * so choosing Login arrives here with isPositiveButton false and opens the login screen.
     * Logout and enabling location act on the positive button. Each handled action resets
     * currentDialogAction to 0 so a later dialog cannot reuse it.
     */
    @Override
    public void onDialogButtonClicked(boolean isPositiveButton)
    {
        if(isPositiveButton)
        {
            switch (currentDialogAction)
            {
                case DIALOG_ACTION_logout:
                    currentDialogAction = 0;
                    LogoutUserAsynkTask logoutTask = new LogoutUserAsynkTask(RestaurantSelectionActivity.this,true);
                    // Logout runs in a background task with a progress indicator rather than on
                    // the main thread.
                    logoutTask.execute();
                    break;
                // The settings screen is opened, and connect is called when it returns in
                // onActivityResult. onConnected then still checks permissions before requesting
                // updates.
                case DIALOG_ACTION_EnableGps:
                    currentDialogAction = 0;
                    Intent gpsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(gpsIntent, REQUEST_CODE_LocationSettings);
                    break;
            }
        }
        else {
            if(currentDialogAction == DIALOG_ACTION_userLogin)
            {
                new AppService(this.getApplicationContext()).changeAppConfig(2,
                        7,"www.restaurant.example");
                new AppService(this.getApplicationContext()).changeSelectedRestaurantId(0);
                new PersonService(this).navigateToUserLoginActivity(true);
                currentDialogAction = 0;
            }
        }
    }



    /**
     * Syncs the toggle's indicator with the drawer state once the activity's saved state is
     * restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Sent as "OnMarkFavRest" through the local broadcast manager; locChange is true for list
     * reloads and location changes and false for filter changes.
     */
    private void broadcastChanges(boolean locationChange)
    {
        Intent intent = new Intent("OnMarkFavRest");
        intent.putExtra("locChange", locationChange);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sent as "ListFilter" after the filter settings are saved or cleared.
     */
    private void broadcastFilter() {
        Intent intent = new Intent("ListFilter");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Returns true only when getUserLogInStatus reports logged in; otherwise it shows the same
     * login prompt as the loyalty entry and returns false.
     */
    private boolean validateUserLogin()
    {
        boolean validLogin = true;
        if( AndroidAppUtil.getUserLogInStatus(getApplicationContext()) != USER_LOGIN_STATUS_LoggedIn)
        {
            validLogin = false;
            currentDialogAction = DIALOG_ACTION_userLogin;
            new CommonAlertDialog(this).showDialog(this, getResources().getString(R.string.msgLoginUser), getResources().getString(R.string.lblOk),"Login");
        }
        return validLogin;
    }

    /**
     * Called once the location dialog sets a location; the broadcast carries locChange true.
     */
    @Override
    public void onLocationSet()
    {
        broadcastChanges(true);
    }



    /**
     * Downloads the whole restaurant deployment list. onPostExecute shows the error of a failed
     * download, and broadcasts a change either way.
     */
    public class DownloadRestDeploymentList extends RestoCommonTask
    {
        /**
         * Filled by the download; stays null when the service throws.
         */
        ArrayList<RestaurantDeploymentData> restDeploymentList;
        String errorMsg = null;
        public DownloadRestDeploymentList(Activity activity,boolean showProgressBar) {
            super(activity,showProgressBar);
        }

        /**
         * Runs off the main thread; a failing download leaves its message in errorMsg for
         * onPostExecute instead of throwing.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                RestaurantDeploymentService restDeploymentService = new RestaurantDeploymentService(getApplicationContext());
                restDeploymentList = restDeploymentService.getRestaurantDeploymentList_sync(null,0);
            } catch (ApplicationException e)
            {
                errorMsg =e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(errorMsg != null)
            {
                Toast.makeText(RestaurantSelectionActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
            // The broadcast is sent even after a failure, so the fragments reload from whatever
            // list is stored.
            broadcastChanges(true);


        }
    }
    /**
     * Filters the adapter of the list fragment that is current; the map fragment has no search and
     * is ignored.
     */
    public void searchFilter(final String searchText) {
        if (fragment instanceof NearbyRestListFragment) {
            searchText(((NearbyRestListFragment)fragment).adapter,searchText);
        }else if (fragment instanceof FavoriteRestListFragment) {
            searchText(((FavoriteRestListFragment)fragment).adapter,searchText);
        }else if (fragment instanceof LastVisitedRestListFragment) {
            searchText(((LastVisitedRestListFragment)fragment).adapter,searchText);
        }
    }
    /**
     * Clearing the text fires the search watcher, which filters the fragment current at that
     * moment with an empty string; on a tab change this is the previous fragment, since the tab
     * listener calls this before loadFragment.
     */
    public void searchVisiblity(int visibility){
        searchEditText.setVisibility(visibility);
        searchEditText.setText("");

    }
    /**
     * Does nothing when the fragment's adapter is null.
     */
    public void searchText(MasterAppRestListAdapter adapter, String searchText){
        if (adapter!=null) {

            adapter.filter(searchText);
        }
    }
    /**
     * Lower-cases the whole search box text after each edit and filters the current list with it,
     * so "PIZza" is passed on as "pizza".
     */
    TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            final String searchText = searchEditText.getText().toString().toLowerCase();
            searchFilter(searchText);
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    };

    /**
     * Filters the cuisine list on each change, with the text lower-cased and trimmed, so "  Thai "
     * becomes "thai". It uses the current filterAdapter field, which setupFilters replaces on
     * every drawer open.
     */
    TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String searchText = editTextSearchCusine.getText().toString().toLowerCase();
            filterAdapter.filter(searchText.trim());

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Each order-type check box carries its filter key as a string tag; checking adds it to the
     * shared set and unchecking removes it, and the set is only saved when Apply is pressed.
     */
    CompoundButton.OnCheckedChangeListener orderTypeChkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                setOrderTypeFilters.add((String) buttonView.getTag());
            } else {
                setOrderTypeFilters.remove(buttonView.getTag().toString());
            }

        }
    };
    /**
     * Reloads the full list the same way as a first start, with a progress bar and a broadcast
     * afterwards.
     */
    @Override
    public void onReloadAllRestaurant()
    {
        DownloadRestDeploymentList restDeploymentListTask = new DownloadRestDeploymentList(RestaurantSelectionActivity.this,true);
        restDeploymentListTask.execute();
    }

    /**
     * Opens the hours screen using the restaurant, facility and organization ids and the business
     * tag of the chosen deployment.
     */
    @Override
    public void showRestaurantCalender(RestaurantDeploymentData deploymentData)
    {
        CalenderService calenderService = new CalenderService(this);
        calenderService.navigateToRestaurantHrsActivity(deploymentData.getRestaurantId(),deploymentData.getFacilityId(),
                deploymentData.getOrgnizationId(),true,deploymentData.getBusinessTag());
    }

    /**
     * Fetches only the changes since the last sync. On failure it resets all change flags through
     * SyncService, and the fragments are told through a broadcast only when the service reports
     * changes.
     */
    public class UpdateRestaurantChangesTask extends RestoCommonTask
    {
        String errorMsg = null;
        boolean hasChanges = false;

        public UpdateRestaurantChangesTask(Activity activity,boolean showProgress) {
            super(activity,showProgress);
        }


        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                RestaurantDeploymentService deploymentService = new RestaurantDeploymentService(appContext);
                hasChanges = deploymentService.updateLastestRestChanges4MasterApp();
            } catch (ApplicationException e)
            {
                errorMsg =e.getMessage();
                SyncService syncService = new SyncService(getApplicationContext());
                syncService.resetAllChangeFlag();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(hasChanges)
            {
                broadcastChanges(true);
            }
        }
    }

    /**
     * Refreshes the open/close status of the restaurants without a progress bar; the fragments get
     * a broadcast only when the service reports a change.
     */
    public class UpdateRestOpenCloseStatusTask extends RestoCommonTask
    {
        String errorMsg = null;
        boolean hasChanges = false;
        public UpdateRestOpenCloseStatusTask(Activity activity) {
            super(activity,false);
        }


        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                RestaurantDeploymentService deploymentService = new RestaurantDeploymentService(appContext);
                hasChanges = deploymentService.getRestaurantOpenCloseStatus();
            } catch (ApplicationException e)
            {
                errorMsg =e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(hasChanges)
            {
                broadcastChanges(true);
            }
        }
    }

    /**
     * Builds the Facebook share popup. The like view is configured but hidden, so only the share
     * and cancel buttons appear. The share content uses the cached share text, or an empty string
     * when it is blank, and the link chosen below.
     */
    public void showFBLikeShareDialog()
    {
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.popup_fblikeshare_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        Window w = alertDialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(dialogView, 0, 0, 0, 0);


        LikeView likeView = (LikeView) dialogView.findViewById(R.id.likeView);
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.TOP);
        likeView.setObjectIdAndType("https://www.facebook.com/SampleRestaurant",LikeView.ObjectType.PAGE);
        likeView.setVisibility(View.GONE);

        View btnShareFacebookButton = dialogView.findViewById(R.id.btnShareFacebookButton);
        btnShareFacebookButton.setVisibility(View.VISIBLE);
        TextView txtViewMsg =(TextView)dialogView.findViewById(R.id.txtViewMsg);
        txtViewMsg.setText(getResources().getString(R.string.msgShareFB));

        ShareButton fbButton =(ShareButton)dialogView.findViewById(R.id.btnShareFacebookButton);
        fbButton.setVisibility(View.VISIBLE);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isFacebookSharing= true;
            }
        });

        // Outside the master app the cached share URL is used, falling back to the fixed page when
        // it is blank; the master app always uses the fixed page.
        String facebookLink = null;
        if(!isMasterApp)
            facebookLink = RestoAppCache.getAppState(getApplicationContext()).getFacebookShareURL();
        else
            facebookLink="https://www.facebook.com/SampleRestaurant";
        final String facebookDesc =RestoAppCache.getAppState(getApplicationContext()).getFacebookShareText();
        fbButton.setShareContent(new ShareLinkContent.Builder()
                .setContentDescription(AndroidAppUtil.isBlank(facebookDesc)?"":facebookDesc)
                .setContentUrl(Uri.parse(AndroidAppUtil.isBlank(facebookLink)?"https://www.facebook.com/SampleRestaurant"
                        :facebookLink))
                .build());

        // A new manager replaces any earlier one each time the popup is built, and
        // onActivityResult forwards results to it so the success or error toast can appear.
        fbShareCallbackManager = CallbackManager.Factory.create();
        fbButton.registerCallback(fbShareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(RestaurantSelectionActivity.this,"iMenu4u Link shared successfully ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(RestaurantSelectionActivity.this,e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        View btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


        // The dialog is not shown once the activity is finishing, since showing a dialog on a
        // finishing activity's window can fail.
        if(!this.isFinishing())
            alertDialog.show();
    }

    /**
     * Forwards every result to the Facebook callback manager first, then handles the return from
     * location settings and the search screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        if(fbShareCallbackManager!=null)
            fbShareCallbackManager.onActivityResult(requestCode,resultCode,data);
        // The settings screen returns no result code of its own.
        if (requestCode == REQUEST_CODE_LocationSettings) {
            // apiClient is built only on the launch path that shows the enable-location prompt,
            // which is also the only path that opens the settings with this request code;
            // onConnected then checks permissions.
            apiClient.connect();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SearchRestaurant)
            {
                // A missing extra gives 0; if no stored deployment matches the id, nothing is
                // selected, although navigation has already been reset.
                int deploymentId = data.getIntExtra("deploymentId",0);
                OrderService orderService = new OrderService(getApplicationContext());
                orderService.resetNavigation();

                RestaurantDeploymentService service = new RestaurantDeploymentService(this);
                RestaurantDeploymentData deploymentData =service.getRestaurantDeployment(deploymentId);
                if(deploymentData!=null)
                {
                    new OrderService(getApplicationContext()).saveOrderInfo(0,0, "N",true);
                    new OrderService(getApplicationContext()).setOnlyFirstTime(true);
                    SelectRestaurantTask restTask = new SelectRestaurantTask(this,true, deploymentData,true);
                    restTask.execute();
                }
            }
        }
    }

    /**
     * Callbacks from the implemented listener interfaces that this screen does not act on.
     */
    @Override
    public void onDeliveryOptionSelected(DelAddressData deliveryAddress) {

    }

    @Override
    public void onDateTimeSelected(long timestamp) {

    }

    @Override
    public void onItemSelected(int categoryId, int menuId, int itemId) {

    }

    @Override
    public void onPaymentTokenCreated(String token,String cardType)
    {

    }

    @Override
    public void onPaymentCompleted(boolean status,String transRefId){

    }

    /**
     * The warning appears only while the map tab, index 3, is the last loaded one; the status
     * argument is not consulted.
     */
    @Override
    public void onPinChaged(boolean status) {
        if (lastIndex==3) {
            currentDialogAction = 0;
            new CommonAlertDialog(this).showDialog(this, "We do not provide service in this area.", "ok", null);
        }
    }
    /**
     * Back closes an open left drawer, then an open right drawer, before it counts toward exit.
     * The first remaining press shows a toast and arms a two-second window; a second press inside
     * it finishes the activity, and after 2000 ms the flag clears.
     */
    @Override
    public void onBackPressed()
    {
        bottomNavigation.setVisibility(View.VISIBLE);

        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
            return;
        }

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        searchEditText.clearFocus();

        bottomNavigation.requestFocus();
        bottomNavigation.setVisibility(View.VISIBLE);
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press again to close iMenu4u", Toast.LENGTH_SHORT).show();

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Adds the four tabs in the order that matches the indices used by the tab listener and
     * loadFragment. The bar is looked up only when the field is still null.
     */
    private void initBottomNavigationBar(){

        if (bottomNavigation==null){
            bottomNavigation = (AHBottomNavigation)findViewById(R.id.bottom_navigation);
            bottomNavigation.setVisibility(View.VISIBLE);
        }
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getString(R.string.lblNearBy), R.drawable.nearby_1);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getString(R.string.lblFavourite), R.drawable.star_grey);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getString(R.string.lblVisited), R.drawable.check);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getString(R.string.lblMap), R.drawable.location_1);


        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bottomNavigationBG));

        // Change colors
        bottomNavigation.setAccentColor(getResources().getColor(R.color.bottomNavigationAccent));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.bottomNavigationHomeDisable));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setBehaviorTranslationEnabled(true);
        bottomNavigation.setTranslucentNavigationEnabled(true);
        // Manage titles
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);


        bottomNavigation.setColored(false);


        // The first tab is selected before the listener is attached and with callbacks off, so the
        // nearby fragment already loaded in onCreate is not loaded again.
        bottomNavigation.setCurrentItem(0,false);
        // Any earlier listener is dropped so only one listener handles tab changes.
        bottomNavigation.removeOnTabSelectedListener();
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Each tab creates a new fragment instance and stores it in this.fragment before
                // loadFragment runs; only the map tab hides the search box.
                switch (position){
                    case 0:
                        fragment = new NearbyRestListFragment();
                        searchVisiblity(View.VISIBLE);
                        break;
                    case 1:
                        fragment = new FavoriteRestListFragment();
                        searchVisiblity(View.VISIBLE);
                        break;
                    case 2:
                        fragment = new LastVisitedRestListFragment();
                        searchVisiblity(View.VISIBLE);
                        break;
                    case 3:
                        fragment = new MapRestListFragment();
                        searchVisiblity(View.GONE);
                        break;
                }
                loadFragment(fragment,position);
                return true;
            }
        });


    }

    /**
     * Chooses the slide direction from the last index: going from 0 to 3 enters from the right,
     * from 3 to 1 enters from the left, and reselecting the same index uses no animation. The
     * first call adds to the container and later calls replace, then this.fragment and lastIndex
     * record what is shown.
     */
    public void loadFragment(Fragment fragment,int index) {
        // load fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (lastIndex<index){
            transaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_from_left);
        }else if (lastIndex!=index){
            transaction.setCustomAnimations(R.anim.fragment_enter_from_left, R.anim.fragment_exit_from_right);
        }
        if(this.fragment!=null) {
            transaction.replace(R.id.container, fragment).commit();
        }else{
            transaction.add(R.id.container, fragment).commit();

        }
        this.fragment=fragment;
        lastIndex=index;
    }
}
