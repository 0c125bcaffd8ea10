/*
 * Sends a JSON string as an HTTP or HTTPS POST to one URL fixed at construction and packs the
 * status code, status message and body text into a Response. Local failures do not throw; they
 * produce a negative code, the message FAIL and a JSON error body shaped like a server failure
 * reply, which TicketCreator can parse the same way.
 */
package com.zalvomex.android.dtd.util.dvs;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connector is responsible for making http requests
 * and managing the response to that request. 
 */
public class Connector {
	
	public final static String CLASSNAME = "Connector";
	
	public final String FAIL = "FAIL"; //fail message for a rare exception.
	/**
	 * Local codes are negative so they cannot collide with HTTP status codes, which are positive.
	 */
	public final int ERROR = -1; //default error code for all internal codes and messages
	public final int MALFORMED_URL = -2; //malformed/unsupported path provided in mOvsUrl
	public final int IOEXCEPTION = -3; //hard IO failure

	private String mOvsUrl = null;
	
	public Connector(String urlPath){
		mOvsUrl = urlPath;
	}
	/**
	 * Performs a post request to mOvsUrl given a JSON string.
	 * @param jsonString
	 * @return a Response object
	 */
	public Response makePostRequest(String jsonString) {
		
		int responseCode = ERROR;
		String responseMessage = FAIL;		
		
		HttpURLConnection connector = null;
		StringBuffer responseSb = new StringBuffer();		
		
		try{
			URL url = new URL(mOvsUrl);

			// The scheme picks the cast only; either way the object is used through the
			// HttpURLConnection API below.
			if(url.getProtocol().equalsIgnoreCase("https")) {
				connector = (HttpsURLConnection)url.openConnection();
			} else {
				connector = (HttpURLConnection)url.openConnection();
			}
			
            // Output must be enabled before getOutputStream, or the connection refuses to accept a
            // request body.
            connector.setDoOutput(true);
            connector.setRequestMethod("POST");
            connector.setRequestProperty("Content-Type", "application/json");
            connector.setRequestProperty("Accept", "application/json");	
            
            OutputStream os = connector.getOutputStream(); 
            // getBytes uses the platform default charset to encode the JSON.
            os.write(jsonString.getBytes());
            os.flush();

            // Reading the status code completes the exchange and makes the reply body available.
            responseCode = connector.getResponseCode();
			responseMessage = connector.getResponseMessage();
		    
			// Only 200 reads the input stream. Every other code, including other 2xx codes, reads
			// the error stream.
			InputStream in = responseCode == HttpURLConnection.HTTP_OK ? connector.getInputStream() : connector.getErrorStream();
			// The error stream can be null when the server sends no body, in which case the body
			// stays empty.
			if (in != null) {
		        BufferedReader br = new BufferedReader(new InputStreamReader(in));
		        String output;            	
		        while ((output = br.readLine()) != null) {
					// readLine drops line terminators, so a multi-line reply is joined into one
					// line.
					responseSb.append(output);
		        }           	
		        br.close();
		     }
		    os.close();
		} catch (MalformedURLException mex) {
			String message;
			if(mex.getMessage() != null){
				message = mex.getMessage();
			} else {
				message = "Caught MalformedURLException";
			}
			
			Log.i(CLASSNAME, "caught malformed URL exception.");
			
			String jsonErrorMessage = String.format("MalformedURLException: %s", message);
			
			// The error body follows the server's failure shape with success "false", so
			// TicketCreator reads it as a failed ticket and logs the message.
			responseSb.append(makeJsonError("-1", jsonErrorMessage));
			responseCode = MALFORMED_URL;
			responseMessage = FAIL;
		} catch (IOException ioex) {
			
			String ioExMessage;
			
			if(ioex.getMessage() != null){
				ioExMessage = ioex.getMessage();
			} else {
				ioExMessage = "Caught IOException";
			}
			
			InputStream in = connector.getErrorStream();

			ioExMessage = String.format("{IOException: %s %s", ioExMessage, in != null ? in.toString() : "");
			
			Log.i(CLASSNAME, ioExMessage);
			
			responseSb.append(makeJsonError("-1", ioExMessage));
			responseCode = IOEXCEPTION;			
			responseMessage = FAIL;
				
		} finally {
			// Runs on success and on both handled exceptions, releasing the connection.
			if(connector != null)
				connector.disconnect();
		}
		
		Response response = 
				new Response(responseCode, responseMessage, responseSb.toString());
		
		return response;
	}

	/**
	 * For example, makeJsonError("-1", "x") returns
	 * {"errorResponse":{"errorCode":"-1","message":"x"}, "success":"false", "timestamp":"0"}.
	 */
	private String makeJsonError(String errorCode, String message){
		return String.format("{\"errorResponse\":{\"errorCode\":\"%s\",\"message\":\"%s\"}, \"success\":\"false\", \"timestamp\":\"0\"}", errorCode, message);
	}
}
