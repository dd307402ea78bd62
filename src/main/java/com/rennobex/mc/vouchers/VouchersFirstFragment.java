/*
 * Shows a restaurant's vouchers as a list and hands a tapped voucher to the hosting
 * VouchersActivity. On resume it picks a restaurant id: the one it already holds, the
 * application's current one, or one found by a background lookup. It then has updateData request
 * all vouchers or the restaurant's vouchers, with or without the user's login. Every voucher
 * request reports to the shared handler, which builds the list adapter. The isVisible flag, set in
 * onResume and cleared in onStop, guards each async callback. Logged-out users see an overlay with
 * a login button, while logged-in users see a first-load image button once.
 */
package com.rennobex.mc.vouchers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.account.AccountActivity;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.entities.RestaurantItem;
import com.rennobex.mc.entities.Vouchers;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.rennobex.mc.utils.Utility;

public class VouchersFirstFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private ListView listVouchers;
    /**
     * True from onResume until onStop; every async callback checks it, so results arriving after
     * the fragment stops touch no views and show no dialogs.
     */
    private boolean isVisible;
    private TextView restTitle;
    private ImageButton btnFind;
    private VouchersAdapter vouchersAdapter;
    private ViewGroup fakeDialogOverlay;
    /**
     * Null means no restaurant is chosen, and updateData then requests all vouchers instead of one
     * restaurant's.
     */
    private String restaurant_id = null;
    private ImageButton firstLoadButton;

    /**
     * Shared result handler for every voucher request; a null array means the request failed and
     * brings a network error dialog whose button retries updateData.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isVisible) {
                Vouchers[] result = (Vouchers[]) msg.obj;
                if (result != null) {
                    vouchersAdapter = new VouchersAdapter(getActivity(), result,
                            getActivity().getSupportLoaderManager());
                    listVouchers.setAdapter(vouchersAdapter);
                    Utility.setListViewHeightBasedOnChildren(listVouchers);
                } else {
                    McApplication.showNetworkErrorDialog(getActivity(),
                            R.string.dlg_message_network_error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateData();
                        }
                    });
                }
                // Hides the wait dialog shown by updateData, on success and failure alike, but
                // only while visible.
                McApplication.hideWaitDialog();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vouchers_first_fragment, container, false);
        restTitle = (TextView) view.findViewById(R.id.textBigMC);
        restTitle.setTypeface(McApplication.fontCondenced);
        TextView restSubTitle = (TextView) view.findViewById(R.id.textLowMC);
        restSubTitle.setTypeface(McApplication.fontCondenced);

        listVouchers = (ListView) view.findViewById(R.id.listVouchers);
        listVouchers.setOnItemClickListener(this);

        btnFind = (ImageButton) view.findViewById(R.id.imageBlueArrowMask);
        // The hosting activity handles the find button, so the host must be a VouchersActivity or
        // this cast throws.
        btnFind.setOnClickListener((VouchersActivity) getActivity());

        fakeDialogOverlay = (ViewGroup) view.findViewById(R.id.fakeDialogOverlay);
        fakeDialogOverlay.setOnClickListener(this);
        Button btnLogin = (Button) view.findViewById(R.id.loginClaimDialogButton);
        btnLogin.setTypeface(McApplication.fontMedium);
        btnLogin.setOnClickListener(this);

        TextView textLodDialog = (TextView) view.findViewById(R.id.textLoginDialog1);
        textLodDialog.setTypeface(McApplication.fontMedium);

        firstLoadButton = (ImageButton) view.findViewById(R.id.firstLoadButton);
        // Transparent background so only the bitmap set later by processImg shows.
        firstLoadButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        firstLoadButton.setOnClickListener(this);

        // Fetches generic entry "34" and loads its image into firstLoadButton; the same number is
        // passed to processImg as the loader id. This callback does not check isVisible, and
        // processImg checks only that the fragment is attached.
        DataManager.getGeneric(getActivity(), "34", new Handler() {
            public void handleMessage(Message msg) {
                Generic result = (Generic) msg.obj;
                if (result != null) {
                    processImg(result.getImageUrl(), 34);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Three cases: an id already set is refreshed; otherwise the application's current id is
        // adopted and refreshed; with neither, setRestId() looks one up and refreshes when it
        // arrives.
        if (restaurant_id == null) {
            if (McApplication.getCurentRestaurantId() == null) {
                setRestId();
            } else {
                restaurant_id = McApplication.getCurentRestaurantId();
                updateData();
            }
        } else {
            updateData();
        }
        // The first_time preference defaults to true and is written only in the logged-in branch.
        // The first logged-in resume therefore shows the button and clears the flag, later resumes
        // hide it, and logged-out visits leave it unchanged.
        if (!McApplication.getIslogged()) {
            showFakeDialog();
        } else {
            SharedPreferences mPrefs =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean firstTime = mPrefs.getBoolean("first_time", true);
            if (firstTime) {
                firstLoadButton.setVisibility(View.VISIBLE);
                mPrefs.edit().putBoolean("first_time", false).commit();
            } else {
                firstLoadButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay is hidden on every pause; onResume shows it again if the user is still
        // logged out.
        dismissFakeDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so callbacks still update the views while the
        // fragment is paused but visible.
        isVisible = false;
    }

    /**
     * A non-null id set before onResume skips both the application id and the lookup.
     */
    public void setRestId(String restaurant_id) {
        this.restaurant_id = restaurant_id;
    }

    /**
     * When offline, the error dialog's button calls this method again. When online, a wait dialog
     * is shown and CompareRestaurantsThread posts the id to the handler. The handler stores the id
     * in both this fragment and McApplication, so later resumes reuse it, then refreshes. A result
     * arriving while not visible is ignored.
     */
    private void setRestId() {

        if (Utility.isOnline(getActivity())) {
            McApplication.showWaitDialog(getActivity());
            new Utility.CompareRestaurantsThread(getActivity(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (isVisible) {
                        restaurant_id = (String) msg.obj;
                        McApplication.setCurentRestaurantId(restaurant_id);
                        McApplication.hideWaitDialog();
                        updateData();
                    }
                }
            }).start();
        } else {
            McApplication.showNetworkErrorDialog(getActivity(), R.string.err_internet,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setRestId();
                        }
                    });
        }

    }

    /**
     * Updates view data.
     */
    private void updateData() {
        // Offline leads to an error dialog that retries. Online, a null id fetches all vouchers,
        // while a set id fetches the restaurant's name into the title separately from its
        // vouchers.
        if (Utility.isOnline(getActivity())) {
            McApplication.showWaitDialog(getActivity());
            if (restaurant_id == null) {
                DataManager.getAllVouchers(getActivity(), handler);
            } else {
                DataManager.getRestaurantItem(getActivity(), restaurant_id, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isVisible) {
                            RestaurantItem result = (RestaurantItem) msg.obj;
                            if (result != null) {
                                restTitle.setText(result.getName());
                            }
                        }
                    }
                });
                if (McApplication.getIslogged()) {
                    User vuser = McApplication.getCurrentUser();
                    // A user without a password sends the Facebook uid as the credential, and the
                    // final true flag marks that substitution.
                    DataManager.getAllRestaurantVouchersWithFilterAndLogin(
                            getActivity(),
                            restaurant_id,
                            vuser.getEmail(),
                            vuser.getPass() == null ? vuser.getFbuid() : vuser.getPass(),
                            vuser.getPass() == null, handler);
                } else {
                    DataManager.getAllRestaurantVouchersWithFilter(getActivity(), restaurant_id,
                            handler);
                }
            }
        } else {
            // Skips the dialog when detached, where getActivity returns null.
            if (getActivity() != null) {
                McApplication.showNetworkErrorDialog(getActivity(), R.string.err_internet,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateData();
                            }
                        });
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the adapter built in the handler, and the voucher's id goes
        // to the activity together with this fragment's restaurant id.
        Vouchers item = (Vouchers) vouchersAdapter.getItem(position);
        ((VouchersActivity) getActivity()).runSecondFragment(restaurant_id, item.getVoucherId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginClaimDialogButton:
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("returnActivityId", 5);
                // The overlay is dismissed before leaving, and finish removes this activity from
                // the back stack.
                dismissFakeDialog();
                startActivity(intent);
                getActivity().finish();
                break;

            case R.id.firstLoadButton:
                // Only hides the button; the first_time flag was already cleared in onResume.
                firstLoadButton.setVisibility(View.GONE);
                break;
        }
    }


    private void showFakeDialog() {
        fakeDialogOverlay.setVisibility(View.VISIBLE);
    }

    private void dismissFakeDialog() {
        fakeDialogOverlay.setVisibility(View.GONE);
    }

    /**
     * Loads through the fragment's loader manager using num as the loader id; the downloaded file
     * is decoded into the button's image. Errors are ignored, so the button stays transparent, and
     * nothing loads while detached.
     */
    private void processImg(String imagePartUrl, final int num) {
        if (getActivity() != null) {
            ImageLoaderManager.loadImage(getActivity(), imagePartUrl, getLoaderManager(), num,
                    new ImageFile.OnImageLoad() {

                        @Override
                        public void onImageCorrectlyLoad(String pathToImage) {
                            Bitmap bitmap = BitmapFactory.decodeFile(pathToImage);
                            firstLoadButton.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onImageError() {
                        }
                    });
        }
    }

}
