/*
 * Callbacks reporting whether a configuration load succeeded or failed.
 */
package com.sellara.loaddata;

public interface ConfigReceiver {
	public void ConfigLoadComplete();
	
	public void ReceiveConfigError(Exception exp);
}
