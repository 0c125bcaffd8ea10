/*
 * Turns a TicketRequest into a TicketResponse by POSTing its JSON through a Connector and pulling
 * ticket fields out of the JSON reply. Parse failures are logged and leave the affected fields as
 * empty strings rather than throwing.
 */
package com.zalvomex.android.dtd.ticket;

import android.util.Log;

import com.zalvomex.android.dtd.util.dvs.Connector;
import com.zalvomex.android.dtd.util.dvs.Response;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketCreator {

	public static final String CLASSNAME = "TicketCreator";
	Connector mConnector;
	
	public TicketCreator(Connector connector) {
		mConnector = connector;
	}

	public TicketResponse createTicket(TicketRequest tr) {
		Response response = null;
		String timeStamp = "";
		String downloadUrl = "";
		String ticketString = "";
		String ticketToken = "";
		
		try {
			response = mConnector.makePostRequest(tr.getJsonString());
			JSONObject json = new JSONObject(response.getResponseBody());
			// The timestamp is read before the success check, so it is kept for both success and
			// failure replies, including Connector's own error bodies, which carry "0".
			timeStamp = json.getString("timestamp");
			
			// Only the string "false", in any case, marks a failure; a missing "success" key
			// throws JSONException and lands in the catch below.
			if(json.getString("success").equalsIgnoreCase("false")) {
				Log.i(CLASSNAME, json.getJSONObject("errorResponse").getString("message"));
			} else {
				downloadUrl = json.getString("downloadURL");			
				ticketString = json.getString("ticketString");
				ticketToken = json.getString("ticketToken");
			}			
		} catch (ParseException e) {
			Log.i(CLASSNAME, "Error parsing ticket params.");
		} catch (JSONException e) {
			Log.i(CLASSNAME, "Error creating JSON object from HTTP response.");
		}
		
		// Fields not reached before an exception stay empty, while the HTTP code, message and body
		// come from the Connector response.
		return new TicketResponse(response, timeStamp, downloadUrl, ticketString, ticketToken);
	}
}
