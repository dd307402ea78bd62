/*
 * Shows a restaurant's vouchers one per page in a pager and lets a logged-in user claim the
 * current one with a slider. updateData fetches vouchers much like the first fragment, and the
 * shared handler builds the page adapter and indicator. The handler also reports the voucher count
 * to VouchersActivity and jumps to the page of the preselected voucher id. Prev/next buttons and
 * swipes keep mPage and the buttons' visibility in step. A successful claim shows a thanks state,
 * locks paging, and reports to the activity; resetClaimed undoes this and reloads.
 */
package com.rennobex.mc.vouchers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.User;
import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.RestaurantItem;
import com.rennobex.mc.entities.VoucherCreated;
import com.rennobex.mc.entities.Vouchers;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.utils.Utility;
import com.rennobex.mc.view.McViewPager;
import com.rennobex.mc.view.TextOnTrackSwitch;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

public class VouchersSecondFragment extends Fragment implements View.OnClickListener,
    TextOnTrackSwitch.OnChangeAttemptListener, ViewPager.OnPageChangeListener {

  private TextOnTrackSwitch slider;

  private ImageButton btnNext;
  private ImageButton btnPrev;

  private Button btnLogin;

  private TextView restTitle;
  private TextView textThanks;

  private ImageView sliderback;
  private View containerDownBar;
  private ImageView imgExp;

  private McViewPager mViewPager;
  private ImageButton btnFind;

  /**
   * True from onResume until onStop; the voucher and restaurant callbacks check it before touching
   * views.
   */
  private boolean isVisible;

  /**
   * Null means updateData requests all vouchers rather than one restaurant's.
   */
  private String restaurant_id;
  /**
   * The same array the page adapter shows; claimVoucher indexes it by the pager's current
   * position.
   */
  private Vouchers[] itemsVouchers = null;

  /**
   * Current page index, clamped to 0..count-1 by the prev/next methods and synced from swipes and
   * the pager.
   */
  private int mPage = 0;

  /**
   * Id of the voucher to open first; its page is found by matching ids when results arrive.
   */
  private String voucher_id;

  private VoucherPageAdapter adapter;

  CirclePageIndicator indicator;

  /**
   * Set after a successful claim to block paging until resetClaimed clears it.
   */
  private boolean mLockUserInteractions;


  /**
   * The loop checks every entry, so with duplicate ids the last match wins. An exception while
   * matching, for example a voucher whose id is null making equals throw, falls back to page 0.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      if (isVisible) {
        Vouchers[] result = (Vouchers[]) msg.obj;
        if (result != null) {
          itemsVouchers = result;
          adapter = new VoucherPageAdapter(getChildFragmentManager(), itemsVouchers);
          mViewPager.setAdapter(adapter);
          indicator.setViewPager(mViewPager);
          float density = getResources().getDisplayMetrics().density;
          // Radius of 6 density-independent pixels in screen pixels; at density 2.0 this is 12 px.
          indicator.setRadius(6 * density);
          indicator.setPageColor(0xffBBBBBB);
          ((VouchersActivity) getActivity()).setTotalVouchersAvailable(result.length);
          if (voucher_id != null) {
            try {
              for (int i = 0; i < result.length; i++) {
                if (result[i].getVoucherId().equals(voucher_id)) {
                  setPage(i);
                  mViewPager.setCurrentItem(i);
                }
              }
            } catch (Exception e) {
              setPage(0);
            }
          } else {
            setPage(0);
          }

        } else {
          McApplication.showNetworkErrorDialog(getActivity(),
                  R.string.dlg_message_network_error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      updateData();
                    }
                  });

        }
        McApplication.hideWaitDialog();
      }
    }

  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.vouchers_second_fragment, container, false);
    restTitle = (TextView) view.findViewById(R.id.textBigMC);
    restTitle.setTypeface(McApplication.fontCondenced);
    TextView restSubTitle = (TextView) view.findViewById(R.id.textLowMC);
    restSubTitle.setTypeface(McApplication.fontCondenced);

    mViewPager = (McViewPager) view.findViewById(R.id.pager);
    mViewPager.setOnPageChangeListener(this);
    btnNext = (ImageButton) view.findViewById(R.id.nextButton);
    btnPrev = (ImageButton) view.findViewById(R.id.prevButton);
    btnNext.setOnClickListener(this);
    btnPrev.setOnClickListener(this);

    btnLogin = (Button) view.findViewById(R.id.loginClaimButton);
    btnLogin.setTypeface(McApplication.fontMedium);
    btnLogin.setOnClickListener(this);

    textThanks = (TextView) view.findViewById(R.id.textVoucherThanks);
    textThanks.setTypeface(McApplication.fontMedium);
    textThanks.setVisibility(View.INVISIBLE);

    imgExp = (ImageView) view.findViewById(R.id.imageExp);
    imgExp.setVisibility(View.INVISIBLE);

    slider = (TextOnTrackSwitch) view.findViewById(R.id.slider);
    // Sets up the claim slider; setChecked(true) followed by onUp(null) puts it at rest, and the
    // same pair resets it after a failed claim.
    slider.toggle();
    slider.disableClick();
    slider.fixate(true);
    slider.setOnChangeAttemptListener(this);
    slider.setSwitchTypeface(McApplication.fontMedium);

    sliderback = (ImageView) view.findViewById(R.id.sliderBg);
    slider.setChecked(true);
    slider.onUp(null);


    indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

    containerDownBar = view.findViewById(R.id.containerDownBar);
    btnFind = (ImageButton) view.findViewById(R.id.imageBlueArrowMask);
    btnFind.setOnClickListener((VouchersActivity) getActivity());

    // Only logged-in users get the slider and bottom bar; others get the login button instead.
    if (McApplication.getIslogged()) {
      btnLogin.setVisibility(View.INVISIBLE);
      sliderback.setVisibility(View.VISIBLE);
      slider.setVisibility(View.VISIBLE);
      containerDownBar.setVisibility(View.VISIBLE);
    } else {
      btnLogin.setVisibility(View.VISIBLE);
      sliderback.setVisibility(View.INVISIBLE);
      slider.setVisibility(View.INVISIBLE);
      containerDownBar.setVisibility(View.INVISIBLE);
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    isVisible = true;
    // Refreshes on every resume, rebuilding the adapter and indicator each time.
    updateData();
  }

  @Override
  public void onStop() {
    super.onStop();
    isVisible = false;
  }

  public void setRestId(String restId) {
    this.restaurant_id = restId;
  }

  public void setVoucherId(String id) {
    this.voucher_id = id;
  }

  /**
   * Updates view data.
   */
  private void updateData() {
    // Unlike the first fragment, there is no connectivity check here, and the restaurant name is
    // fetched only when logged in.
    if (restaurant_id == null) {
      DataManager.getAllVouchers(getActivity(), handler);
    } else {
      if (McApplication.getIslogged()) {
        DataManager.getRestaurantItem(getActivity(), restaurant_id,
                new Handler() {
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
        User vuser = McApplication.getCurrentUser();
        DataManager.getAllRestaurantVouchersWithFilterAndLogin(
                getActivity(),
                restaurant_id,
                vuser.getEmail(),
                vuser.getPass() == null ? vuser.getFbuid() : vuser.getPass(),
                vuser.getPass() == null, handler);
      } else {
        DataManager.getAllRestaurantVouchersWithFilter(getActivity(),
                restaurant_id, handler);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.nextButton:
        // While a claim is shown, button paging is ignored.
        if (!isLockUserInteractions()) {
          setNextPage();
        }
        break;
      case R.id.prevButton:
        if (!isLockUserInteractions()) {
          setPreviousPage();
        }
        break;
      case R.id.loginClaimButton:
        ((VouchersActivity) getActivity()).runAccount();
        break;
    }
  }

  /**
   * Moves one page forward, clamped to the last page; with 3 vouchers, mPage 2 becomes 3 and is
   * clamped back to 2.
   */
  private void setNextPage() {
    mPage++;
    if (mPage > adapter.getCount() - 1) {
      mPage = adapter.getCount() - 1;
    }
    mViewPager.setCurrentItem(mPage);
    setPage(mPage);
  }

  /**
   * Moves one page back, clamped at 0.
   */
  private void setPreviousPage() {
    mPage--;
    if (mPage < 0) {
      mPage = 0;
    }
    mViewPager.setCurrentItem(mPage);
    setPage(mPage);
  }

  /**
   * Only updates button visibility; callers move the pager themselves.
   */
  public void setPage(int page) {
    showButtonsForPage(page);
  }


  /**
   * Ignored until vouchers have loaded. When offline, the dialog's button calls claimVoucher
   * directly, without rechecking the connection.
   */
  @Override
  public void onChangeAttempted(boolean isChecked) {
    Log.i("TAG", "change");
    if (adapter != null && adapter.getCount() > 0) {
      if (Utility.isOnline(getActivity())) {
        claimVoucher();
      } else {
        McApplication.showNetworkErrorDialog(getActivity(),
                R.string.err_internet,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    claimVoucher();
                  }

                });

      }

    }
  }

  private void claimVoucher() {
    // Reads the page from the pager itself, and the bounds check keeps the itemsVouchers index
    // valid.
    mPage = mViewPager.getCurrentItem();
    if (adapter.getCount() > 0 && -1 < mPage && mPage < itemsVouchers.length) {
      McApplication.showWaitDialogForCriticalSection(getActivity());
      User user = McApplication.getCurrentUser();
      HashMap<String, String> postData = new HashMap<String, String>();
      postData.put("object[restaurant_id]", restaurant_id);
      postData.put("object[voucher_id]", itemsVouchers[mPage].getVoucherId());
      postData.put("user", user.getEmail());
      // A non-empty Facebook uid is sent instead of the password; updateData chooses instead by
      // whether the password is null.
      if (TextUtils.isEmpty(user.getFbuid())) {
        postData.put("pass", user.getPass());
      } else {
        postData.put("fbuid", user.getFbuid());
      }
      EntitesController.createVoucher(postData, new EntitesController.ResultListener<VoucherCreated>() {
        @Override
        public void onResult(VoucherCreated result, Exception error, int responseCode) {
          // A non-null result switches to the claimed state and locks paging. A null result shows
          // an alert and resets the slider so the user can try again. The critical-section wait
          // dialog is hidden in both cases.
          if (result != null) {
            textThanks.setVisibility(View.VISIBLE);
            sliderback.setVisibility(View.INVISIBLE);
            slider.setVisibility(View.INVISIBLE);
            containerDownBar.setVisibility(View.INVISIBLE);
            imgExp.setVisibility(View.VISIBLE);
            VouchersActivity activity = (VouchersActivity)getActivity();
            activity.setIsClaimed();
            setLockUserInteractions(true);
            activity.decreaseTotalVouchersAvailable();
          } else {
            ((VouchersActivity) getActivity()).alertMessage(R.string.voucher_unavailable);
            slider.setChecked(true);
            slider.onUp(null);
          }
          McApplication.hideWaitDialog();
        }
      });
    }
  }

  /**
   * Reverses the claimed state and unlocks paging, then refetches, since the activity's count was
   * decreased by the claim.
   */
  public void resetClaimed() {
    textThanks.setVisibility(View.INVISIBLE);
    sliderback.setVisibility(View.VISIBLE);
    slider.setVisibility(View.VISIBLE);
    slider.setChecked(true);
    setLockUserInteractions(false);
    containerDownBar.setVisibility(View.VISIBLE);
    imgExp.setVisibility(View.INVISIBLE);
    updateData();
  }

  /**
   * Required by the page-change listener; nothing to do on scroll state changes.
   */
  @Override
  public void onPageScrollStateChanged(int state) {

  }


  /**
   * Required by the page-change listener; scrolling itself needs no handling.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * The flag is kept here for the buttons and forwarded to McViewPager so swipes are blocked too.
   */
  private void setLockUserInteractions(boolean lockUserInteractions) {
    this.mLockUserInteractions = lockUserInteractions;
    mViewPager.setLockUserInteractions(lockUserInteractions);
  }


  /**
   * Hides prev on the first page and next on the last page or when fewer than two pages exist.
   * With 3 pages, pos 1 shows both buttons and pos 2 hides next; with 1 page, tmp is 0 and both
   * are hidden.
   */
  private void showButtonsForPage(int pos) {
    final int tmp = adapter.getCount() - 1;
    btnPrev.setVisibility(View.VISIBLE);
    btnNext.setVisibility(View.VISIBLE);

    if (pos == 0) {
      btnPrev.setVisibility(View.GONE);
    }
    if (pos == tmp || tmp < 1) {
      btnNext.setVisibility(View.GONE);
    }
  }

  private boolean isLockUserInteractions() {
    return mLockUserInteractions;
  }


  /**
   * Keeps mPage in step with swipes so the buttons continue from the swiped page.
   */
  @Override
  public void onPageSelected(int position) {
    mPage = position;
    this.setPage(position);
  }
}
