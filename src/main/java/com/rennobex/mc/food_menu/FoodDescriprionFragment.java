/*
 * Shows the description of one menu item in the medium font loaded in onCreate. setData only
 * stores the item; the text is written in onCreateView and again in onResume. A caller that
 * changes the item on a visible fragment must therefore call onResume, as DetailsMenuFragment
 * does.
 */
package com.rennobex.mc.food_menu;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuItem;

//fragment for the description of a menu item
public class FoodDescriprionFragment extends Fragment {

	private TextView description;
	private MenuItem data = null;
	private Typeface fontMed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fontMed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.food_description_fragment, null);

		description = (TextView) view.findViewById(R.id.textDescription);
		description.setTypeface(fontMed);

		if (data != null) {
			description.setText(data.getDescription());
		}
		return view;
	}

	public void setData(MenuItem data) {
		this.data = data;
	}

	@Override
	public void onResume() {
		// Without data the text keeps whatever the layout or an earlier call set.
		if (data != null) {
			description.setText(data.getDescription());
		}
		super.onResume();
	}

}
