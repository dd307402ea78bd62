/*
 * Lays out menu categories two per row, so row n shows categories 2n and 2n+1, each as an image
 * and a name. Until data arrives the array is null, and four placeholder rows show only spinners.
 * Each filled image gets the shared click listener and a tag holding the category id and name,
 * then loads a small image whose spinner hides when loading ends. setData replaces the array and
 * listener and redraws the list.
 */
package com.rennobex.mc.food_menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.MenuCategories;
import com.rennobex.mc.utils.NewImageLoader;
import com.rennobex.mc.view.McProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

// adapter for the menu categories table view, two categories per row
public class FoodMenuAdapter extends BaseAdapter{
	private LayoutInflater lInflater;
	private MenuCategories[] objects;
	private Typeface fontMed;
	private View.OnClickListener listner;
	private NewImageLoader imageLoader;
	private Context context;
	
	public FoodMenuAdapter(Context context, MenuCategories[] menu_categories, View.OnClickListener listner,
			LoaderManager loaderManager) {
		this.listner = listner;
		this.context = context;
		objects=menu_categories;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fontMed = Typeface.createFromAsset(context.getAssets(), "fonts/DINMedium.ttf");
	      imageLoader = NewImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		// The row count is the category count halved and rounded up. For 5 categories, 5/2 gives
		// 2, and since 2*2 < 5 the count becomes 3. An empty array gives 0 rows and a null array
		// gives the 4 placeholders.
		int tmp = 4;
		if (objects!=null) {
			tmp=objects.length/2;
			if (tmp*2 < objects.length) tmp++;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.food_menu_item, parent, false);
		}
		
		LinearLayout LL = (LinearLayout) view.findViewById(R.id.layoutMenuItems);
		// Only the first row uses the other background.
		if (position>0) {
			LL.setBackgroundResource(R.drawable.food_menu_tabel_bg);
		} else {
			LL.setBackgroundResource(R.drawable.food_menu_tabel_bg_1);
		}
		// Index of the left cell; the right cell is this index plus one.
		int tmpPosition = position*2;
		TextView text=(TextView) view.findViewById(R.id.TextItem1);
		McProgressBar progress1=(McProgressBar) view.findViewById(R.id.progressBarItem1);
		ImageView img1=(ImageView) view.findViewById(R.id.ImageItem1);
		if (objects!=null) {
			processObject(img1, tmpPosition, text, progress1);
		} else {
			img1.setVisibility(View.INVISIBLE);
			text.setText("");
			progress1.setVisibility(View.VISIBLE);
		}
		
		
		text=(TextView) view.findViewById(R.id.TextItem2);
		McProgressBar progress2=(McProgressBar) view.findViewById(R.id.progressBarItem2);
		ImageView img2=(ImageView) view.findViewById(R.id.ImageItem2);
		if (objects!=null) {
			tmpPosition++;
			// With an odd count, the last row has no right partner. For 5 categories, row 2 holds
			// index 4; index 5 is past the end, so the right cell is hidden.
			if (tmpPosition<objects.length) {
				processObject(img2, tmpPosition, text, progress2);
			} else {
				img2.setVisibility(View.INVISIBLE);
				text.setVisibility(View.INVISIBLE);
				progress2.setVisibility(View.INVISIBLE);
			}
		} else {
			img2.setVisibility(View.INVISIBLE);
			text.setText("");
			progress2.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	private void processObject(ImageView img, int tmpPosition, TextView text, final McProgressBar progress) {
		// Visibility is set again on every bind because a reused row may have had this cell hidden
		// as an empty right cell or a placeholder.
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(listner);
		String[] arrayTag = {objects[tmpPosition].getId(), objects[tmpPosition].getName()};
		// The tag carries {id, name} for whichever image the shared listener receives.
		img.setTag(arrayTag);
		text.setText(objects[tmpPosition].getName());
		text.setTypeface(fontMed);
		text.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		
		String imagePartUrl = getImagePartUrl("menu_category", objects[tmpPosition].getId());
		imageLoader.loadImage(imagePartUrl, img, new ImageLoadingListener() {
			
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
	}
	
    private String getImagePartUrl(String name, String id) {
       // For id "7" this gives "/assets/img/menu_item/small/701.png".
       return "/assets/img/menu_item/small/" + id + "01.png";    }

	public void setData(MenuCategories[] menu_categories, View.OnClickListener listner) {
		this.objects = menu_categories;
		this.listner = listner;
		notifyDataSetChanged();
	}
}
