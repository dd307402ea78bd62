/*
 * Drives MenuActivity through the category list, one category's items, an item's detail tabs, back
 * navigation, and the allergen filter. Rows are read by position from the first child of
 * scrollView1: child 0 is the title, and each later child holds two cells, Item1 and Item2. The
 * tall h1200dp qualifier gives the lists room to lay out every row, which tab() relies on. The
 * @After hides any wait dialog left behind, and the third test resets StubServer in a finally
 * block because it removes a field from the data.
 */
package com.rennobex.mc.food_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.mc.Jobs;
import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.stub.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The food menu job against the stand-in server: categories, items, an item's three tabs, back,
 * and the allergen filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MenuJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	/** The last item opened may still be loading: its wait dialog must not outlive this test. */
	@After
	public void hideWaitDialog() {
		McApplication.hideWaitDialog();
	}

	/** The rows under the title of the menu screen shown now. */
	private static ViewGroup rows(MenuActivity a) {
		// Child 0 of this group is the title, which is why cell adds 1 to the row index.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.scrollView1)).getChildAt(0);
	}

	private static View cell(MenuActivity a, int row, int id) {
		// For example, row 0 maps to child 1, and id picks one of that row's two cells.
		return rows(a).getChildAt(row + 1).findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the menu screen shows the given name in the first cell with its image. */
	private static void waitForFirst(MenuActivity a, String name) throws Exception {
		// The wait covers the first cell's image as well as its text, so the screen is fully
		// filled before the test clicks it.
		Jobs.waitFor(() -> rows(a).getChildCount() > 1 && name.equals(text(rows(a).getChildAt(1), R.id.TextItem1))
				&& ((ImageView) cell(a, 0, R.id.ImageItem1)).getDrawable() != null);
	}

	private static String row(View r) {
		return text(r, R.id.nutrition_title) + " " + text(r, R.id.nutrition_count) + " " + text(r, R.id.nutrition_percent);
	}

	private static ListView tab(MenuActivity a, int tab, int list) throws Exception {
		a.findViewById(tab).performClick();
		ListView l = (ListView) a.findViewById(list);
		// A ListView creates child views only for the rows it lays out, so waiting until the child
		// count equals the adapter count means every row can be read by index.
		Jobs.waitFor(() -> l.getChildCount() == l.getAdapter().getCount());
		return l;
	}

	@Test
	public void categoryItemAndItsThreeTabsThenBack() throws Exception {
		MenuActivity a = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitForFirst(a, "Burgers");
		// There are three children: the title, a row holding Burgers and Chicken, and a row
		// holding only Drinks, whose second cell is invisible.
		assertEquals(3, rows(a).getChildCount());
		assertEquals("Chicken", text(rows(a).getChildAt(1), R.id.TextItem2));
		assertEquals("Drinks", text(rows(a).getChildAt(2), R.id.TextItem1));
		assertEquals(View.INVISIBLE, cell(a, 1, R.id.ImageItem2).getVisibility());
		// The stand-in's placeholder image, loaded through Universal Image Loader after the stub image.
		ImageView burgers = (ImageView) cell(a, 0, R.id.ImageItem1);
		// This cast throws inside the wait unless the drawable is a BitmapDrawable, and the width
		// of 64 tells the placeholder apart from the image shown first.
		Jobs.waitFor(() -> ((BitmapDrawable) burgers.getDrawable()).getBitmap().getWidth() == 64);

		cell(a, 0, R.id.ImageItem1).performClick();
		waitForFirst(a, "Classic Burger");
		assertEquals("Burgers Menu", text(a.findViewById(R.id.scrollView1), R.id.titleFragment));
		assertEquals("Cheese Burger", text(rows(a).getChildAt(1), R.id.TextItem2));

		cell(a, 0, R.id.ImageItem1).performClick();
		View details = a.findViewById(R.id.fragmentContainer);
		Jobs.waitFor(() -> text(details, R.id.textDescription).startsWith("A grilled beef patty with onions"));
		assertEquals("Classic Burger", text(details, R.id.produc_title));
		assertNotNull(((ImageView) a.findViewById(R.id.produc_image)).getDrawable());

		ListView n = tab(a, R.id.tab2, R.id.nutrition_list_view);
		// Each row reads as title, count and percent joined by spaces. Rows 0 and 1 are both
		// Energy, one in kJ and one in Kcal.
		assertEquals("Energy 1050kJ 13%", row(n.getChildAt(0)));
		assertEquals("Energy 250Kcal 13%", row(n.getChildAt(1)));
		assertEquals("Salt 1.3g 22%", row(n.getChildAt(5)));

		ListView al = tab(a, R.id.tab3, R.id.allergens_list_view);
		assertEquals(14, al.getChildCount());
		StringBuilder yes = new StringBuilder();
		// All 14 allergen rows are scanned, and the title of each row answering "Yes" is appended
		// with ";", so the result follows list order.
		for (int i = 0; i < 14; i++) {
			View r = al.getChildAt(i);
			yes.append(text(r, R.id.allergen).equals("Yes") ? text(r, R.id.allergens_title) + ";" : "");
		}
		assertEquals("Gluten;Sesame;Mustard;", yes.toString());

		// No wait dialog may still be showing once the details have loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// backbtn goes from the details to the items, the first back press goes to the categories,
		// and the second finishes the activity.
		a.findViewById(R.id.backbtn).performClick();
		waitForFirst(a, "Classic Burger");
		a.onBackPressed();
		waitForFirst(a, "Burgers");
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** The filter greys exactly the items that hold a ticked allergen; those no longer open. */
	@Test
	public void filterGreysTheItemsHoldingATickedAllergen() throws Exception {
		MenuActivity a = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitForFirst(a, "Burgers");
		cell(a, 0, R.id.ImageItem1).performClick();
		waitForFirst(a, "Classic Burger");

		a.findViewById(R.id.optionbtn).performClick();
		// Opening the filter relabels the button "Close", and clicking it again closes the filter
		// and applies the ticks.
		assertEquals("Close", ((TextView) a.findViewById(R.id.optionbtn)).getText().toString());
		ListView f = (ListView) a.findViewById(R.id.filterListView);
		Jobs.waitFor(() -> f.getChildCount() == 14);
		// Row 5 is the CheckBox itself, labelled Milk.
		assertEquals("Milk", ((CheckBox) f.getChildAt(5)).getText().toString());
		f.getChildAt(5).performClick();
		a.findViewById(R.id.optionbtn).performClick();

		waitForFirst(a, "Classic Burger");
		TextView cheese = (TextView) cell(a, 0, R.id.TextItem2);
		// The wait also requires that no live thread is a FoodComparator, so the greying work is
		// over before colour, alpha and clicks are read.
		Jobs.waitFor(() -> cheese.getCurrentTextColor() == Color.GRAY && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof FoodComparator));
		assertEquals(50, ((ImageView) cell(a, 0, R.id.ImageItem2)).getDrawable().getAlpha());
		assertNotEquals(Color.GRAY, ((TextView) cell(a, 0, R.id.TextItem1)).getCurrentTextColor());
		// performClick returns false when no click listener is set, so the greyed Cheese Burger no
		// longer opens while Classic Burger still does.
		assertFalse(cell(a, 0, R.id.ImageItem2).performClick());
		assertTrue(cell(a, 0, R.id.ImageItem1).performClick());
	}

	/**
	 * An allergen missing from an item's data shows no answer. Leaving the app and coming back keeps
	 * the filter's ticks, and closing the filter then goes back to the items.
	 */
	@Test
	public void missingAllergenAndAFilterLeftOpenWhileAway() throws Exception {
		// The first menu item loses its "lupin" field before the activity loads, and the finally
		// block resets the data for the other tests.
		StubServer.data().getAsJsonArray("menu_items").get(0).getAsJsonObject().remove("lupin");
		try {
			ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
			MenuActivity a = c.get();
			waitForFirst(a, "Burgers");
			cell(a, 0, R.id.ImageItem1).performClick();
			waitForFirst(a, "Classic Burger");
			cell(a, 0, R.id.ImageItem1).performClick();
			View details = a.findViewById(R.id.fragmentContainer);
			Jobs.waitFor(() -> text(details, R.id.textDescription).startsWith("A grilled beef patty with onions"));
			ListView al = tab(a, R.id.tab3, R.id.allergens_list_view);
			assertEquals("Lupin", text(al.getChildAt(13), R.id.allergens_title));
			// The row at index 13, Lupin, shows an empty answer because its field is missing.
			assertEquals("", text(al.getChildAt(13), R.id.allergen));
			a.onBackPressed();
			waitForFirst(a, "Classic Burger");

			// Three clicks open, close and open again, leaving the filter open.
			a.findViewById(R.id.optionbtn).performClick();
			a.findViewById(R.id.optionbtn).performClick();
			a.findViewById(R.id.optionbtn).performClick();
			ListView ticked = (ListView) a.findViewById(R.id.filterListView);
			Jobs.waitFor(() -> ticked.getChildCount() == 14);
			ticked.getChildAt(5).performClick();
			// Pausing and resuming stands for leaving the app and coming back, and the list is
			// looked up again because its views may have been rebuilt.
			c.pause().resume();
			ListView f = (ListView) a.findViewById(R.id.filterListView);
			Jobs.waitFor(() -> f.getChildCount() == 14);
			assertTrue(((CheckBox) f.getChildAt(5)).isChecked());
			// Closing the filter after the resume applies the Milk tick that survived, so Cheese
			// Burger turns grey again.
			a.findViewById(R.id.optionbtn).performClick();
			waitForFirst(a, "Classic Burger");
			TextView cheese = (TextView) cell(a, 0, R.id.TextItem2);
			Jobs.waitFor(() -> cheese.getCurrentTextColor() == Color.GRAY);
		} finally {
			StubServer.reset();
		}
	}
}
