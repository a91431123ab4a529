/*
 * Stores the ad-free flag in a t_protect as a random number: any positive value means true, zero
 * or below means false.
 */
package com.syvivel.data;

import com.syvivel.enc.t_protect;

import org.andengine.util.math.MathUtils;

public class InventoryData {
	//variable
	private t_protect mHasAdFree;
	//end
	
	public InventoryData()
	{
		this.mHasAdFree = new t_protect(0L);
	}
	
	public void setHasAdFree(boolean pHasAdFree)
	{
		if(pHasAdFree)
		{
			// For example, true might store 4821 and false -130; hasAdFree checks only whether the
			// value is greater than 0.
			this.mHasAdFree.SetValue(MathUtils.random(1,65535));
		}
		else
		{
			this.mHasAdFree.SetValue(MathUtils.random(-65534,0));
		}
	}
		
	public boolean hasAdFree()
	{
		return this.mHasAdFree.GetValue() > 0;
	}
}
