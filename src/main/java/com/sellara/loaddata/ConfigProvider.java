package com.sellara.loaddata;

/**
 * Supplies config to receivers and calls them back once loading ends.
 */
public interface ConfigProvider {
	//return true means no wait
	//return false means need to wait
	public boolean requestconfig(ConfigReceiver receive);
	
	//cancel config request, will not receive callback any more.
	public void cancelrequestconfig(ConfigReceiver receiver);
}
