/*
 * Runs on its own thread: it loads a menu item by id through EntitesController, checks it with
 * Utility.compareWithFilter, and posts view changes to the handler's thread. A true result fades
 * the image, drops its click listener, greys the text and sets the text tag to "". A false result
 * sets the tag to null, so the tag records the outcome.
 */
package com.rennobex.mc.food_menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.mc.entities.EntitesController;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.utils.Utility;

public class FoodComparator extends Thread{
	Context context;
	boolean[] filter;
	String id;
	ImageView img;
	TextView text;
	Handler handler;

	public FoodComparator(Context context, String id, ImageView img,
			TextView text, boolean[] filter, Handler handler) {
		this.context = context.getApplicationContext();
		this.id = id;
		this.img = img;
		this.text = text;
		this.filter = filter;
		this.handler = handler;
	}

	@Override
	public void run() {
		MenuItem item = EntitesController.getDataInOneThread(context, "menu_item", id, MenuItem.class);
		// Nothing is posted when the item is missing or there is no filter.
		if (item!=null && filter!=null) {
			if (Utility.compareWithFilter(item, filter)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Drawable drw = img.getDrawable();
						if (drw!=null) {
							// Alpha runs from 0 to 255, so 50 leaves the picture about a fifth
							// visible.
							drw.setAlpha(50);
							img.setImageDrawable(drw);
							img.setOnClickListener(null);
							text.setTextColor(Color.GRAY);
							text.setTag("");
						}
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						text.setTag(null);
					}
				});
			}
		}
	}
}
