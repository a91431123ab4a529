package com.syvivel.ad;

/**
 * 종료를 누를 때 나오는 광고에 대한 리스너.
 *
 */
public interface ICloseADListener {
	
	/**
	 * 다운로드 버튼을 누를 때 광고
	 */
	public void onClickDownload();
	/**
	 * 종료버튼을 누를 때
	 */
	public void onClickExit();
}
