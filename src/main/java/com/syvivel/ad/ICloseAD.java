package com.syvivel.ad;

/**
 * 종료를 누를 때 호출되는 광고에 대한 설명
 *
 */
public interface ICloseAD {
	
	/**
	 * Callbacks for the three buttons of the exit-time ad.
	 */
	public void onClickAD();
	
	public void onClickExit();
	
	public void onClickCancel();
}
