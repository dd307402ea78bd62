/*
 * Runs a map-based smoothie game as one activity that swaps seven fragments in a single container,
 * each keyed by one of the int constants below. onCreate builds every fragment once and indexes it
 * in arrayFragments, then starts loading the smoothie list. That result fills per-position arrays
 * for availability, image path and marker, and starts one image load per distinct image URL; the
 * load callbacks set the marker icons. Tapping a marker's info window asks the server for that
 * smoothie's status, then opens the scrape fragment or shows a dialog. Every screen change goes
 * through setCurentFragment, which records the previous screen for the help toggle and sets the
 * header buttons.
 */
package com.rennobex.mc.game;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.Smoothie;
import com.rennobex.mc.entities.SmoothieCreated;
import com.rennobex.mc.entities.SmoothieStatus;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.urbanairship.UAirship;

import java.util.HashMap;

import org.acra.ACRA;

/**
 * Smoothie's game activity controller.
 */
public class GameActivity extends BaseActivity
        implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * The name of sub fragment for current activity.
     */
    public static final int LOGIN = 5;

    /**
     * These constants are also indices into arrayFragments, so each must stay below its length of
     * 10; slots 0, 3 and 6 are never filled and stay null.
     */
    public static final int GAME = 1;
    public static final int VOUCHER = 2;
    public static final int HELP = 4;
    public static final int PLAY = 7;
    public static final int WON = 8;
    public static final int THANKS = 9;

    /**
     * Static, so it outlives this instance and HelpFragment can read it to know where to return;
     * setCurentFragment overwrites it with the outgoing screen on every switch.
     */
    public static int prevFragment = LOGIN;
    /**
     * Container for storing data and images of markers.
     */
    class ContainerM {

        /**
         * Index of the first smoothie seen with this image URL; processObject adds 100 to it to
         * form the loader id.
         */
        int id;
        /**
         * Set once an image load has been started for this URL, so a URL shared by several
         * smoothies is loaded only once per data refresh.
         */
        boolean used = false;
    }
    /**
     * Created once and reused for every expired or not-available message; GameDialog.setMessage
     * updates an already built dialog or keeps the text for its next creation.
     */
    private DialogFragment dlg;

    /**
     * The current activity fragment.
     */
    private ScrapeFragment scrapeFragment;
    private VoucherFragment voucherFragment;
    private FirstFragment firstFragment;
    private HelpFragment helpFragment;
    private SecondFragment secondFragment;
    private WonFragment wonFragment;
    private ThanksFragment thanksFragment;
    private Smoothie itemsSmoothie[];
    /**
     * stateContainer, pathContainer and markerContainer share one index, the position in
     * itemsSmoothie; a marker's snippet carries that same position as decimal text, which the info
     * window code parses back.
     */
    private boolean[] stateContainer = null;
    private String[] pathContainer = null;
    private Marker[] markerContainer = null;
    /**
     * Set when an info window is tapped; the status callback and its retry read it rather than
     * their own argument.
     */
    private int curentSmoothie;
    /**
     * Starts at LOGIN, so the first onResume works from the login screen.
     */
    private int curentFragment = LOGIN;
    private HashMap<String, ContainerM> containerImageId;
    private String urlImageCOUNTER = null;
    private String urlImageSUCCESS = null;
    /**
     * Ten slots so the highest constant, THANKS = 9, fits.
     */
    private Fragment[] arrayFragments = new Fragment[10];
    private int gift_instance_id;
    private String scraping_img_url;
    private String redeem_img_url;
    /**
     * Position to image URL, filled on each successful load; the image callback scans it to find
     * every position that shares the URL which just finished.
     */
    HashMap<Integer, String> mapUrlsId = new HashMap<Integer, String>();

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icespy_game_activity);
        // The wait dialog is shown here and again by updateData; updateData's callback hides it on
        // success and on failure.
        McApplication.showWaitDialog(this);
        backBtn.setOnClickListener(this);
        dlg = new GameDialog();
        scrapeFragment = new ScrapeFragment();
        voucherFragment = new VoucherFragment();
        firstFragment = new FirstFragment();
        helpFragment = new HelpFragment();
        secondFragment = new SecondFragment();
        wonFragment = new WonFragment();
        thanksFragment = new ThanksFragment();
        // Each fragment is created once and reused; a screen switch only re-attaches one of these
        // instances.
        arrayFragments[GAME] = scrapeFragment;
        arrayFragments[VOUCHER] = voucherFragment;
        arrayFragments[LOGIN]=firstFragment;
        arrayFragments[HELP]=helpFragment;
        arrayFragments[PLAY]=secondFragment;
        arrayFragments[WON]=wonFragment;
        arrayFragments[THANKS]=thanksFragment;
        // Loading is asynchronous, so itemsSmoothie and the state arrays stay null until the
        // result arrives.
        updateData();
    }

    /**
     * Return url image COUNTER
     */
    public String getUrlImageCOUNTER() {
        return urlImageCOUNTER;
    }

    /**
     * Return url image SUCCESS
     */
    public String getUrlImageSUCCESS() {
        return urlImageSUCCESS;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each analytics session opened here is closed in the same order in onStop.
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
        McApplication.setCurentActivityId("6");
        McApplication.hideWaitDialog();
        //if user don't loged
        if (!McApplication.getIslogged()) {
            prevFragment = curentFragment;
            setCurentFragment(LOGIN, arrayFragments[curentFragment]);
        } else {
            //if user keep IceVoucher
            //go to the voucher fragment
            if (McApplication.isActiveIceVoucher()) {
                prevFragment = curentFragment;
            }
            // Trace: setCurentFragment(VOUCHER) sets curentFragment to VOUCHER, so the test below
            // is always true here. With no active voucher the screen becomes LOGIN; otherwise it
            // stays VOUCHER. The final call re-shows that screen, so a logged-in user ends on
            // VOUCHER with an active voucher and on LOGIN without one.
            setCurentFragment(VOUCHER, arrayFragments[curentFragment]);
            if (curentFragment == VOUCHER && !McApplication.isActiveIceVoucher()) {
                prevFragment = curentFragment;
                curentFragment = LOGIN;
            }
            prevFragment = curentFragment;
            setCurentFragment(curentFragment, arrayFragments[curentFragment]);
        }
    }

    @Override
    public void onPause() {
    // The current fragment is removed on every pause, so onResume must add one back through
    // setCurentFragment.
    getSupportFragmentManager().beginTransaction().remove(arrayFragments[curentFragment]).commit();
    super.onPause();
    }

    /**
     * Prepare dictionary container for images id. Map.
     */
    private void markersLoadManager(Smoothie[] items) {
        // A new map on each call, so a data refresh restarts the one-load-per-URL rule. Example:
        // URLs [a, b, a] give a → id 0 and b → id 1, with getImage called twice.
        containerImageId = new HashMap<String, ContainerM>();
        for (int i = 0; i < items.length; i++) {
            String imagePartUrl = items[i].getImageUrl();
            if (!containerImageId.containsKey(imagePartUrl)) {
                ImageLoaderManager.getImage(this, imagePartUrl);
                ContainerM container = new ContainerM();
                container.id = i;
                container.used = false;
                containerImageId.put(imagePartUrl, container);
            }
        }
    }

    /**
     * Load all smoothies and start loading their images.
     */
    private void updateData() {
        McApplication.showWaitDialog(this);
        EntitesController.getAllSmoothie(GameActivity.this.getApplicationContext(),
                new EntitesController.ResultListener<Smoothie[]>() {
                    @Override
                    public void onResult(Smoothie[] result, Exception error,
                            int responseCode) {
                        // A null result is treated as failure; error and responseCode are not
                        // looked at.
                        if (result != null) {
                            GameActivity.this.itemsSmoothie = result;
                            markersLoadManager(itemsSmoothie);
                            // Example: items_available of null, 0 and 3 give false, false and
                            // true; only true positions can be played.
                            stateContainer = new boolean[itemsSmoothie.length];
                            for (int i = 0; i < itemsSmoothie.length; i++) {
                                mapUrlsId.put(i, itemsSmoothie[i].getImageUrl());
                                // A position can be played while it has items available.
                                stateContainer[i] = itemsSmoothie[i].getItems_available() != null
                                        && itemsSmoothie[i].getItems_available() > 0;
                            }
                            // An existing pathContainer of the same length is kept, so image paths
                            // already loaded survive a refresh; otherwise it is reallocated and
                            // the paths are lost.
                            if (pathContainer == null) {
                                pathContainer = new String[itemsSmoothie.length];
                            }
                            if (pathContainer.length != itemsSmoothie.length) {
                                pathContainer = new String[itemsSmoothie.length];
                            }
                            // Second pass: one image load per distinct URL, started at its first
                            // position; the used flag stops later positions with the same URL from
                            // loading it again.
                            for (int i = 0; i < itemsSmoothie.length; i++) {
                                GameActivity.ContainerM tmpId = containerImageId.get(itemsSmoothie[i].getImageUrl());
                                if (tmpId != null && !tmpId.used) {
                                    tmpId.used = true;
                                    processObject(i, tmpId.id, itemsSmoothie[i].getImageUrl());
                                }
                            }
                        } else {
                            // The error dialog's button calls updateData again, which shows the
                            // wait dialog anew.
                            McApplication
                            .showNetworkErrorDialog(
                                    GameActivity.this,
                                    R.string.dlg_message_network_error,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateData();
                                        }
                                    });
                        }
                        // Runs on both success and failure, closing the wait dialog opened by
                        // updateData.
                        McApplication.hideWaitDialog();
                    }
                });
    }

    /**
     * Execute image loading and load markers.
     */
    private void processObject(final int position, int id, final String url) {
        // Load image
        ImageLoaderManager.loadImage(this, url, getSupportLoaderManager(), id
                + 100, new ImageFile.OnImageLoad() {

                    // One finished load serves every position with the same URL: each match gets
                    // the path, and gets its marker icon if that marker already exists. Example:
                    // with URLs [a, b, a], loading a fills positions 0 and 2.
                    @Override
                    public void onImageCorrectlyLoad(String path) {
                        //add path image by id to map pathImage
                        //this map will be used for set image to marker
                        if (pathContainer != null) {
                            for (int i = 0; i < pathContainer.length; i++) {
                                if (mapUrlsId.get(i).equals(url)) {
                                    pathContainer[i] = path;
                                    if (markerContainer != null && markerContainer[i] != null
                                            && pathContainer[i] != null) {
                                        try {
                                            markerContainer[i].setIcon(BitmapDescriptorFactory.fromPath(pathContainer[i]));
                                        } catch (NullPointerException e) {
                                            // A failure while building the icon is logged instead
                                            // of crashing; the path stays stored for that
                                            // position.
                                            ACRA.log.e("IceSpy", "error: load icon in marker by path: " + pathContainer[i]);
                                        }
                                    } 
                                }
                            }
                        }
                    }

                    @Override
                    public void onImageError() {
                    }
                });
    }

    /**
     * Picks one of two fixed layouts by whether the marker's position can be played. Because
     * getInfoWindow returns a view, the map uses it as the whole window and does not call
     * getInfoContents.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final LayoutInflater inflater = getLayoutInflater();

        @Override
        public View getInfoWindow(Marker marker) {
            // The snippet must hold the position as a decimal string, or parseInt throws; for
            // example, "3" reads stateContainer[3].
            int pos = Integer.parseInt(marker.getSnippet());
            if (stateContainer[pos]) {
                return inflater.inflate(R.layout.icespy_custom_infowindow_yes, null);

            } else {
                return inflater.inflate(R.layout.icespy_custom_infowindow_no, null);
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
        // Positions that can't be played are ignored after the window is hidden; only playable
        // ones go to the server.
        curentSmoothie = Integer.parseInt(marker.getSnippet());
        if (stateContainer[curentSmoothie]) {
            getStatusSmoothie(curentSmoothie);
        }
    }

    /**
     * Get status about smoothie object and run new dialog
     */
    private void getStatusSmoothie(final int position) {
        // Hidden at the end of the callback, or by showSmoothieExpiredDialog on the early return.
        McApplication.showWaitDialog(this);
        User user = McApplication.getCurrentUser();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("object[restaurant_id]", itemsSmoothie[position].getRestaurantId());
        parameters.put("user", user.getEmail());
        // Either the password or the Facebook id is sent. Any non-null fbuid, even an empty one,
        // is then also sent, so an empty fbuid goes out together with the password.
        if (TextUtils.isEmpty(user.getFbuid())) {
            parameters.put("pass", user.getPass());
        } else {
            parameters.put("fbuid", user.getFbuid());
        }
        if (user.getFbuid() != null) {
            parameters.put("fbuid", user.getFbuid());
        }
        EntitesController.getStatusSmoothie(parameters,
                new EntitesController.ResultListener<SmoothieStatus>() {

                    @Override
                    public void onResult(SmoothieStatus status, Exception error,
                            int responseCode) {

                        if (status != null) {
                            if (status.getStatus() <= 0) {
                                // the expired dialog hides the wait dialog itself
                                showSmoothieExpiredDialog();
                                return;
                            } else {
                                // A positive status opens the scrape screen, giving it the tapped
                                // smoothie before the switch so it is set when the fragment is
                                // shown.
                                scrapeFragment.setCurentSmoothie(itemsSmoothie[curentSmoothie]);
                                prevFragment = curentFragment;
                                setCurentFragment(GAME, arrayFragments[curentFragment]);
                            }
                        } else {
                            McApplication
                            .showNetworkErrorDialog(
                                    GameActivity.this,
                                    R.string.dlg_message_network_error,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dlg, int which) {
                                            // The retry reads curentSmoothie at click time.
                                            getStatusSmoothie(curentSmoothie);
                                        }
                                    });
                        }
                        McApplication.hideWaitDialog();
                    }
                });
    }

    private void showSmoothieExpiredDialog() {
        // Chooses the message from the claim result: status -1 gives the expired text, and
        // anything else, including a null status after an error, gives the not-available text.
        EntitesController.ResultListener<SmoothieStatus> resultListener = new EntitesController.ResultListener<SmoothieStatus>() {
            @Override
            public void onResult(SmoothieStatus status, Exception error, int responseCode) {
                if (status != null && status.getStatus() == -1) {
                    ((GameDialog) dlg).setMessage(getString(R.string.smoothie_expired));
                } else {
                    ((GameDialog) dlg).setMessage(getString(R.string.smoothie_not_available));                    
                }
                dlg.show(getSupportFragmentManager(), "dlg");
                McApplication.hideWaitDialog();
            }
        };
        User user = McApplication.getCurrentUser();
        String smoothieId = ((McApplication) getApplication()).getLastCreatedSmoothie(getApplicationContext());
        // Without a last created smoothie id, the not-available message is shown at once and no
        // request is made.
        if (smoothieId == null) {
            ((GameDialog) dlg).setMessage(getString(R.string.smoothie_not_available));
            dlg.show(getSupportFragmentManager(), "dlg");
            McApplication.hideWaitDialog();            
        } else {
            //send the password, or the Facebook id when the user has no password
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("user", user.getEmail());
            // The password is checked first here, the reverse of getStatusSmoothie: pass is sent
            // when it is non-empty, otherwise fbuid.
            if (TextUtils.isEmpty(user.getPass())) {
                parameters.put("fbuid", user.getFbuid());
            } else {
                parameters.put("pass", user.getPass());
            }
            // The claim result only picks the message; the dialog is shown and the wait dialog
            // hidden in both outcomes.
            EntitesController.claimSmoothie(smoothieId, parameters, resultListener);
        }
    }

    /**
     * Reset and customize fragment Voucher
     */
    public void resetVoucher() {
        // Header for the voucher screen with back shown and menu hidden, the reverse of what the
        // VOUCHER case in setCurentFragment sets.
        menuBtn.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Run fragment Voucher.
     */
    public void runSmoothieVoucher(SmoothieCreated createdSmoothie, Fragment currentFragment) {
        // The created smoothie is handed over before the switch so the voucher fragment has it
        // when it is attached.
        voucherFragment.setCreatedSmoothie(createdSmoothie);
        prevFragment = curentFragment;
        setCurentFragment(VOUCHER, currentFragment);
    }

    /**
     * Run fragment Scrap panel.
     */
    public void runScrapFragment(Smoothie currentSmoothie, Fragment currentFragment) {
        scrapeFragment.setCurentSmoothie(currentSmoothie);
        prevFragment = curentFragment;
        setCurentFragment(GAME, currentFragment);
    }
    /**
     * Run sub fragment
     */
    public void setCurentFragment(int num, Fragment currentFragment) {
        // Callers pass arrayFragments[curentFragment], read before this call, so currentFragment
        // is the outgoing screen. Each case detaches it, puts the target into the container,
        // attaches the target, commits, and then sets the menu, back and help buttons for the new
        // screen.
        prevFragment = curentFragment;
        curentFragment = num;
        switch (num) {
            //locate the scrap panel
            case GAME:
                getSupportFragmentManager().beginTransaction()
                        .detach(currentFragment)
                        .replace(R.id.gameFragment, scrapeFragment)
                        .attach(scrapeFragment)
                        .commit();
                menuBtn.setVisibility(View.GONE);
                backBtn.setVisibility(View.VISIBLE);
                helpBtn.setVisibility(View.VISIBLE);
                // The help button says "Help & Terms" on screens where it opens help and "Close"
                // on the help screen itself; onClick toggles using curentFragment == HELP.
                helpBtn.setText("Help & Terms");
                break;
            case VOUCHER:
                getSupportFragmentManager().beginTransaction()
                        .detach(currentFragment)
                        .replace(R.id.gameFragment, voucherFragment)
                        .attach(voucherFragment)
                        .commit();
                menuBtn.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                helpBtn.setVisibility(View.VISIBLE);
                helpBtn.setText("Help & Terms");
                break;
            case HELP:
                // When help is shown over help, a new HelpFragment replaces the old one in both
                // the field and the array, so the transaction detaches one instance and attaches
                // another.
                if (currentFragment.equals(helpFragment)) {
                    arrayFragments[HELP] = null;
                    helpFragment = new HelpFragment();
                    arrayFragments[HELP] = helpFragment;
                }
                getSupportFragmentManager().beginTransaction()
                        .detach(currentFragment)
                        .replace(R.id.gameFragment, helpFragment)
                        .attach(helpFragment)
                        .commit();
                menuBtn.setVisibility(View.INVISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                helpBtn.setVisibility(View.VISIBLE);
                helpBtn.setText("Close");
                break;
            case LOGIN:
                getSupportFragmentManager().beginTransaction()
                        .detach(currentFragment)
                        .replace(R.id.gameFragment, firstFragment)
                        .attach(firstFragment)
                        .commit();
                menuBtn.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                helpBtn.setVisibility(View.INVISIBLE);
                break;
            case PLAY:
                getSupportFragmentManager().beginTransaction()
                        .detach(currentFragment)
                        .replace(R.id.gameFragment, secondFragment)
                        .attach(secondFragment)
                        .commit();
                menuBtn.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                helpBtn.setVisibility(View.INVISIBLE);
                break;
            case WON:
                getSupportFragmentManager().beginTransaction()
                        .detach(currentFragment)
                        .replace(R.id.gameFragment, wonFragment)
                        .attach(wonFragment)
                        .commit();
                menuBtn.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                helpBtn.setVisibility(View.VISIBLE);
                break;
            case THANKS:
                getSupportFragmentManager().beginTransaction()
                        .detach(currentFragment)
                        .replace(R.id.gameFragment, thanksFragment)
                        .attach(thanksFragment)
                        .commit();
                menuBtn.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                helpBtn.setVisibility(View.INVISIBLE);
                break;
        }
        // Runs the commit right away, so the new fragment is in place on return, and a second
        // switch straight after, as in onResume, starts from a finished first one.
        getSupportFragmentManager().executePendingTransactions();
    }
    /**
     * The click listener of back and help buttons. Run help fragment and close it by clicking the help button again.
     */

    @Override
    public void onClick(View v) {
        // Back arrow: GAME, PLAY, WON and THANKS go to LOGIN, VOUCHER does so only without an
        // active voucher, and LOGIN or HELP do nothing.
        switch (v.getId()) {
            //click on the arrow key for return to the first fragment
            case R.id.backbtn:
                switch (curentFragment) {
                    case GAME:
                        setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                        break;
                    case VOUCHER:
                        if (!McApplication.isActiveIceVoucher()) {
                            setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                        }
                        break;
                    case PLAY:
                        setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                        break;
                    case WON:
                        setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                        break;
                    case THANKS:
                        setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                        break;
                }
                break;
            //if HelpFragment is open return to the previous fragment
            case R.id.optionbtn:
                if (curentFragment == HELP) {
                    // Leaves help for the screen recorded before it; after the switch,
                    // prevFragment is set to the screen just returned to.
                    setCurentFragment(prevFragment, arrayFragments[curentFragment]);
                    prevFragment=curentFragment;
                } else {
                    setCurentFragment(HELP, arrayFragments[curentFragment]);
                }
                break;
            default:
        // Any other clicked view id opens help.
        setCurentFragment(HELP, arrayFragments[curentFragment]);
                break;
        }
    }
    /**
     * Return fragment activity to previous state
     */
    @Override
    public void onBackPressed() {
        // With the slide menu open, back closes the activity; otherwise it follows the same
        // mapping as the back arrow, and the cases that arrow ignores go to the superclass.
        if (menu.isMenuShowing()) {
            finish();
        } else {
            switch (curentFragment) {
                case GAME:
                    setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                    break;
                case VOUCHER:
                    if (!McApplication.isActiveIceVoucher()) {
                        setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                    } else {
                        super.onBackPressed();
                    }
                    break;
                case PLAY:
                    setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                    break;
                case WON:
                    setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                    break;
                case THANKS:
                    setCurentFragment(LOGIN, arrayFragments[curentFragment]);
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        }
    }
    
    /**
     * Stored here only for other classes to set and read; no method in this class uses these four
     * values.
     */
    public void setGift_instance_id(int gift_instance_id) {
        this.gift_instance_id = gift_instance_id;
    }
    
    public void setScraping_img_url(String scraping_img_url) {
        this.scraping_img_url = scraping_img_url;
    }
    
    public void setRedeem_img_url(String redeem_img_url) {
        this.redeem_img_url = redeem_img_url;
    }
    
    public int getGift_instance_id() {
        return gift_instance_id;
    }
    
    public String getScraping_img_url() {
        return scraping_img_url;
    }

    public String getRedeem_img_url() {
        return redeem_img_url;
    }
    
    
}
