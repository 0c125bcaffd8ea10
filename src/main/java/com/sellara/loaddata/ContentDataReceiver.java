/*
 * Callback that receives loaded content or an error, tagged with the request code.
 */
package com.sellara.loaddata;

public interface ContentDataReceiver {
	public void ReceiveData(ContentData data,int requestCode);
	public void ReceiveError(Exception exp,int requestCode);
}
