/*
 * Supplies a fixed service endpoint URL. The field is static, so it is shared across instances,
 * set by each constructor call, and null until the first instance is created.
 */
package com.zalvomex.android.dtd.util.dvs;

public class Properties {
	
	private static final String ENDPOINT = "https://api-endpoint.example:443";
	private static String mEndpoint;
	
	public Properties(){
		setEndpoint(ENDPOINT);
	}
	
	public String getEndpoint() {
		return mEndpoint;
	}
	
	private void setEndpoint(String endpoint) {
		mEndpoint = endpoint;
	}
}
