/*
 * Shows the restaurants of one county in a list, with a spinner to change county and an optional
 * filter bundle. Two cursor loaders query the same restaurant table. One uses only the county
 * condition and feeds the rows the list shows; the other adds the filter's SQL and is read only
 * for the ids that match. RestCursorAdapter gets both, so matched rows get a colored label,
 * unmatched ones a gray one, and only matched rows react to a tap. Loaders start only when the
 * spinner selects a county or setFilter is called, and the counties arrive asynchronously from
 * DataManager before the spinner can select anything.
 */
package com.rennobex.mc.restaurant;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.County;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.provider.McContent;

import java.util.ArrayList;

public class FindRestaurantsListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key for the county id, stored as an int in the arguments and as a String in loader bundles.
     */
    private static final String COUNTY_ID = "COUNTY_ID";

    public static final int LOADER_RESTAURANTS = 1;
    public static final int LOADER_RESTAURANTS_ALL = 2;

    /**
     * County id as a String, first taken from the arguments and then from each spinner choice;
     * setFilter copies it into the filter bundle so a new filter keeps the current county.
     */
    private String currCountruId;

    /**
     * When true, tapping a matched restaurant asks the host to confirm that id instead of opening
     * the restaurant; it is read once in onCreate from the filter bundle's
     * "request_restaurant_id".
     */
    private boolean requestRestaurantId;

    /**
     * Ids from the last filtered cursor; the list is reused and cleared on each load, and it is
     * null before the first load and after a reset.
     */
    private ArrayList<Long> filteredRestaurantsIds;

    private ListView lv;

    private Spinner spinner;

    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    private RestCursorAdapter cursorAdapter;

    /**
     * County from the arguments, used to preselect the spinner entry whose id matches it.
     */
    private int countyId;

    public static FindRestaurantsListFragment newInstance(int countyId, Bundle savedBundleFilter) {
        FindRestaurantsListFragment fragment = new FindRestaurantsListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(COUNTY_ID, countyId);
        // The filter bundle is kept in a field, not in the arguments, so the arguments hold only
        // the county id.
        fragment.savedBundleFilter = savedBundleFilter;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Filter bundle that later spinner changes reuse, so its "FILTER" string stays in force when
     * the county changes.
     */
    private Bundle savedBundleFilter;

    @SuppressWarnings("restriction")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countyId = getArguments().getInt(COUNTY_ID);
        if (savedBundleFilter != null) {
            requestRestaurantId = savedBundleFilter.getBoolean("request_restaurant_id");
        }
        currCountruId = String.valueOf(countyId);

    }

    /**
     * Counties from the last successful fetch; while non-null, a rebuilt view refills the spinner
     * without fetching again.
     */
    private County[] counties;

    @SuppressWarnings("restriction")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_restaurants_list, null);
        lv = (ListView) rootView.findViewById(R.id.restList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idv) {

                // The host must be FindRestMapActivity, because this cast throws
                // ClassCastException for any other activity.
                FindRestMapActivity activity = (FindRestMapActivity) getActivity();
                // The adapter's item is its cursor moved to this row, so item_id comes from the
                // unfiltered query.
                Cursor cur = (Cursor) cursorAdapter.getItem(position);
                long itemId = cur.getLong(cur.getColumnIndex("item_id"));
                // Rows outside the filter, drawn gray, ignore taps.
                if (cursorAdapter.isFilteredItem(itemId)) {

                    if (requestRestaurantId) {
                        activity.setRestId(String.valueOf(itemId));
                        activity.showConfirmationDialog();
                    } else {
                        activity.startRestaurantContentActivityForResult(String.valueOf(itemId));
                    }

                }
            }
        });

        spinner = (Spinner) rootView.findViewById(R.id.spinner_counties);

        return rootView;
    }

    @SuppressWarnings("restriction")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cursorAdapter = new RestCursorAdapter(getActivity());
        lv.setAdapter(cursorAdapter);

        if (counties == null) {
            getCounties();
        } else {
            setSpinnerAdapter(counties);
        }

        onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            // Selecting a county is what starts both loaders, including the spinner's first
            // selection after its adapter is set.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            	String countyId = counties[position].getId();
                currCountruId = countyId;
                // The saved filter bundle itself is updated, so its FILTER string carries over to
                // the new county.
                Bundle bundle = (savedBundleFilter == null) ? new Bundle() : savedBundleFilter;
                bundle.putString(COUNTY_ID, countyId);
                Log.i("TAG", "Current coutny ID - " + countyId);
                getLoaderManager().restartLoader(LOADER_RESTAURANTS, bundle, FindRestaurantsListFragment.this);
                getLoaderManager().restartLoader(LOADER_RESTAURANTS_ALL, bundle, FindRestaurantsListFragment.this);
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        };
        spinner.setOnItemSelectedListener(onItemSelectedListener);

    }

    private void getCounties() {
        McApplication.showWaitDialog(getActivity());
        // The no-argument Handler is bound to the looper of the thread calling getCounties, and
        // handleMessage runs there.
        DataManager.getAllCounty(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                
                // The reply carries a County array in msg.obj.
                County[] response = (County[])msg.obj;
                

                // On a null response, or once the fragment has left its activity (a turned
                // screen replaces it), the spinner stays empty, but the wait dialog is still hidden.
                if (response != null && getActivity() != null) {

                	counties = response;

                    setSpinnerAdapter(counties);

                }

                McApplication.hideWaitDialog();
            }
        });

    }

    private void setSpinnerAdapter(County[] response) {
        ArrayAdapter<County> spinnerAdapter = new ArrayAdapter<County>(getActivity(),
                android.R.layout.simple_spinner_item, response);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        // Preselects the entry whose id equals countyId: countyId 7 selects the entry with id "7".
        // With no match the spinner keeps its first entry; with several matches the last one wins.
        for (int i = 0; i < response.length; i++) {

            if (response[i].getId().equals(String.valueOf(countyId))) {

                spinner.setSelection(i);
            }
        }
    }

    @SuppressWarnings("restriction")
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // Both loaders get the same bundle, which must carry COUNTY_ID.
        String countyId = bundle.getString(COUNTY_ID);
        String selection = "";
        if (bundle.getString("FILTER") != null) {
            selection = bundle.getString("FILTER");
        }

        // FILTER is appended straight after the county condition, so it must start with its own "
        // AND ": county "3" with FILTER " AND wifi=1" gives "county_id=3 AND wifi=1". Without a
        // filter the two selections are the same.
        String filterSelection = "county_id" + "=" + countyId;
        String filterOptionSelection = filterSelection + selection;
        CursorLoader cursorLoader = null;
        switch (id) {
        case LOADER_RESTAURANTS:
            // Both queries sort nearest first by the distance column.
            cursorLoader = new CursorLoader(getActivity(), McContent.Restaurants.CONTENT_URI, null, filterOptionSelection, null, "distance" + " ASC");
            break;
        case LOADER_RESTAURANTS_ALL:
            cursorLoader = new CursorLoader(getActivity(), McContent.Restaurants.CONTENT_URI, null, filterSelection, null, "distance" + " ASC");
            break;
        default:
            throw new IllegalArgumentException("Bad loader id " + id);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The filtered cursor is read only for its ids; its loader owns and closes it, so it is
        // rewound for a redelivery. The full cursor is handed to the adapter, and changeCursor
        // closes the one it replaces.
        int loaderId = loader.getId();
        switch (loaderId) {
        case LOADER_RESTAURANTS:
            Log.d("list", "items " + data.getCount());
            try {
                if (filteredRestaurantsIds != null) {
                    filteredRestaurantsIds.clear();
                } else {
                    filteredRestaurantsIds = new ArrayList<Long>();
                }
                while (data.moveToNext()) {
                    int idColumnIndex = data.getColumnIndex("item_id");
                    long restaurantId = data.getLong(idColumnIndex);
                    filteredRestaurantsIds.add(restaurantId);

                }
            } finally {
                data.moveToPosition(-1);
            }
            // Handing over the ids makes the adapter rebind, so labels and tap handling follow the
            // new filter even when the full cursor did not change.
            cursorAdapter.setFilteredItemsIds(filteredRestaurantsIds);
            break;
        case LOADER_RESTAURANTS_ALL:
        	cursorAdapter.changeCursor(data);
            break;
        default:
            throw new IllegalArgumentException("Bad loader id " + loaderId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        switch (loaderId) {
        case LOADER_RESTAURANTS:
        	// With no ids, the adapter treats every row as matched.
        	filteredRestaurantsIds = null;
        	cursorAdapter.setFilteredItemsIds(null);
            break;
        case LOADER_RESTAURANTS_ALL:
        	cursorAdapter.changeCursor(null);
            break;
        default:
            throw new IllegalArgumentException("Bad loader id " + loaderId);
        }
    }

	/**
	 * @param bundle
	 */
	@SuppressWarnings("restriction")
	public void setFilter(Bundle bundle) {
		// Stamps the current county into the caller's bundle, so the filtered query stays on the
		// county chosen in the spinner.
		bundle.putString(COUNTY_ID, currCountruId);
		savedBundleFilter = bundle;
        // Loaders restart only while the fragment is attached; otherwise the saved bundle is
        // applied at the next spinner selection.
        if (isAdded()) {
			getLoaderManager().restartLoader(LOADER_RESTAURANTS, bundle, this);
			getLoaderManager().restartLoader(LOADER_RESTAURANTS_ALL, bundle, this);
        }
	}
}
