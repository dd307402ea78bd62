/*
 * Holds one favourite as a user id and restaurant id pair, filled by Gson from the JSON field
 * names id, user_id and restaurant_id that _getAllUserRestaurantFresh returns.
 */
package com.rennobex.mc.entities;

/**
 * Class for working with Favourites.
 */
public class Favourites {

	/** The id. */
	private String id;

	/** The user_id. */
	private String user_id;

	/** The restaurant_id. */
	private String restaurant_id;

	/**
	 * Gets the id.
	 * 
	 * @return the id of Favourites
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the user_id.
	 * 
	 * @return the user_id of Favourites
	 */
	public String getUserId() {
		return user_id;
	}

	/**
	 * Gets the restaurant_id.
	 * 
	 * @return the restaurant_id of Favourites
	 */
	public String getRestaurantId() {
		return restaurant_id;
	}	
}
