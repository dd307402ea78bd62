/*
 * Shows one menu item in detail. The item's id and name come from a string array in the "tag"
 * argument, a large image is loaded by id, and tab buttons switch between three child fragments
 * for description, nutrition and allergens. onCreate loads the font that onCreateView applies, and
 * onCreateView builds the tabs and shows the description tab. onResume then fetches the item
 * through DataManager and hands the result to all three child fragments.
 */
package com.rennobex.mc.food_menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.http_thread.DataManager;
import com.rennobex.mc.utils.NewImageLoader;
import com.rennobex.mc.view.McProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

//fragment for detail menu item
public class DetailsMenuFragment extends Fragment implements View.OnClickListener{
	private static final int IMAGE_LOADER = 1;
	
	private ImageView img,tab1,tab2,tab3;
	private TextView title;
	private String id;
	private FoodDescriprionFragment tab1Fragment;
	private FoodNutritionFragment tab2Fragment;
	private FoodAllergensFragment tab3Fragment;
	private Typeface fontMed;
	/**
	 * Static, so every instance shares it: an instance created with no arguments reuses the last
	 * array any instance read. Index 0 is the item id and index 1 is the display name.
	 */
	private static String[] parameters;
	
	private McProgressBar progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.food_menu_details_fragment, null);
		if (getArguments() != null) {
			parameters = getArguments().getStringArray("tag");
		}
		
		id = parameters[0];
		
		title = (TextView) view.findViewById(R.id.produc_title);
		// A count followed by a space and "pc." gets a non-breaking space instead, so "Nuggets 6
		// pc." keeps "6" and "pc." together on one line when the title wraps.
		title.setText(parameters[1].replaceAll("(\\d+)\\spc\\.", "$1\u00a0pc."));
		title.setTypeface(fontMed);
		img = (ImageView) view.findViewById(R.id.produc_image);
		progress =(McProgressBar) view.findViewById(R.id.progressBarItem1);
		
		tab1 = (ImageView) view.findViewById(R.id.tab1);
		tab2 = (ImageView) view.findViewById(R.id.tab2);
		tab3 = (ImageView) view.findViewById(R.id.tab3);
		
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		
		// The tab fragments must exist before setCurentFragment(1) below shows one of them and
		// before updateData hands them data.
		tab1Fragment = new FoodDescriprionFragment();
		tab2Fragment = new FoodNutritionFragment();
		tab3Fragment = new FoodAllergensFragment();
		
		// For id "42" the path is "/assets/img/menu_item/big/42.png". The spinner shows while
		// loading, and every other outcome of the listener hides it again.
		String imagePartUrl = "/assets/img/menu_item/big/" + id + ".png";
		NewImageLoader.getInstance(getActivity()).loadImage(imagePartUrl, img, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progress.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.INVISIBLE);
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progress.setVisibility(View.INVISIBLE);
				
			}
		});
		
		setCurentFragment(1);
		return view;
	}
	
	private void setImage(String path) {
		Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
		
		img.setImageBitmap(sourceBitmap);
		progress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fontMed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
	}

	@Override
	public void onResume() {
		if (getArguments() != null) {
			parameters = getArguments().getStringArray("tag");
		}
		
		// Re-reading the arguments here shows the passed name at once, before the fetched item
		// replaces it.
		id = parameters[0];
		title.setText(parameters[1].replaceAll("(\\d+)\\spc\\.", "$1\u00a0pc."));
		updateData();
		super.onResume();
	}
	
	private void updateData() {
		McApplication.showWaitDialog(getActivity());
		// The Handler is created on the thread that calls onResume, so handleMessage runs there
		// and may touch views. A null result leaves the screen unchanged but still closes the wait
		// dialog.
		DataManager.getMenuItem(getActivity(), id, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MenuItem result = (MenuItem) msg.obj;
				if (result != null) {
					title.setText(result.getName().replaceAll("(\\d+)\\spc\\.", "$1\u00a0pc."));
					tab1Fragment.setData(result);
					tab2Fragment.setMenuItem(result);
					tab3Fragment.setMenuItem(result);
					// setData only stores the item, so onResume is called directly to write the
					// new description into a view that already exists.
					tab1Fragment.onResume();
				}
				McApplication.hideWaitDialog();
			}
		});
	}
	
	private void setCurentFragment(int num){//set the current inter fragment of detailed fragment
		FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
		// A value other than 1, 2 or 3 matches no case, so an empty transaction is committed.
		switch (num) {
		case 1:
			fTrans.replace(R.id.frameContainer, tab1Fragment);
			break;

		case 2:
			fTrans.replace(R.id.frameContainer, tab2Fragment);
			break;
			
		case 3:
			fTrans.replace(R.id.frameContainer, tab3Fragment);
			break;
		}
		
		fTrans.commit();
		// Runs the commit at once, so the chosen tab is attached before this method returns.
		getChildFragmentManager().executePendingTransactions();
	}

	@Override
	public void onClick(View v) {
		// Each branch shows its child fragment and sets all three tab images, so only the clicked
		// tab shows its selected drawable.
		switch (v.getId()) {
		//if click tab button
			case R.id.tab1:
				setCurentFragment(1);
				tab1.setImageDrawable(getResources().getDrawable(R.drawable.button_info_selected));
				tab2.setImageDrawable(getResources().getDrawable(R.drawable.button_nutrition_normal));
				tab3.setImageDrawable(getResources().getDrawable(R.drawable.button_allergens_normal));
				break;
				
			case R.id.tab2:
				setCurentFragment(2);
				tab1.setImageDrawable(getResources().getDrawable(R.drawable.button_info_normal));
				tab2.setImageDrawable(getResources().getDrawable(R.drawable.button_nutrition_selected));
				tab3.setImageDrawable(getResources().getDrawable(R.drawable.button_allergens_normal));
				break;
				
			case R.id.tab3:
				setCurentFragment(3);
				tab1.setImageDrawable(getResources().getDrawable(R.drawable.button_info_normal));
				tab2.setImageDrawable(getResources().getDrawable(R.drawable.button_nutrition_normal));
				tab3.setImageDrawable(getResources().getDrawable(R.drawable.button_allergens_selected));
				break;
		}
	}



	
}
