/*
 * Starts or cancels a content request delivered to a ContentDataReceiver.
 */
package com.sellara.loaddata;

public interface ContentDataProvider {
	void requestdata(ContentDataReceiver receiver);
	void cancelrequestdata(ContentDataReceiver receiver);
}
