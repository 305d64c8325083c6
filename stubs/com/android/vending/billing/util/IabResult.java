/*
 * Stand-in for Play billing v3's helper classes (Google's sample code, not served): the outcome of
 * a billing operation, 0 being success.
 */
package com.android.vending.billing.util;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// The sample names the response in words; this prints its number.
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
