/*
 * Lets the user search restaurant deployments by text and returns the chosen one to the calling
 * activity. The options menu opens the search field at once, and each typed or submitted query
 * under 50 characters starts a RestaurantDeploymentListTask. currentQuery records the latest text,
 * so only the task whose query still matches it updates the list. Tapping a row returns its
 * deploymentId with RESULT_OK. Collapsing the search field finishes with RESULT_CANCELED. Of the
 * listener callbacks, only showRestaurantCalender does anything.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppLoggingUtility;
import com.elvania.and.resto.app.tasks.RestoCommonTask;
import com.elvania.and.resto.service.CalenderService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.and.resto.vo.DelAddressData;
import com.elvania.and.resto.vo.RestaurantDeploymentData;
import com.elvania.restaurant.victorskafe.R;

import java.util.ArrayList;

public class SearchRestaurantActivity extends AppCompatActivity implements RestoCustomListener, LocateRestListener{
    ListView listViewRestoList;
    /**
     * The query last typed or submitted. Only its results are shown.
     */
    String currentQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchrestaurant);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Search Restaurant");
        listViewRestoList = (ListView) findViewById(R.id.listViewRestoList);
        // Hides the keyboard before finishing so it does not stay over the calling screen.
        listViewRestoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AndroidAppUtil.hideKeyboard(SearchRestaurantActivity.this);
                Intent intent = new Intent();
                // The caller reads the chosen deployment from the "deploymentId" extra; the cast
                // assumes the list's adapter holds RestaurantDeploymentData items.
                intent.putExtra("deploymentId", ((RestaurantDeploymentData)parent.getItemAtPosition(position)).getDeploymentId());
                setResult(Activity.RESULT_OK, intent);
                SearchRestaurantActivity.this.finish();
            }
        });
    }

    /**
     * An inner, non-static class, so it reads the activity's currentQuery and list view when it
     * finishes; several tasks may run at once, one per keystroke.
     */
    public class RestaurantDeploymentListTask extends RestoCommonTask {

        ArrayList<RestaurantDeploymentData> restList = null;
        String errorMsg = null;
        String searchQuerry;

        public RestaurantDeploymentListTask(Activity actContext, boolean showProgressDialog, String searchQuerry){
            super(actContext, showProgressDialog);
            this.searchQuerry = searchQuerry;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // Any exception is logged, leaves restList null and sets errorMsg, which is shown as
                // the network message.
                restList = new RestaurantDeploymentService(appContext).getRestaurantDeploymentList_app(0, searchQuerry, null, null, null);
            }catch(Exception e){
                errorMsg = e.toString();
                AppLoggingUtility.logError(appContext, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            // Skips all view updates once the activity is finishing or gone, or once the query has
            // changed since this search started.
            if(actContext != null && !actContext.isFinishing() && searchQuerry.equals(currentQuery)){
                // A null list, from a failure, and an empty list both end here; errorMsg picks the
                // network message over the no-result message.
                if(restList != null && restList.size() > 0) {
                    // A new adapter is built for each accepted result, replacing the previous
                    // results entirely.
                    MasterAppRestListAdapter adapter = new MasterAppRestListAdapter(appContext
                            , restList, SearchRestaurantActivity.this, false, SearchRestaurantActivity.class.getName(), SearchRestaurantActivity.this);
                    listViewRestoList.setAdapter(adapter);
                    listViewRestoList.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtItemNA).setVisibility(View.GONE);
                }else{
                    TextView txtNA = (TextView) findViewById(R.id.txtItemNA);
                    txtNA.setText((!AndroidAppUtil.isBlank(errorMsg)) ? getResources().getString(R.string.msgCheckNetworkConnection) : getResources().getString(R.string.msgNoResultFound));
                    txtNA.setVisibility(View.VISIBLE);
                    listViewRestoList.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        searchView.setIconifiedByDefault(true);
        String hintText = getResources().getString(R.string.lblHintSearchResto);
        searchView.setQueryHint(hintText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // currentQuery is updated even for queries of 50 or more characters, which start
                // no task; this discards any older task still running, and the list keeps whatever
                // it last showed.
                currentQuery = query;
                if(query.length() < 50) {
                    new RestaurantDeploymentListTask(SearchRestaurantActivity.this, false, query).execute();
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                currentQuery = query;
                // Blank text starts no search and only makes the list invisible; results still
                // arriving for an earlier query are dropped, since their query no longer equals
                // currentQuery.
                if (!AndroidAppUtil.isBlank(query) && query.length() < 50) {
                    new RestaurantDeploymentListTask(SearchRestaurantActivity.this, false, query).execute();
                } else if(AndroidAppUtil.isBlank(query)) {
                    listViewRestoList.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field is the cancel path: the screen closes with
                // RESULT_CANCELED.
                listViewRestoList.setVisibility(View.INVISIBLE);
                setResult(Activity.RESULT_CANCELED);
                SearchRestaurantActivity.this.finish();
                return true; // Return true to collapse action view
            }
        });
        // Expanding at once opens the search field as soon as the menu is built, with no extra
        // tap.
        searchMenu.expandActionView();
        return true;
    }

    /**
     * The callbacks left empty here exist only to satisfy the RestoCustomListener and
     * LocateRestListener interfaces.
     */
    @Override
    public void onDialogButtonClicked(boolean isConfirmed) {

    }

    @Override
    public void onPaymentTokenCreated(String token, String paymentMode) {

    }

    @Override
    public void onPaymentCompleted(boolean isPaymentSuccess, String restAPIStatus) {

    }

    @Override
    public void onDeliveryOptionSelected(DelAddressData shipAddressObj) {

    }

    @Override
    public void showRestaurantCalender(RestaurantDeploymentData deploymentData) {
        // Opens the restaurant hours screen from the tapped deployment's restaurant, facility and
        // organization ids and business tag.
        new CalenderService(this).navigateToRestaurantHrsActivity(deploymentData.getRestaurantId(), deploymentData.getFacilityId(), deploymentData.getOrgnizationId(), true, deploymentData.getBusinessTag());

    }

    @Override
    public void onItemSelected(int itemSelected, int actionId, int optionSelected) {

    }

    @Override
    public void onDateTimeSelected(long calTimeInMillis) {

    }

    @Override
    public void onLocateRestOnMap(RestaurantDeploymentData data) {

    }
}
