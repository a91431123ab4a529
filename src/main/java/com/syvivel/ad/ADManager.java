/*
 * Holds one global flag, IsShowCloseAD, which starts false.
 */
package com.syvivel.ad;

public class ADManager {

	public static boolean IsShowCloseAD = false;

	public ADManager() {
		
	}
	
}
