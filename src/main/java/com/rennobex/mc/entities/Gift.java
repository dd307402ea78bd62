/*
 * Holds a gift as Gson parses it from the claim response: numeric ids and two image URLs, matched
 * by JSON field names.
 */
package com.rennobex.mc.entities;

public class Gift {
  private int gift_id;
  /**
   * This is the id that postReturnGift and postRedeemGift place in their request paths.
   */
  private int gift_instance_id;
  private String scraping_img_url;
  private String redeem_img_url;
  /**
 * @return the gift_id
 */
public int getGift_id() {
	return gift_id;
}
/**
 * @return the gift_instance_id
 */
public int getGift_instance_id() {
	return gift_instance_id;
}
/**
 * @return the scraping_img_url
 */
public String getScraping_img_url() {
	return scraping_img_url;
}
/**
 * @return the redeem_img_url
 */
public String getRedeem_img_url() {
	return redeem_img_url;
}
  
}
