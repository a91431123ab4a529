// Stand-in for the in-app billing client's result (com.syvivel.util.IabResult, the billing service's client).
package com.syvivel.util;

public class IabResult {
	public static final int OK = 0;
	public static final int BILLING_UNAVAILABLE = 3;

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (" + mResponse + ")";
	}
}
