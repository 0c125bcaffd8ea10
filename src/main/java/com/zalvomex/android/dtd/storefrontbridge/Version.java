/*
 * Holds the fixed version string of this storefront bridge.
 */
package com.zalvomex.android.dtd.storefrontbridge;

public class Version 
{
	public static final String SF_BRIDGE_VERSION = "00_00_00_0000_DPSAndroidSDK";
}
