/*
 * Lets the user pick restaurant filters from a check list, remembers each check in shared
 * preferences and returns the choices as an SQL condition. onCreate restores the checks from keys
 * made of PREF_RESTAURANT_FILTER plus the item index. The close button, also reached through back,
 * saves the checks again and turns each checked position into an " AND ..." clause. The result
 * goes back as the "FILTER" extra with RESULT_OK, ready to be appended after a county condition
 * like the one FindRestaurantsListFragment builds. Analytics sessions open in onStart and close in
 * onStop.
 */
package com.rennobex.mc.restaurant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.rennobex.mc.MainActivity;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.food_menu.MapFilterAdapter;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.urbanairship.UAirship;

import java.util.Calendar;

public class RestFilterActivity extends MainActivity {

    /**
     * Prefix of the per-item preference keys: item 3 is stored under "restaurant_filter3".
     */
    public static final String PREF_RESTAURANT_FILTER = "restaurant_filter";

    protected static final String TAG = RestFilterActivity.class.getSimpleName();

    private ListView filterList;
    private MapFilterAdapter filterAdapter;
    private Button close;
    private SharedPreferences pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_filter);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
        ViewGroup containerView = (ViewGroup) findViewById(R.id.FilterCont);
        setFont(containerView, mFont);
        String[] mExplanations = getResources().getStringArray(R.array.restaurant_filter_items);
        boolean[] mEnabled = new boolean[mExplanations.length];
        for (int i = 0; i < mEnabled.length; i++) {
            // Each item starts unchecked unless its key was saved as true earlier.
            mEnabled[i] = pref.getBoolean(PREF_RESTAURANT_FILTER + i, false);
        }
        filterAdapter = new MapFilterAdapter(getApplicationContext(), mExplanations, mEnabled);
        filterList = (ListView) findViewById(R.id.restfilterlist);
        filterList.setAdapter(filterAdapter);

        close = (Button) findViewById(R.id.optionbtn);
        close.setVisibility(View.VISIBLE);
        close.setText(R.string.close);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count = filterAdapter.getCount();
                boolean[] mCheckedAr = new boolean[count];
                SharedPreferences.Editor edit = pref.edit();
                for (int i = 0; i < count; i++) {
                    // Reads each row's state through the adapter, whose items must be CheckBox
                    // objects, and saves it so that reopening the screen shows the same choices.
                    CheckBox checkBox = (CheckBox) filterAdapter.getItem(i);
                    mCheckedAr[i] = checkBox.isChecked();
                    edit.putBoolean(PREF_RESTAURANT_FILTER + i, mCheckedAr[i]);

                }
                // commit writes synchronously, so the values are stored before finish.
                edit.commit();
                StringBuilder filterStringBuilder = new StringBuilder();
                // Positions 0 to 7 are read by fixed index, so the item array needs at least eight
                // entries. Positions 2 to 7 each map to one yes/no column: checks at 3 and 5 give
                // " AND drive_thru=1 AND wifi=1".
                if (mCheckedAr[2]) {

                    // Play Place
                    filterStringBuilder.append(" AND ").append("play_place").append("=1");
                }
                if (mCheckedAr[3]) {
                    // Drive Thru
                    filterStringBuilder.append(" AND ").append("drive_thru").append("=1");
                }
                if (mCheckedAr[4]) {
                    // Cashless
                    filterStringBuilder.append(" AND ").append("cashless").append("=1");
                }
                if (mCheckedAr[5]) {
                    // WI FI
                    filterStringBuilder.append(" AND ").append("wifi").append("=1");
                }
                if (mCheckedAr[6]) {
                    // Baby Changing
                    filterStringBuilder.append(" AND ").append("baby_Changing")
                            .append("=1");
                }

                if (mCheckedAr[7]) {
                    // Wheelchair accessible
                    filterStringBuilder.append(" AND ").append("accessibility")
                            .append("=1");
                }

                // Open at the current time
                if (mCheckedAr[0]) {

                    String day_Qury_Start = "", day_Qury_End = "", day_Qury_Start_Prev = "", day_Qury_End_Prev = "";
                    Calendar cal = Calendar.getInstance();
                    int day = cal.get(Calendar.DAY_OF_WEEK);

                    // Picks today's open and close minute columns and the previous day's, with
                    // Sunday wrapping back to Saturday.
                    switch (day) {
                    case Calendar.SUNDAY:
                        // Sunday
                        day_Qury_Start = "sun_open_minute";
                        day_Qury_End = "sun_close_minute";
                        day_Qury_Start_Prev = "sat_open_minute";
                        day_Qury_End_Prev = "sat_close_minute";
                        break;
                    case Calendar.MONDAY:
                        // Monday
                        day_Qury_Start = "mon_open_minute";
                        day_Qury_End = "mon_close_minute";
                        day_Qury_Start_Prev = "sun_open_minute";
                        day_Qury_End_Prev = "sun_close_minute";
                        break;
                    case Calendar.TUESDAY:
                        // Tuesday
                        day_Qury_Start = "tue_open_minute";
                        day_Qury_End = "tue_close_minute";
                        day_Qury_Start_Prev = "mon_open_minute";
                        day_Qury_End_Prev = "mon_close_minute";
                        break;
                    case Calendar.WEDNESDAY:
                        // Wednesday
                        day_Qury_Start = "wed_open_minute";
                        day_Qury_End = "wed_close_minute";
                        day_Qury_Start_Prev = "tue_open_minute";
                        day_Qury_End_Prev = "tue_close_minute";
                        break;
                    case Calendar.THURSDAY:
                        // Thursday
                        day_Qury_Start = "thu_open_minute";
                        day_Qury_End = "thu_close_minute";
                        day_Qury_Start_Prev = "wed_open_minute";
                        day_Qury_End_Prev = "wed_close_minute";
                        break;
                    case Calendar.FRIDAY:
                        // Friday
                        day_Qury_Start = "fri_open_minute";
                        day_Qury_End = "fri_close_minute";
                        day_Qury_Start_Prev = "thu_open_minute";
                        day_Qury_End_Prev = "thu_close_minute";
                        break;
                    case Calendar.SATURDAY:
                        // Saturday
                        day_Qury_Start = "sat_open_minute";
                        day_Qury_End = "sat_close_minute";
                        day_Qury_Start_Prev = "fri_open_minute";
                        day_Qury_End_Prev = "fri_close_minute";
                        break;
                    // Any other value falls back to Monday's columns.
                    default:
                        // Monday
                        day_Qury_Start = "mon_open_minute";
                        day_Qury_End = "mon_close_minute";
                        day_Qury_Start_Prev = "sun_open_minute";
                        day_Qury_End_Prev = "sun_close_minute";
                        break;
                    }

                    // Minutes since midnight: 14:30 gives 14 * 60 + 30 = 870.
                    int minCountHour = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                    // A row passes in one of three cases: the previous day's span crosses midnight
                    // (close not after open) and both its close and open minutes are at or after
                    // now; today's open is at or before now and today's close at or after now; or
                    // today's span crosses midnight and today's open is at or before now. With now
                    // 870 and today's columns 600 and 1380, the second case matches.
                    filterStringBuilder.append(" AND ((").append(day_Qury_End_Prev).append("<=")
                            .append(day_Qury_Start_Prev).append(" AND (").append(day_Qury_End_Prev).append(">=")
                            .append(minCountHour).append(" AND ").append(day_Qury_Start_Prev).append(">=")
                            .append(minCountHour).append(")) OR ((").append(day_Qury_Start).append("<=")
                            .append(minCountHour).append(" AND ").append(day_Qury_End).append(">=")
                            .append(minCountHour).append(") OR (").append(day_Qury_End).append("<=")
                            .append(day_Qury_Start).append(" AND ").append(day_Qury_Start).append("<=")
                            .append(minCountHour).append(")))");

                }
                // Favourites
                if (mCheckedAr[1]) {
                    // Clause order does not change which rows match, because the open-now part is
                    // parenthesized and every clause is joined by AND.
                    filterStringBuilder.append(" AND ").append("is_favorite").append("=1");
                }

                String filterText = filterStringBuilder.toString();

                Log.d(TAG, "MAP_FILTER" + filterText);

                // Create intent to deliver some kind of result data
                Intent returnIntent = new Intent();
                // An empty string means no condition beyond the county.
                returnIntent.putExtra("FILTER", filterText);
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        UAirship.shared().getAnalytics().activityStarted(this);

        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        UAirship.shared().getAnalytics().activityStopped(this);

        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen's id on the application each time the screen comes to the front.
        McApplication.setCurentActivityId("2");
    };

    @Override
    public void onBackPressed() {
        // Back runs the close handler, so it also saves the checks, returns RESULT_OK with the
        // filter and finishes.
        close.performClick();
    }
}
