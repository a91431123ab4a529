// Stand-in for Google Mobile Ads' request (com.google.android.gms.ads.AdRequest); no ad server is asked, so the
// keywords go nowhere.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
