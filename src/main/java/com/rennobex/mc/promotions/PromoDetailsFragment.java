/*
 * Shows a two-tab panel for one nutrition record. tab2 puts a nutrition child fragment into the
 * frame and tab3 an allergens one, and both are given the same record. The record arrives through
 * the argument bundle built in newInstance. The child fragments are created anew with every view
 * inflation, and each tab click replaces the frame's content and swaps both tab images so only the
 * active one looks selected.
 */
package com.rennobex.mc.promotions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.Nutritional;
import com.rennobex.mc.food_menu.FoodAllergensFragment;
import com.rennobex.mc.food_menu.FoodNutritionFragment;

public class PromoDetailsFragment extends Fragment implements View.OnClickListener {

	private Nutritional nutritional;
	private FoodNutritionFragment foodNutritionFragment;
	private FoodAllergensFragment foodAllergensFragment;

	private ImageView tab2;
	private ImageView tab3;

	/**
	 * The record goes into the arguments rather than a field so the system can restore it when it
	 * recreates the fragment.
	 */
	public static PromoDetailsFragment newInstance(Nutritional nutritional) {
		PromoDetailsFragment fragment = new PromoDetailsFragment();

		Bundle args = new Bundle();
		args.putSerializable("nutrients", nutritional);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			nutritional = (Nutritional) getArguments().getSerializable("nutrients");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the layout's root are not applied.
		View view = inflater.inflate(R.layout.promo_details_fragment, null);

		tab2 = (ImageView) view.findViewById(R.id.tab2);
		tab3 = (ImageView) view.findViewById(R.id.tab3);

		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);

		// Fresh child instances are made each time the view is built. The nutrition tab is shown
		// first, so tab3's image keeps its layout default until a click.
		foodNutritionFragment = new FoodNutritionFragment();
		foodAllergensFragment = new FoodAllergensFragment();

		updateData();

		setCurentFragment(2);
		tab2.setImageDrawable(getResources().getDrawable(
				R.drawable.button_nutrition_rounded_selected));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void updateData() {
		foodNutritionFragment.setNutritional(nutritional);
		foodAllergensFragment.setNutritional(nutritional);
		// Calls the nutrition fragment's onResume directly, before that fragment has been
		// attached.
		foodNutritionFragment.onResume();
	}

	/**
	 * The numbers match the tab ids: 2 shows nutrition, 3 shows allergens, and any other value
	 * commits an empty transaction.
	 */
	private void setCurentFragment(int num) {

		FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
		switch (num) {
		case 2:
			// tab2
			fTrans.replace(R.id.frameContainer,
					foodNutritionFragment);
			break;
		case 3:
			// tab3
			fTrans.replace(R.id.frameContainer,
					foodAllergensFragment);

			break;

		default:
			break;
		}

		fTrans.commit();
		// Runs the replace right away instead of on a later pass, so the child's view exists when
		// this method returns.
		getChildFragmentManager().executePendingTransactions();
	}

	@Override
	public void onClick(View v) {
		// Besides switching the frame, both images are set so the other tab shows as deselected.
		switch (v.getId()) {
		case R.id.tab2:
			setCurentFragment(2);
			tab2.setImageDrawable(getResources().getDrawable(
					R.drawable.button_nutrition_rounded_selected));
			tab3.setImageDrawable(getResources().getDrawable(R.drawable.button_allergens_normal));

			break;
		case R.id.tab3:
			setCurentFragment(3);
			tab2.setImageDrawable(getResources().getDrawable(
					R.drawable.button_nutrition_rounded_normal));
			tab3.setImageDrawable(getResources()
					.getDrawable(R.drawable.button_allergens_selected));
			break;

		default:
			break;
		}
	}

}
