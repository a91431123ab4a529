package com.syvivel.bouncyball.social;

/**
 * Social's save data holder; Social keeps one but serialises itself.
 */
public class SocialJson {
	public SocialJson(){

	}
}
