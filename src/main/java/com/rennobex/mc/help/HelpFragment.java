/*
 * Renders one help page whose content is fetched from the server by item id. newInstance stores
 * the id in the arguments, and onCreateView reads it and looks up the title, image and description
 * views. onActivityCreated requests the content through DataManager with a Handler callback, then
 * applies the activity's font to every text view in the layout. The callback styles and fills the
 * text views and starts an image load, whose file setImage decodes. isRunning is set once the
 * activity exists and cleared in onSaveInstanceState, and it decides whether the callback hides
 * the shared wait dialog.
 */
package com.rennobex.mc.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.Generic;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;

public class HelpFragment extends SherlockFragment {
    private final static String TAG = "HelpFragment";
    private static final String ITEM_ID = "ITEM_ID";
    private int mItemId;
    private View rootView;
    private TextView title;
    private ImageView helpimg;
    private TextView desc;
    private static final int IMAGE_LOADER = 1;
    static final int FIRST_FRAGMENT_ID = 4;
    static final int LAST_FRAGMENT_ID = 7;
    private boolean isRunning;
    private int heightFragment=0;
    private RelativeLayout imageContainer;

    /**
     * Pages should be built here, because onCreateView reads the id from the arguments bundle and
     * would fail without it.
     */
    public static HelpFragment newInstance(int itemId) {
        HelpFragment f = new HelpFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        f.setArguments(args);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int heightAb=((HelpActivity) getActivity())
                .getSupportActionBar().getHeight();
        // status bar height is taken as 25dp
        int statusBarHeight= Math.round(25 * displaymetrics.density);
        heightFragment=displaymetrics.heightPixels-heightAb-statusBarHeight;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mItemId = getArguments().getInt(ITEM_ID);
        rootView = inflater.inflate(R.layout.fragment_help, null);
        title = (TextView) rootView.findViewById(R.id.helptitle);
        helpimg = (ImageView) rootView.findViewById(R.id.helpimg);
        desc = (TextView) rootView.findViewById(R.id.helpdesc);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The numeric id is sent as a string, and the wait dialog shown for the request is hidden
        // again in the callback.
        getGenericContent(Integer.toString(mItemId));

        HelpActivity activity = (HelpActivity) getActivity();
        setFont((ViewGroup) rootView, activity.getFont());
        isRunning = true;
    }

    /**
     * Walks the view tree depth first. Button and EditText extend TextView, so every text-bearing
     * view gets the font, and any other ViewGroup is searched recursively. For example, a TextView
     * inside a LinearLayout under the root is reached by one recursive call.
     */
    private void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView || v instanceof Button || v instanceof EditText) {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font);
        }
    }

    private void getGenericContent(String id) {
        McApplication.showWaitDialog(getActivity());

        // The Handler is created on the UI thread, so the result is handled there and can update
        // the views directly.
        DataManager.getGeneric(getActivity(), id, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Generic result = (Generic) msg.obj;
                // A null result leaves the page empty but still hides the wait dialog. A page the
                // pager has destroyed meanwhile is not filled.
                if (result != null && isAdded()) {

                    // Adds 4 px of extra spacing on top of a 1.2 line-height multiplier.
                    desc.setLineSpacing( 4,
                            1.2f);
                    // getDimension already returns pixels for the current density, so the size is
                    // applied in PX units to avoid scaling it twice.
                    desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                            R.dimen.help_context_font));
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                            R.dimen.help_title_font));
                    title.setTextColor(getResources().getColor(R.color.text_help));
                    desc.setTextColor(getResources().getColor(R.color.text_help));
                    desc.setText(result.getContent());
                    // Gives the text a white shadow with radius 0.3, shifted 2 px down.
                    title.setShadowLayer(0.3F, 0.0F, 2F, Color.WHITE);
                    desc.setShadowLayer(0.3F, 0.0F, 2F, Color.WHITE);
                    // The first 12 characters of the name are dropped; a name shorter than 12
                    // characters is shown whole. A 20-character name shows its last 8
                    // characters, upper-cased.
                    String name = result.getName();
                    title.setText((name.length() < 12 ? name : name.substring(12)).toUpperCase());
                    helpimg.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    String imagePartUrl = result.getImageUrl();

                    // The loader id is fixed at IMAGE_LOADER; the LoaderManager belongs to this
                    // fragment, so pages that use the same id do not share a loader.
                    ImageLoaderManager.loadImage(getActivity(), imagePartUrl, getLoaderManager(), IMAGE_LOADER, new ImageFile.OnImageLoad() {

                        @Override
                        public void onImageCorrectlyLoad(String path) {
                            setImage(path);
                        }

                        @Override
                        public void onImageError() {
                        }
                    });

                }

                // Once onSaveInstanceState has run, isRunning is false and the wait dialog is left
                // as it is.
                if (isRunning) {
                    McApplication.hideWaitDialog();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isRunning = false;
    }

    /**
     * decodeFile gives null for a missing or undecodable file, and the tick drawable is shown
     * instead.
     */
    private void setImage(String path) {
        Bitmap sourceBitmap = BitmapFactory.decodeFile(path);

        if (sourceBitmap != null) {

               helpimg.setImageBitmap(sourceBitmap);

        } else
            helpimg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tick));

    }
}
