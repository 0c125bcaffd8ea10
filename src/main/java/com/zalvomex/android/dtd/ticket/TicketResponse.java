/*
 * A Response that also carries four ticket values parsed by TicketCreator: timestamp, download
 * URL, ticket string and ticket token. The constructor copies the HTTP code, message and body from
 * an existing Response.
 */
package com.zalvomex.android.dtd.ticket;

import com.zalvomex.android.dtd.util.dvs.Response;

public class TicketResponse extends Response {
	
	private String mTimeStamp;
	private String mDownloadUrl;
	private String mTicketString;
	private String mTicketToken;
	
	public TicketResponse(Response response, String timestamp, String downloadUrl, String ticketString, String ticketToken) {
		// The passed Response must be non-null, since its getters are called before anything else.
		super(response.getResponseCode(), response.getResponseMessage(), response.getResponseBody());
		this.mTimeStamp = timestamp;
		this.mDownloadUrl = downloadUrl;
		this.mTicketString = ticketString;
		this.mTicketToken = ticketToken;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}
	
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	
	public String getTicketString() {
		return mTicketString;
	}

	public String getTicketToken() {
		return mTicketToken;
	}
}
