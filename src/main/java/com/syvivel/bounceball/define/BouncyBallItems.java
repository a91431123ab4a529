/*
 * Holds the item key "ad_free" as a shared constant.
 */
package com.syvivel.bounceball.define;

public class BouncyBallItems {
	
	public static final String AD_FREE = "ad_free";
	
}
