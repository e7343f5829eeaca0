/*
 * Stand-in for Google's ad request (com.google.android.gms.ads), which is not served here. It
 * carries nothing, as the stand-in AdView serves no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
