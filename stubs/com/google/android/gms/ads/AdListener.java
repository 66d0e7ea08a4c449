/*
 * Stand-in for the ad service's AdListener: told when an ad request has been answered.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
