/*
 * Feeds a list in which each row shows two menu entries side by side, so row n covers list indices
 * 2n and 2n+1. getView fills the first slot of a row and fills the second only when the list has
 * an entry for it, hiding it otherwise. processObject binds one slot: the shared click listener,
 * an id/name tag, the label, and an image fetched through NewImageLoader, with a progress bar
 * driven by the load callbacks. When an image finishes loading, a FoodComparator may be started
 * with the filter, and an image whose label carries a tag is dimmed. setData swaps the list and
 * listener and redraws.
 */
package com.rennobex.mc.food_menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuItems;
import com.rennobex.mc.utils.NewImageLoader;
import com.rennobex.mc.view.McProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class FoodMenuItemsAdapter extends BaseAdapter {
	
	private List<MenuItems> objects;
	private LayoutInflater lInflater;
	// Common listner 
	private OnClickListener listner;
	private Typeface fontMed;
	private boolean[] filter;
	private NewImageLoader imageLoader;
	private Context context;
	
	public FoodMenuItemsAdapter (Context context, List<MenuItems> menu_items, boolean[] filter, OnClickListener listner, LoaderManager loaderManager) {
		this.listner = listner;
		this.context = context;
		objects = menu_items;
		lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fontMed = Typeface.createFromAsset(context.getAssets(), "fonts/DINMedium.ttf");
		this.filter = filter;
		imageLoader = NewImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		// With no list yet the adapter reports 4 rows; getView then sets only their backgrounds
		// because binding is skipped while objects is null.
		int tmp = 4;
		if (objects != null) {
			// Rounds up so an odd last item still gets a row: 5 items gives 5/2 = 2, 2*2 < 5, so 3
			// rows; 4 items gives exactly 2.
			tmp = objects.size() / 2;
			if (tmp * 2 < objects.size() ) tmp++;
		}
		return tmp;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.food_menu_item, parent, false);
		}
		
		// Row 0 gets its own background resource and every later row shares another.
		LinearLayout LL = ((LinearLayout) view.findViewById(R.id.layoutMenuItems));
		
		// Set colored background
		if (position > 0) LL.setBackgroundResource(R.drawable.food_menu_tabel_bg); else LL.setBackgroundResource(R.drawable.food_menu_tabel_bg_1);
		
		// Row position maps to the index of its first item; row 2 shows items 4 and 5.
		int tmpPosition = position * 2;
		ImageView img1 = (ImageView)view.findViewById(R.id.ImageItem1);
		TextView text1 = (TextView)view.findViewById(R.id.TextItem1);
		
		McProgressBar progress1 = (McProgressBar) view.findViewById(R.id.progressBarItem1);
		
		if (objects != null) {
			processObject(img1, tmpPosition, text1, progress1);
			tmpPosition++;
			
			// With 5 items, row 2 binds item 4 and hides slot 2; hiding matters because a recycled
			// view may still show another row's second item.
			if (tmpPosition < objects.size()) {
				ImageView img2 = (ImageView)view.findViewById(R.id.ImageItem2);
				TextView text2 = (TextView)view.findViewById(R.id.TextItem2);
				McProgressBar progress2 = (McProgressBar) view.findViewById(R.id.progressBarItem2);
				processObject(img2, tmpPosition, text2, progress2);
			} else {
				((ImageView)view.findViewById(R.id.ImageItem2)).setVisibility(View.INVISIBLE);
				((TextView)view.findViewById(R.id.TextItem2)).setVisibility(View.INVISIBLE);
				((McProgressBar) view.findViewById(R.id.progressBarItem2)).setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}
	
	private void processObject(final ImageView img, final int tmpPosition, final TextView text, final McProgressBar progress) {
		// Made visible again because a recycled view may have had this slot hidden by the branch
		// above.
		img.setVisibility(View.VISIBLE);
		
		img.setOnClickListener(listner);
		
		String[] arrayTag = {objects.get(tmpPosition).getId(), objects.get(tmpPosition).getName()};
		// The click listener receives this {id, name} array through the view tag.
		img.setTag(arrayTag);
		
		// Swaps the whitespace between a number and "pc." for a non-breaking space, so "6 pc."
		// cannot wrap between the number and the unit.
		text.setText(objects.get(tmpPosition).getName().replaceAll("(\\d+)\\spc\\.", "$1\u00a0pc."));
		text.setTypeface(fontMed);
		text.setVisibility(View.VISIBLE);
		
		final String imgId = objects.get(tmpPosition).getId();
		// For id "42" this gives "/assets/img/menu_item/small/42.png".
		final String imagePartUrl = getImagePartUrl(imgId);
		imageLoader.loadImage(imagePartUrl, img, new ImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				progress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progress.setVisibility(View.INVISIBLE);
				// The comparator is started only while the label has no tag, and it gets a Handler
				// bound to the thread running this callback.
				if (text.getTag() == null) {
					(new FoodComparator(context, 
									objects.get(tmpPosition).getId(), 
									img, 
									text, 
									filter, 
									new Handler())).start(); 
				}
				// Drawable alpha runs from 0 to 255, so 50 leaves the image faint.
				if (text.getTag() != null) {
					Drawable drw = img.getDrawable();
					drw.setAlpha(50);
					img.setImageDrawable(drw);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progress.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private String getImagePartUrl(String id) {
		return "/assets/img/menu_item/small/" + id + ".png";
	}

	/**
	 * Only the list and listener change here; the filter array given to the constructor stays in
	 * use. notifyDataSetChanged makes the list call getCount and getView again.
	 */
	public void setData(List<MenuItems> menu_items, OnClickListener listner) {
		this.listner = listner;
		objects = menu_items;
		notifyDataSetChanged();
	}
}
