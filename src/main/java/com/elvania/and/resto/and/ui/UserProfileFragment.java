/*
 * Shows the user's name or a guest label, a list of account actions and the app version, and sends
 * taps on those actions to other screens or dialogs. setUpMenuList builds the list and gives it to
 * an adapter, which reports the tapped feature back through onListItemClickListener. Logging out
 * runs as a chain. The LOGOUT item opens a yes/no dialog, and a yes answer arrives in
 * onDialogButtonClicked. For Google-linked accounts the Google client must connect and revoke
 * access before LogoutUserAsynkTask runs, while other accounts start that task at once. The task's
 * result resets stored user data and then opens either the login screen or restaurant selection.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.FeatureUtil;
import com.elvania.and.common.util.RestoProgressBar;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.DelAddressService;
import com.elvania.and.resto.service.LoyaltyPointService;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.RestoDrawerItem;
import com.elvania.restaurant.victorskafe.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;

public class UserProfileFragment extends CommonFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Value stored in currentDialogAction so that onDialogButtonClicked knows the shared yes/no
     * dialog was opened for logout; 0 means no action is pending.
     */
    private static final int DIALOG_ACTION_logout = 1;

    View rootView;
    ListView listView;
    TextView txtViewLoginReg;
    /**
     * Built in onActivityCreated but connected only during a Google-linked logout, where its
     * connection callbacks carry the revoke step.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created only on the Google logout path and stopped by whichever Google callback ends that
     * path, so it can still be null.
     */
    private RestoProgressBar progressBar;

    int currentDialogAction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Without this, onCreateOptionsMenu is not called and the review action would not be
        // hidden.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mGoogleApiClient = buildGoogleApiClient();
        listView = (ListView) rootView.findViewById(R.id.listView_userProfile);
        txtViewLoginReg = (TextView) rootView.findViewById(R.id.txtViewLoginReg);
        // One listener serves the picture, the login/register text and the arrow: logged-in users
        // go to their profile screen and guests go to login. It reads isLoggedInUser at tap time,
        // so it follows a logout without being set again.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLoggedInUser) {
                    navigateToMyProfileActivity();
                }else{
                    navigateUserLoginActivity();
                }
            }
        };
        rootView.findViewById(R.id.imageViewProfilePic).setOnClickListener(onClickListener);
        txtViewLoginReg.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.imgViewNav2Profile).setOnClickListener(onClickListener);

        // Must run after listView is looked up above, because it sets the adapter on that list.
        setUpMenuList();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        //inflate footer version
        View footerView  = inflater.inflate(R.layout.footer_appversion, null);

        // The footer is added only here; later calls to setUpMenuList just replace the adapter, so
        // the footer is not duplicated.
        listView.addFooterView(footerView);

        String[] versionArr = AndroidAppUtil.getAppVersionInfo(getActivity());
        TextView textViewVersion = (TextView)rootView.findViewById(R.id.txtViewAppVer);
        // Joins the first two entries from getAppVersionInfo with a slash on a second line; for
        // example, entries "2.1" and "15" display as App Version then 2.1/15.
        textViewVersion.setText("App Version\n"+versionArr[0]+"/"+versionArr[1]);

    }

    /**
     * Sets the header from the login flag. For a logged-in user, the name comes from the stored
     * person record through PersonService. Called from onResume and after a successful logout so
     * the header matches the current login state.
     */
    private void setUserNameDetails() {
        if(isLoggedInUser){
            txtViewLoginReg.setText("Edit Profile");
            PersonService ps = new PersonService(getActivity());
            ((TextView) rootView.findViewById(R.id.textViewUserName)).setText(ps.getPersonDetail().getCustomerName());
        } else {
            txtViewLoginReg.setText("Click to Login/Register");
            ((TextView) rootView.findViewById(R.id.textViewUserName)).setText("Guest User");
        }
    }

    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }


    /**
     * Rebuilds the whole list on each call. The first entry is a heading with no feature and no
     * icon. The loyalty entry depends on the feature flag, and the password and logout entries are
     * added only for logged-in users. For example, a guest with loyalty enabled gets five entries:
     * heading, My Order, favourites, loyalty and delivery address.
     */
    public void setUpMenuList(){
        ArrayList<RestoDrawerItem> drawerItemList = new ArrayList<RestoDrawerItem>();
        drawerItemList.add(getRestoDrawerItem(null, "Actions",0,1, View.GONE));
        drawerItemList.add(getRestoDrawerItem(RestoFeature.MYORDER, "My Order", R.drawable.my_order,2, View.VISIBLE));
        drawerItemList.add(getRestoDrawerItem(RestoFeature.FAVORITE_ORDER, getString(R.string.lblFavouriteOrders), R.drawable.star, 2, View.VISIBLE));
	   if (FeatureUtil.isLoyaltyPointFeatureEnabled(getContext())) {
            drawerItemList.add(getRestoDrawerItem(RestoFeature.LOYALTY_POINT, "Your Loyalty Points", R.drawable.im_loyalty, 2, View.VISIBLE));
        }
        drawerItemList.add(getRestoDrawerItem(RestoFeature.DELIVERY_ADDRESS, "Delivery Address", R.drawable.im_deladd, 2, View.VISIBLE));
        if(isLoggedInUser) {
            drawerItemList.add(getRestoDrawerItem(RestoFeature.CHANGE_PASSWORD, "Change Password", R.drawable.im_changepwd, 2, View.VISIBLE));
            drawerItemList.add(getRestoDrawerItem(RestoFeature.LOGOUT, "Log Out", R.drawable.im_logout, 2, View.GONE));
        }

        // The fragment itself is passed as the click listener, so row taps come back to
        // onListItemClickListener.
        NewMoreAdapter listAdapter = new NewMoreAdapter(getActivity(), drawerItemList, this);
        listView.setAdapter(listAdapter);
    }

    /**
     * Handles a tapped feature. It casts the host to MenuListActivity, so this fragment must be
     * hosted by that activity. Favourites and delivery addresses need a login, and guests are sent
     * to login with a toast instead. A feature with no case here does nothing.
     */
    @Override
    public void onListItemClickListener(RestoFeature feature) {
        MenuListActivity activity = (MenuListActivity)getActivity();
        switch (feature) {
            case FAVORITE_ORDER:
                if(isLoggedInUser) {
                    activity.navigateToFavouriteOrderActivity();
                }else{
                    navigateUserLoginActivity();
                    Toast.makeText(getActivity(), getString(R.string.msgLoginUser), Toast.LENGTH_LONG).show();
                }
                break;
            case CHANGE_PASSWORD:
                activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
                break;
            case MYORDER:
                activity.navigateToMyOrderActivity();
                break;
            case FEEDBACK:
                activity.navigateToFeedbackActivity(false);
                break;
            case LOYALTY_POINT:
                if(isLoggedInUser) {
                    // Logged-in users see the points dialog; guests are handed to
                    // LoyaltyPointService.
                    new LoyaltiPointDialog(activity).showDialog(true);
                }else{
                    new LoyaltyPointService(getActivity()).navigate2LP4MAsterApp(true);
                }
                break;
            case LOGOUT:
                // Set before the dialog opens, because the answer arrives later in
                // onDialogButtonClicked and is matched against this value.
                currentDialogAction = DIALOG_ACTION_logout;
                CommonAlertDialog alertDialog = new CommonAlertDialog(this);
                alertDialog.showDialog(getActivity(), "Do you want to logout?",
                        getResources().getString(R.string.lblYesNo_Yes),
                        getResources().getString(R.string.lblYesNo_NO));
                break;
            case DELIVERY_ADDRESS:
                if(isLoggedInUser) {
                    new DelAddressService(getActivity()).navigate2DelAddressActivity(getActivity(), false, 0,0, 0f);
                }else{
                    navigateUserLoginActivity();
                    Toast.makeText(getActivity(), getString(R.string.msgLoginUser), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login screen through PersonService with false as its flag; used by the header
     * listener and by the menu items that need a login.
     */
    public void navigateUserLoginActivity(){
        new PersonService(getActivity()).navigateToUserLoginActivity(false);

    }

    /**
     * Overridden with empty bodies; this screen takes no action on dates, payments, delivery
     * options, item picks or payment tokens.
     */
    @Override
    public void onDateTimeSelected(long dateTimeInMillis) {

    }

    @Override
    public void onPaymentCompleted(boolean successStatus, String message) {

    }

    @Override
    public void onDeliveryOptionSelected(DelAddressData deliveryOption) {

    }

    @Override
    public void onItemSelected(int itemId, int primaryItemId, int itemType) {

    }

    @Override
    public void onPaymentTokenCreated(String paymentToken, String errorMsg) {

    }

    /**
     * A no answer is ignored. For logout, the pending value is cleared first so a second answer
     * cannot start another logout. The path then depends on the stored social source. "GP"
     * accounts show a spinner and connect the Google client, and onConnected or onConnectionFailed
     * continues the logout. Any other source, null included, starts LogoutUserAsynkTask directly.
     */
    @Override
    public void onDialogButtonClicked(boolean yesButtonClicked) {
        if(!yesButtonClicked){
            return;
        }
        if(currentDialogAction == DIALOG_ACTION_logout){
            currentDialogAction = 0;
            PersonService ps = new PersonService(getActivity());
            if("GP".equals(ps.getPersonDetail().getSocialSource())){
                progressBar = new RestoProgressBar(getActivity());
                progressBar.show();
                mGoogleApiClient.connect();
            }else {
                new LogoutUserAsynkTask(getActivity(), true).execute((Void[]) null);
            }

        }
    }

    @Override
    public void onResume() {
        // Refreshed on every resume so that returning from login or profile editing shows the
        // current name.
        setUserNameDetails();
        super.onResume();
    }

    //GP Social Login Code
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The client is only connected during logout, so a successful connection goes straight to
        // revoking access.
        disconnectAndRevokeAccess();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects so that the pending logout can still reach onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed Google connection still logs the user out of the app, but only when the
        // internet check passes; otherwise nothing more happens here.
        if(progressBar != null && progressBar.isShowing()){
            progressBar.stop();
        }

        if(AndroidAppUtil.isInternetAvailableWithMsg(getActivity())) {
            new LogoutUserAsynkTask(getActivity(), true).execute((Void[]) null);
        }
    }
    private void disconnectAndRevokeAccess() {
        // Clears the default account, then revokes and disconnects. The app logout task starts
        // only in the result callback, whatever the status, so it always runs after Google has
        // answered.
        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.stop();
                        }
                        new LogoutUserAsynkTask(getActivity(), true).execute((Void[]) null);
                    }
                });
    }
    @Override
    public void onDestroy() {
        // Disconnects only when connected, since the client is connected only during a Google
        // logout.
        if(mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so onPostExecute can reach the fragment's list, header, login flag and
     * activity. doInBackground asks PersonService to log out with the stored login id and
     * password, and onPostExecute reports or applies the result.
     */
    public class LogoutUserAsynkTask extends RestoCommonTask {

        /**
         * Stays false unless the logout call returns true; an ApplicationException leaves it false
         * and stores the message in errorMsg.
         */
        boolean status;
        String errorMsg = null;

        public LogoutUserAsynkTask(Activity context, boolean toDisplayProgressBar) {
            super(context, toDisplayProgressBar);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                PersonService ps = new PersonService(appContext);
                status = ps.logoutUser_sync(RestoAppCache.getAppConfig(appContext).getUserLoginId(), RestoAppCache.getAppConfig(appContext).getUserLoginPassword());
            } catch (ApplicationException ae) {
                errorMsg = ae.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(!status){
                // On failure, shows the exception message if there was one, or else the generic
                // logout-failure text.
                Toast.makeText(actContext, errorMsg != null?errorMsg:getResources().getString(R.string.msgLogoutFail), Toast.LENGTH_LONG).show();
            }else{
                // On success, all notifications are cancelled and stored user data is reset before
                // the next screen is chosen.
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                PersonService ps = new PersonService(actContext);
                ps.resetAllUserData(true, false, true, false);
                new AppService(getActivity()).changeFBLikeCouponNotificationPref(false);
                // Only master builds forget the last visited restaurant; they then go to
                // restaurant selection below instead of the login screen.
                if (AndroidAppUtil.isMasterApp()) {
                    new RestaurantDeploymentService(appContext).resetLastVisitedRest();
                }
                Toast.makeText(actContext, getResources().getString(R.string.msgLogoutSuccess), Toast.LENGTH_LONG).show();
                // In other builds the flag must be cleared before setUpMenuList and
                // setUserNameDetails run, because both read it to drop the password and logout
                // entries and to show the guest header.
                if(!AndroidAppUtil.isMasterApp()) {
                    isLoggedInUser = false;
                    PersonService personService = new PersonService(actContext);
                    personService.navigateToUserLoginActivity(false);
                    setUpMenuList();
                    setUserNameDetails();
                } else {
                    ((CommonActionBarActivity)getActivity()).navigateToRestaurantSelectionActivity();
                }
            }
        }
    }

    protected void navigateToMyProfileActivity() {
        startActivity(new Intent(getActivity(), UserProfileActivity.class));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the review-order action on this screen; this method is called only because
        // setHasOptionsMenu(true) was set.
        MenuItem itemReview = menu.findItem(R.id.action_review_order);
        itemReview.setVisible(false);
    }
}
