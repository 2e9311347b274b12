/*
 * Runs a screen whose bottom navigation bar swaps one fragment container between a menu list, a
 * user profile, offers and more options, plus a cart tab while an order is in progress. onCreate
 * reads the category type and id from the intent, loads the menu fragment, builds the bar and only
 * then runs start-up checks for notifications and app upgrades. Every bar rebuild also starts a
 * coupon sync whose result becomes the offers badge. Yes/no prompts share one flow: a
 * DIALOG_ACTION code goes into currentDialogAction before the dialog shows, and
 * onDialogButtonClicked switches on it and resets it to 0.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppCustomizationUtil;
import com.elvania.and.common.util.DateUtil;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.BannerService;
import com.elvania.and.resto.service.CouponService;
import com.elvania.and.resto.service.MenuCategoryService;
import com.elvania.and.resto.service.MenuItemService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.CouponData;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.MenuCategoryData;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;

import java.util.ArrayList;

public class MenuListActivity extends CommonActionBarActivity implements RestoCustomListener, MenuHomeNavigationListener {
    /**
     * Looked up once in initBottomNavigationBar and reused; it holds 4 tabs, or 5 with the cart
     * inserted before More while an order is in progress.
     */
    AHBottomNavigation bottomNavigation;

    /**
     * Codes stored in currentDialogAction so onDialogButtonClicked knows which prompt was
     * answered; 0 means no prompt is pending.
     */
    private static final int DIALOG_ACTION_EnableWifi = 1;
    private static final int DIALOG_ACTION_BackKeyAlert4ActiveOrder = 2;
    private static final int DIALOG_ACTION_ChangeRest = 3;
    private static final int DIALOG_ACTION_CateringSupportOffline = 4;
    private static final int DIALOG_ACTION_CateringSupportBoth = 5;

    /**
     * Passed to the next menu fragment as isCouponApplied and cleared straight after, so it
     * applies to one load only.
     */
    String couponCode;
    /**
     * Network id from the start-up intent, used when the wifi prompt is answered yes; -1 when the
     * intent gave none.
     */
    int wifiNetworkId = -1;
    /**
     * Category type handed to the category service and menu fragment; "N" unless the intent names
     * another, and switched to "C" when the catering prompt is declined.
     */
    String categoryType = "N";
    int currentCategoryId = CategoryID_All;
    /**
     * Index of the fragment now shown (0 menu, 1 profile, 2 offers, 3 more), compared in
     * addOrReplaceFragment to pick the slide direction.
     */
    int currentIndex = 0;
    /**
     * Tab re-selected by refreshBottomNavigation when the bar needs no rebuild; the cart tab
     * stores 0 because it opens another screen.
     */
    int currentSelectTabPos = 0;
    /**
     * Fragment currently in the container; the tab listener checks its type so tapping the current
     * tab does not reload it.
     */
    private Fragment fragment;
    TextView customToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_menulist_layout);
        setUpCustomToolbar();

        String menuCategoryType = getIntent().getStringExtra("categoryType");
        // A missing or blank extra falls back to the normal type "N".
        categoryType = AndroidAppUtil.isBlank(menuCategoryType) ? "N" : getIntent().getStringExtra("categoryType");
        currentCategoryId = getIntent().getIntExtra("categoryId", CategoryID_All);

        // This first load passes the scroll position from the launching intent; the extra is then
        // overwritten with -1 so later menu reloads do not reuse it.
        loadMenuListFragment();
        getIntent().putExtra("menuListScrollPos", -1);
        // The bar must exist before doStartUpTask, which may select the offers tab on it.
        initBottomNavigationBar();
        doStartUpTask();
    }

    private void setUpCustomToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarMenuList);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);

        // Only non-master apps apply the configured theme and header colours.
        if(!AndroidAppUtil.isMasterApp()) {
            toolbar.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_THEME_COLOR"));
            toolbar.setTitleTextColor(AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_HEADER_TEXT_COLOR"));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setToolbarTitle(String strTitle, boolean show) {
        // The title view is looked up once and cached on later calls.
        this.customToolbarTitle = customToolbarTitle == null ? (TextView) findViewById(R.id.customToolbarTitle) : customToolbarTitle;
        this.customToolbarTitle.setText(strTitle);
        this.customToolbarTitle.setTextColor(AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_HEADER_TEXT_COLOR"));
        // True only for the menu tab in the master app, where tapping the title leads to
        // restaurant selection.
        if(show){
            this.customToolbarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an order in progress, the switch is confirmed first; a yes reaches
                    // onDialogButtonClicked as DIALOG_ACTION_ChangeRest, which deletes the order
                    // and then navigates.
                    if(RestoAppCache.getAppState(MenuListActivity.this).getCurrentAppOrderIdInProgess() >0 ) {
                        currentDialogAction = DIALOG_ACTION_ChangeRest;
                        AndroidAppUtil.showBottomSheetDialog(MenuListActivity.this, "", "There is currently active order.This will clear current order.Do you want to continue?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO), R.drawable.ic_clear_order);
                    }else{
                        navigateToRestaurantSelectionActivity();
                    }
                }
            });
        }else{
            // Clears the drawables and the click listener left by a clickable title, so titles of
            // the other tabs do nothing when tapped.
            this.customToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            this.customToolbarTitle.setOnClickListener(null);
        }

    }

    private void doStartUpTask() {
        // The notification is cancelled and a yes/no prompt is shown; a yes calls
        // RestoWifiManager.disconnectWifi with wifiNetworkId.
        if (getIntent().getBooleanExtra("isWifiAvailable", false)) {
            wifiNetworkId = getIntent().getIntExtra("networkId", -1);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID_Wifi);

            currentDialogAction = DIALOG_ACTION_EnableWifi;
            CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this);
            commonAlertDialog.showDialog(this, getResources().getString(R.string.msgConnectWifi),
                    "Yes", "No");
        }

        // Selecting tab 2 fires the tab listener, which loads the offers fragment.
        if (getIntent().getBooleanExtra("isFromNotification", false)) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID_PushCoupon);
            bottomNavigation.setCurrentItem(2);
        }

        if (getIntent().getBooleanExtra("isFBLikeCouponNotification", false)) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID_FBLikeCoupon);

            // A non-master app shows the message carried by the intent; the master app first
            // fetches the coupon description in the background and shows the popup when it
            // arrives.
            if(!isMasterApp) {
                showFBLikeNotification(getIntent().getStringExtra("msg"));
            }else{
                DisplayFbLikeCoupon4MasterApp fbLikeTask = new DisplayFbLikeCoupon4MasterApp(this, true);
                fbLikeTask.execute();
            }
        }

        AppService appService = new AppService(this);
        // A forced upgrade is checked first; the optional upgrade prompt appears only in
        // non-master apps and only when no upgrade is forced.
        if(appService.forceUpgrade()) {
            showForcedUpgradeDialog();
        }else if(!isMasterApp && appService.checkNewAppVersionAvailable()) {
            showUpgradeDialog();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it gets the same popup, tab and active-order
        // handling as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBottomNavigation();

        IntentFilter filter = new IntentFilter();
        filter.addAction("RefreshList");
        filter.addAction("OnTechPropChange");
        // Paired with the unregister in onPause, so broadcasts are handled only while this screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Run by onResume, and by the menu tab once it changed the order in progress.
     */
    void refreshBottomNavigation() {
        // The bar is rebuilt when its tab count no longer matches the order state: an order with
        // fewer than 5 tabs gains the cart, and no order with 5 tabs loses it. Otherwise only the
        // selection and badges are restored.
        if(RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess() > 0 && bottomNavigation.getItemsCount() < 5) {
            bottomNavigation.removeAllItems();
            initBottomNavigationBar();
        }else if(RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess() <=0 && bottomNavigation.getItemsCount() == 5){
            bottomNavigation.removeAllItems();
            initBottomNavigationBar();
        }else{
            bottomNavigation.setCurrentItem(currentSelectTabPos);
            setNotifiCount();
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A tech-property change rechecks for a forced upgrade outside the master app; any
            // other broadcast whose objectType is "MCT", in any case, reloads the categories.
            if("OnTechPropChange".equals(intent.getAction())) {
                if(!isMasterApp) {
                    AppService appService = new AppService(getApplicationContext());
                    if(appService.forceUpgrade()) {
                        showForcedUpgradeDialog();
                    }
                }
            }else if("MCT".equalsIgnoreCase(intent.getStringExtra("objectType"))){
                setMenuCategoryAdapter();
            }
        }
    };

    @Override
    public void onDateTimeSelected(long selectedDateTime) {

    }

    @Override
    public void onDeliveryOptionSelected(DelAddressData delAddressData) {

    }

    @Override
    public void onDialogButtonClicked(boolean isPositive) {
        if (isPositive) {
            switch (currentDialogAction) {
                case DIALOG_ACTION_EnableWifi:
                    // The code is reset before acting, so a later dialog click does not repeat
                    // this action.
                    currentDialogAction = 0;
                    RestoWifiManager restoWifiManager = new RestoWifiManager(this);
                    restoWifiManager.disconnectWifi(wifiNetworkId);
                    break;

                case DIALOG_ACTION_BackKeyAlert4ActiveOrder:
                    currentDialogAction = 0;
                    OrderService orderService = new OrderService(getApplicationContext());
                    // The order in progress is deleted, then super.onBackPressed leaves without
                    // running this class's prompt logic again.
                    orderService.deleteOrderData(0, RestoAppCache.getAppState(getApplicationContext()).getCurrentAppOrderIdInProgess());
                    super.onBackPressed();
                    break;

                case DIALOG_ACTION_ChangeRest:
                    currentDialogAction = 0;
                    OrderService orderService1 = new OrderService(getApplicationContext());
                    orderService1.deleteOrderData(0, RestoAppCache.getAppState(getApplicationContext()).getCurrentAppOrderIdInProgess());
                    navigateToRestaurantSelectionActivity();
                    break;

                case DIALOG_ACTION_CateringSupportOffline:
                    currentDialogAction = 0;
                    // Opens the offline-support URL in the browser; if that fails an invalid-URL
                    // dialog is shown, and in both cases the normal-menu radio button is checked
                    // again.
                    if(!navigateToNativeBrowser(RestoAppCache.getAppState(getApplicationContext()).getUrlOfflineSupport())){
                        new CommonAlertDialog(this).showDialog(this, getResources().getString(R.string.msgInvalidURL), getResources().getString(R.string.lblOk), null);
                    } ;
                    ((RadioButton)findViewById(R.id.radioBtnNormalMenu)).setChecked(true);
                    break;

                case DIALOG_ACTION_CateringSupportBoth:
                    currentDialogAction = 0;
                    if(!navigateToNativeBrowser(RestoAppCache.getAppState(getApplicationContext()).getUrlOfflineSupport())){
                        new CommonAlertDialog(this).showDialog(this, getResources().getString(R.string.msgInvalidURL), getResources().getString(R.string.lblOk), null);
                    } ;
                    ((RadioButton)findViewById(R.id.radioBtnNormalMenu)).setChecked(true);
                    break;

            }
        } else {

            // A no on the combined catering prompt, when catering support is "BT", reloads the
            // menu with category type "C"; a no on the offline prompt only restores the
            // normal-menu radio button.
            if (currentDialogAction == DIALOG_ACTION_CateringSupportBoth
                    && "BT".equalsIgnoreCase(RestoAppCache.getAppState(getApplicationContext()).getCateringSupport())) {
                categoryType = "C";
                loadMenuListFragment();
                currentDialogAction = 0;
            }else if (currentDialogAction == DIALOG_ACTION_CateringSupportOffline) {
                ((RadioButton) findViewById(R.id.radioBtnNormalMenu)).setChecked(true);
                currentDialogAction = 0;
            }
        }
    }

    @Override
    public void onItemSelected(int selectedItemId, int itemType, int parentItemId) {

    }

    @Override
    public void onNavigate2OfferList() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the category type is written to the saved state.
        outState.putString("categoryType", categoryType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPaymentCompleted(boolean isSuccess, String resultMsg) {

    }

    @Override
    public void onPaymentTokenCreated(String cardsToken, String paymentmtdId) {

    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The home action is hidden on this screen.
        menu.findItem(R.id.action_home).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    public void setMenuCategoryAdapter() {
        MenuCategoryService menuCategoryService = new MenuCategoryService(getApplicationContext());
        ArrayList<MenuCategoryData> menuCategoryList = menuCategoryService.getMenuCategoryList_app(categoryType);

        // A synthetic All category is put in front only when the list has entries; for example, 3
        // categories give 4 entries with All first, while an empty or null list gets none.
        if (menuCategoryList != null && menuCategoryList.size() > 0) {
            MenuCategoryData specialCategoryData = new MenuCategoryData();
            specialCategoryData.setCategoryId(CategoryID_All);
            menuCategoryList.add(0, specialCategoryData);
        }

        MenuCategoryBaseAdapter mArrayAdapter = new MenuCategoryBaseAdapter(menuCategoryList, this, null);
    }

    private void initBottomNavigationBar() {
        // Create items
        if(bottomNavigation == null) {
            // The view lookup happens only on the first build; rebuilds reuse it after
            // refreshBottomNavigation has cleared its items.
            bottomNavigation = (AHBottomNavigation) this.findViewById(R.id.bottom_navigation);
            bottomNavigation.setVisibility(View.VISIBLE);
        }
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getString(R.string.lblMenu), R.drawable.menu_bottom);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getString(R.string.lblProfile), R.drawable.ic_bottom_profile);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getString(R.string.lblOffers), R.drawable.ic_bottom_offers);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getString(R.string.lblMore), R.drawable.ic_bottom_more);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(getString(R.string.lblCart), R.drawable.ic_bottom_cart);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);

        // The cart goes in as tab 3 before More, which moves More to tab 4; the tab listener and
        // setNotifiCount rely on this order.
        if ( RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess()  > 0) {
            bottomNavigation.addItem(item5);
        }
        bottomNavigation.addItem(item4);
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bottomNavigationBG));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.bottomNavigationAccent));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.bottomNavigationInActive));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setBehaviorTranslationEnabled(true);
        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setColored(false);
        // Every rebuild returns the selection to the menu tab, and the listener of the bar being
        // rebuilt shows the menu (none is set yet in onCreate).
        bottomNavigation.setCurrentItem(0);

        setNotifiCount();

        // Any listener from an earlier build is removed before the new one is set.
        bottomNavigation.removeOnTabSelectedListener();
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                switch (position) {
                    case 0:
                        // Each case loads its fragment only when a different type is shown, and
                        // records the tab for refreshBottomNavigation.
                        if(!(fragment instanceof MenuListFragment)) {
                            currentSelectTabPos = position;
                            loadMenuListFragment();
                        }
                        break;

                    case 1:
                        if(!(fragment instanceof UserProfileFragment)) {
                            currentSelectTabPos = position;
                            loadUserProfileFragment();
                        }
                        break;

                    case 2:
                        if (!(fragment instanceof OfferFragment)) {
                            currentSelectTabPos = position;
                            loadOfferFragment();
                        }
                        break;

                    case 3:
                        // With an order in progress, tab 3 is the cart
                        if ( RestoAppCache.getAppState(MenuListActivity.this).getCurrentAppOrderIdInProgess() > 0) {
                            // The cart opens another screen, so 0 is recorded and the menu tab is
                            // selected on return.
                            currentSelectTabPos = 0;
                            navigateToReviewOrder();
                        } else if (!(fragment instanceof NewMoreFragment)) {
                            currentSelectTabPos = position;
                            loadMoreFragment();
                        }
                        break;
                    // Tab 4 exists only while the cart is present and is More then; its fragment
                    // still uses container index 3.
                    case 4:
                        currentSelectTabPos = position;
                        loadMoreFragment();
                        break;
                }
                return true;
            }
        });

        // Each build starts a new coupon sync, which sets the offers badge when it finishes.
        CouponSyncTask couponSyncTask = new CouponSyncTask(this);
        couponSyncTask.execute();
    }

    private void setOfferCount(int offerCount) {
        if(offerCount > 0){
            // An empty string clears the badge on the offers tab.
            bottomNavigation.setNotification(String.valueOf(offerCount), 2);
        }else{
            bottomNavigation.setNotification("", 2);
        }
    }

    private void setNotifiCount(){
        // Unread notifications are counted for the selected restaurant as of now. With an order,
        // tab 3 shows the cart item count and tab 4 the unread count; without one, the unread
        // count goes on tab 3, which is then More.
        int unreadNotifi = new BannerService(this.getApplicationContext()).getNewNotifCount(RestoAppCache.getAppState(this.getApplicationContext()).getSelectedRestoId(), DateUtil.getCurrentTime(this).getTime());
        if ( RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess()  > 0) {
            OrderDetailService orderDetailService = new OrderDetailService(this.getApplicationContext());
            int itemCount = orderDetailService.getMenuCountInOrder(RestoAppCache.getAppState(this.getApplicationContext()).getCurrentAppOrderIdInProgess());
            bottomNavigation.setNotification(String.valueOf(itemCount), 3);

            if(unreadNotifi > 0){
                bottomNavigation.setNotification(String.valueOf(unreadNotifi), 4);
            }else{
                bottomNavigation.setNotification("", 4);
            }
        }else{
            if(unreadNotifi > 0){
                bottomNavigation.setNotification(String.valueOf(unreadNotifi), 3);
            }else{
                bottomNavigation.setNotification("", 3);
            }
        }
    }

    public void loadMenuListFragment(){
        // The title is clickable only in the master app.
        setToolbarTitle(RestoAppCache.getAppState(this).getSelectedRestoName(), AndroidAppUtil.isMasterApp());
        setMenuCategoryAdapter();
        MenuListFragment fragment = new MenuListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId",currentCategoryId);
        bundle.putString("categoryType", categoryType);
        bundle.putInt("menuListScrollPos", getIntent().getIntExtra("menuListScrollPos", -1));
        bundle.putString("isCouponApplied", couponCode);

        fragment.setArguments(bundle);
        // The coupon code is cleared after it is put in the arguments, so only this load sees it.
        addOrReplaceFragment(fragment, 0);
        couponCode = null;

    }

    public void loadUserProfileFragment(){
        setToolbarTitle("My Profile", false);
        addOrReplaceFragment(new UserProfileFragment(), 1);
    }

    public void loadOfferFragment(){
        setToolbarTitle("Offers", false);
        addOrReplaceFragment(new OfferFragment(), 2);
        // Opening offers clears the offers badge.
        setOfferCount(0);
    }

    public void loadMoreFragment(){
        setToolbarTitle("More Options", false);
        addOrReplaceFragment(new NewMoreFragment(), 3);
    }

    public void addOrReplaceFragment(Fragment fragment, int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Moving to a higher index, for example from 0 to 2, slides in from the right; moving
        // lower slides in from the left; the same index gets no custom animation.
        if (currentIndex < index) {
            ft.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_from_left);
        } else if (currentIndex != index) {
            ft.setCustomAnimations(R.anim.fragment_enter_from_left, R.anim.fragment_exit_from_right);
        }

        // The first fragment is added and every later one replaces it in the same container.
        if (this.fragment != null) {
            ft.replace(R.id.fragmentContainer, fragment).commit();
        } else {
            ft.add(R.id.fragmentContainer, fragment).commit();
        }
        this.fragment = fragment;
        this.currentIndex = index;
    }

    /**
     * Fetches the coupon list in the background and turns the count of synced coupons plus closing
     * deals into the offers badge.
     */
    public class CouponSyncTask extends RestoCommonTask {

        String errorMsg = null;
        ArrayList<CouponData> couponList = null;
        View progressBar4Coupon;

        public CouponSyncTask(Activity actContext) {
            super(actContext, false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CouponService couponService = new CouponService(appContext);
                couponList = couponService.getCouponList_sync(null, "N", "Y");

            } catch (ApplicationException e) {
                // A failed fetch leaves couponList null and keeps the message; onPostExecute still
                // sets a badge.
                errorMsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(MenuListActivity.this == null){
                return;
            }

            MenuItemService menuItemService = new MenuItemService(appContext);
            ArrayList<CouponData> cdCouponList = menuItemService.getCouponListClosingDeals();
            // For example, 2 closing deals plus 3 synced coupons gives a badge of 5. If the sync
            // failed, only the 2 are counted.
            couponList = couponList == null ? new ArrayList<CouponData>(): couponList;
            if(cdCouponList != null && cdCouponList.size() >0 ) {
                couponList.addAll(0, cdCouponList);
            }
            setOfferCount(couponList.size());
        }

    }

    /**
     * Builds and shows a popup with the given message, a Facebook like button for the restaurant's
     * page when a page URL is known, a do-not-ask checkbox and a close button.
     */
    public void showFBLikeNotification(String fbLikeMsg) {
        int themeColor = AppCustomizationUtil.getAppConfigMapValue(getApplicationContext(), "APP_CUST_THEME_COLOR");
        int bodyTextColor = AppCustomizationUtil.getAppConfigMapValue(getApplicationContext(), "APP_CUST_BODY_TEXT_COLOR");

        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.popup_fblikeshare_layout, null);
        view.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getApplicationContext(), "APP_CUST_BACKGROUND_COLOR"));

        view.findViewById(R.id.layoutHeader).setBackgroundColor(themeColor);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view, 0, 0, 0, 0);

        TextView txt = (TextView) view.findViewById(R.id.txtViewHeaderTitle);

        String strHead = RestoAppCache.getAppState(this).getSelectedRestoName();
        // A blank restaurant name falls back to the app name.
        strHead = AndroidAppUtil.isBlank(strHead) ? getResources().getString(R.string.app_name) : strHead;
        txt.setText(strHead);

        // The master app always uses white header text; other apps use the configured header
        // colour.
        int textColor = AndroidAppUtil.isMasterApp() ? Color.WHITE : AppCustomizationUtil.getAppConfigMapValue(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
        ((TextView) view.findViewById(R.id.txtViewHeaderTitle)).setTextColor(textColor);

        txt = (TextView) view.findViewById(R.id.txtViewMsg);
        txt.setTextColor(bodyTextColor);
        txt.setText(fbLikeMsg);

        String fbPageURL = null;

        // Non-master apps take the page URL from the app state; the master app uses a fixed page
        // URL.
        if(!isMasterApp) {
            fbPageURL = RestoAppCache.getAppState(this).getFacebookPageURL();
        }else{
            fbPageURL = "https://www.facebook.com/SampleDinerPage";
        }

        // The like button is hidden when there is no page URL.
        if(!AndroidAppUtil.isBlank(fbPageURL)) {
            LikeView likeView = (LikeView) view.findViewById(R.id.likeView);
            likeView.setLikeViewStyle(LikeView.Style.BUTTON);
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.TOP);
            likeView.setObjectIdAndType(fbPageURL, LikeView.ObjectType.PAGE);
            likeView.setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.likeView).setVisibility(View.GONE);
        }

        CheckBox checkDoNotAsk = (CheckBox) view.findViewById(R.id.checkboxDoNotAsk);
        checkDoNotAsk.setTextColor(bodyTextColor);
        // Each change of the checkbox stores the new value as the like-coupon notification
        // preference, in both directions.
        checkDoNotAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppService appService = new AppService(getApplicationContext());
                appService.changeFBLikeCouponNotificationPref(isChecked);
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        View button = view.findViewById(R.id.btnQuitPopup);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(onClickListener);
        view.findViewById(R.id.btnShareFacebookButton).setVisibility(View.GONE);

        // The dialog is not shown once the activity is finishing, since its window may already be
        // gone.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Fetches the Facebook-like coupon description for the master app and shows the like popup
     * with it.
     */
    public class DisplayFbLikeCoupon4MasterApp extends RestoCommonTask {

        String couponDesc = null;
        String errorMsg = null;
        public DisplayFbLikeCoupon4MasterApp(Activity actContext, boolean showProgress) {
            super(actContext, showProgress);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                CouponService couponService = new CouponService(appContext);
                // The description is appended to a fixed prompt line; an ApplicationException
                // leaves couponDesc null and keeps its message instead.
                couponDesc = "Like us on Facebook to get following coupon-\n" + couponService.getFBLikeCouponData_sync(false).getCouponDesc();
            }catch(ApplicationException e){
                errorMsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any error is shown as a toast, and the popup appears only when a description was
            // built.
            if(!AndroidAppUtil.isBlank(errorMsg)){
                Toast.makeText(actContext, errorMsg, Toast.LENGTH_LONG).show();
            }

            if(!AndroidAppUtil.isBlank(couponDesc)) {
                showFBLikeNotification(couponDesc);
            }
        }
    }

    @Override
    public void onNavigate2MenuList() {
        // Selecting tab 0 fires the tab listener, which loads the menu fragment when another one
        // is shown.
        bottomNavigation.setCurrentItem(0);
    }

    @Override
    public void onReloadCategoryList() {
        setMenuCategoryAdapter();
    }

    /**
     * Shows the optional upgrade popup, which has only yes and no buttons plus a checkbox that
     * stores the do-not-ask preference.
     */
    public void showUpgradeDialog() {

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_upgrade_dialog_layout, null);
        view.setBackgroundColor(AppCustomizationUtil.getAppConfigMapValue(getApplicationContext(), "APP_CUST_BACKGROUND_COLOR"));

        int themeColor = AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_THEME_COLOR");
        int headerTextColor = AppCustomizationUtil.getAppConfigMapValue(this, "APP_CUST_HEADER_TEXT_COLOR");

        view.findViewById(R.id.layoutHeader).setBackgroundColor(themeColor);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view, 0, 0, 0, 0);

        int textColor = AndroidAppUtil.isMasterApp() ? Color.WHITE : AppCustomizationUtil.getAppConfigMapValue(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
        TextView txtHeader = (TextView) view.findViewById(R.id.txtViewHeaderTitle);
        txtHeader.setTextColor(textColor);
        String strHead = RestoAppCache.getAppState(this).getSelectedRestoName();
        strHead = AndroidAppUtil.isBlank(strHead) ? getResources().getString(R.string.app_name) : strHead;
        txtHeader.setText(strHead);

        final View closeBtn = view.findViewById(R.id.btnQuitPopup);
        // The close button is hidden, so the popup is left only through yes or no.
        closeBtn.setVisibility(View.GONE);

        CheckBox checkDoNotAsk = (CheckBox) view.findViewById(R.id.checkboxDoNotAsk);
        checkDoNotAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores the preference with the current app version parsed to an int;
                // unchecking clears it with version 0.
                if (isChecked) {
                    AppService appService = new AppService(MenuListActivity.this);
                    appService.changeAppUpgradePreferences(true, AppUtil.parseInt(RestoAppCache.getAppState(getApplicationContext()).getCurrentAppVersion()));
                } else {
                    AppService appService = new AppService(MenuListActivity.this);
                    appService.changeAppUpgradePreferences(false, 0);
                }
            }
        });


        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        btnYes.setBackgroundColor(themeColor);
        btnYes.setTextColor(headerTextColor);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the app market URL in the browser and closes the popup whether or not the
                // browser opened.
                MenuListActivity.this.navigateToNativeBrowser(RestoAppCache.getAppState(getApplicationContext()).getAppMarketURL());
                dialog.dismiss();
            }
        });

        Button btnNo = (Button) view.findViewById(R.id.btnNo);
        btnNo.setTextColor(headerTextColor);
        btnNo.setBackgroundColor(themeColor);
        btnNo.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

       // Back first hides the menu fragment's popup when its isPopUpActive is 0, then returns from
       // any other tab to the menu tab, and only on the menu tab leaves the screen.
       if(fragment instanceof MenuListFragment && ((MenuListFragment) fragment).isPopUpActive == 0){
           ((MenuListFragment) fragment).popupVisiblity(View.GONE);
       }else if(bottomNavigation.getCurrentItem() > 0){
            bottomNavigation.setCurrentItem(0);
        }else {

            // Leaving needs confirmation only in the master app, when this is not the task root
            // and an order is in progress; a yes reaches onDialogButtonClicked as
            // DIALOG_ACTION_BackKeyAlert4ActiveOrder, which deletes the order.
            if (!isMasterApp || isTaskRoot() || RestoAppCache.getAppState(this).getCurrentAppOrderIdInProgess() <=0 ) {
                super.onBackPressed();
            } else {
                currentDialogAction = DIALOG_ACTION_BackKeyAlert4ActiveOrder;
                CommonAlertDialog commonAlertDialog = new CommonAlertDialog(this);
                commonAlertDialog.showDialog(this, "There is currently active order.This will clear current order.Do you want to continue?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
            }
        }
    }
}
