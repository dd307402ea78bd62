/*
 * Checks Utility.compareWithFilter on the first StubServer menu item against arrays of ticked
 * allergen indexes.
 */
package com.rennobex.mc.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.rennobex.mc.entities.MenuItem;
import com.rennobex.mc.stub.StubServer;

import org.junit.Test;

/**
 * The allergen filter rule on the stand-in's Classic Burger (gluten, sesame and mustard).
 */
public class CompareWithFilterTest {

	private final MenuItem burger = new Gson().fromJson(StubServer.data().getAsJsonArray("menu_items").get(0),
			MenuItem.class);

	private static boolean[] ticked(int... allergens) {
		// Fourteen slots, so indexes 0 to 13 only; a larger index throws
		// ArrayIndexOutOfBoundsException.
		boolean[] filter = new boolean[14];
		for (int i : allergens) {
			filter[i] = true;
		}
		return filter;
	}

	@Test
	public void noTickMatchesNothing() {
		assertFalse(Utility.compareWithFilter(burger, ticked()));
	}

	@Test
	public void aTickOnAnAbsentAllergenDoesNotMatch() {
		assertFalse(Utility.compareWithFilter(burger, ticked(5)));
	}

	@Test
	public void aTickOnAPresentAllergenMatches() {
		// Index 5 alone does not match, so the pair matches through index 11: one ticked allergen
		// that the item has is enough.
		assertTrue(Utility.compareWithFilter(burger, ticked(5, 11)));
	}
}
