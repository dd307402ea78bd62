/*
 * Shows help as pages in a pager, with three dot indicators and a main button that steps forward
 * and, on the last page, leaves help. Button presses move mPage within 0..count-1, then drive both
 * the pager and setPage. Swipes come back through onPageSelected, which keeps mPage in step with
 * the pager. Leaving calls GameActivity.setCurentFragment with the static prevFragment and passes
 * this fragment to be detached.
 */
package com.rennobex.mc.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.view.McViewPager;

public class HelpFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    
    private ImageButton imgNext;
    private ImageButton imgPrev;
    private ImageView imgP1;
    private ImageView imgP2;
    private ImageView imgP3;
    private ImageView imgP4;
    private Button btnNext;
    private int mPage=0;
    private HelpPageAdapter adapter;
    private McViewPager mViewPager;
    
    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icespy_help_fragment, null);
        // This wait dialog is hidden in onResume.
        McApplication.showWaitDialog(getActivity());
        btnNext = (Button)view.findViewById(R.id.buttonNext);
        btnNext.setTypeface(McApplication.fontMedium);
        btnNext.setOnClickListener(this);
        adapter=new HelpPageAdapter(getChildFragmentManager());
        mViewPager = (McViewPager)view.findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
        imgP1 = (ImageView) view.findViewById(R.id.imagePage1);
        imgP2 = (ImageView) view.findViewById(R.id.imagePage2);
        imgP3 = (ImageView) view.findViewById(R.id.imagePage3);
        imgNext = (ImageButton) view.findViewById(R.id.btnNext);
        imgPrev = (ImageButton) view.findViewById(R.id.btnPrev);
        imgNext.setOnClickListener(this);
        imgPrev.setOnClickListener(this);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts again from the first page.
        mViewPager.setCurrentItem(0);
        McApplication.hideWaitDialog();
    }
    
    /**
     * Redefine click listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.buttonNext:
            // Page 2 is the one setPage labels with the play text; pressing there returns to the
            // screen that was open before help, and on earlier pages it advances one page.
            if (mPage == 2) {
                ((GameActivity) getActivity()).setCurentFragment(GameActivity.prevFragment, this);
            } else {
                setNextPage();
            }
            break;
        case R.id.btnPrev:
            setPreviousPage();
            break;
        case R.id.btnNext:
            setNextPage();  
            break;
        default:
            break;
        }
    }

    private void setNextPage() {
        mPage++;
        // Clamped to the last page. Example: with count 3, mPage 2 becomes 3, then is clamped back
        // to 2.
        if (mPage > adapter.getCount() - 1) {
            mPage = adapter.getCount() - 1;
        }
        mViewPager.setCurrentItem(mPage);
        setPage(mPage);
    }

    private void setPreviousPage() {
        mPage--;
        // Clamped at 0, so pressing previous on the first page stays there.
        if (mPage < 0) {
            mPage = 0;
        }
        mViewPager.setCurrentItem(mPage);
        setPage(mPage);
    }
    
    public void setPage(int page) {
        // All three dots are reset before one is highlighted; a page outside 0..2 leaves every dot
        // inactive. The arrow buttons are hidden on every page.
        imgP1.setImageDrawable(getResources().getDrawable(R.drawable.ice_snow));
        imgP2.setImageDrawable(getResources().getDrawable(R.drawable.ice_snow));
        imgP3.setImageDrawable(getResources().getDrawable(R.drawable.ice_snow));
        switch (page) {
        case 0:
            imgP1.setImageDrawable(getResources().getDrawable(R.drawable.ice_snow_active));
            btnNext.setText(getString(R.string.next));
            imgPrev.setVisibility(View.INVISIBLE);
            imgNext.setVisibility(View.INVISIBLE);
            break;
        case 1:
            imgP2.setImageDrawable(getResources().getDrawable(R.drawable.ice_snow_active));
            btnNext.setText(getString(R.string.next));
            imgPrev.setVisibility(View.INVISIBLE);
            imgNext.setVisibility(View.INVISIBLE);
            break;
        case 2:
            imgP3.setImageDrawable(getResources().getDrawable(R.drawable.ice_snow_active));
            btnNext.setText(getString(R.string.button_play));
            imgPrev.setVisibility(View.INVISIBLE);
            imgNext.setVisibility(View.INVISIBLE);
            break;
        }
    }
    /**
     * This methods is called by the system when PageView is scrolling.
     * @param i current page
     * @param v offset proportion
     * @param k offset in pixels
     */  
    @Override
    public void onPageScrolled(int i, float v, int k) {
    }

    /**
    * This methods is called by the system when PageView page is selected.
    * @param i current page
    */
    @Override
    public void onPageSelected(int i) {
        // Keeps mPage in step after a swipe, so the page-2 test in onClick sees the page that is
        // actually shown.
        mPage = i;
        setPage(i);
    }

    /**
     * This methods is called by the system when PageView scroll state is changed.
     * @param i new scroll state
     */
    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
