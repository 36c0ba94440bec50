/*
 * Stand-in for the ads SDK, which is not served here: only the size that MainActivity asks for.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
