/*
 * Performs one HTTP call for a service runnable, on whatever thread runs it. It adds the action
 * name to the URL and builds the request according to the chosen mode. For non-GET modes the
 * parameters are sent as a Gson JSON body; for GET they become URL parameters. The raw response
 * text goes to NotifySuccess.
 */
package com.sellara.service;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpException;

public abstract class JsonServiceRunnable extends ServiceRunnable{
     
     /**
      * Defaults to Post. Subclasses switch the mode in their constructor, before the runnable is
      * started.
      */
     public LSHttpClient.LSHttpMode lsHttpMode = LSHttpClient.LSHttpMode.Post;
     
     String mServicePath;
     
     public JsonServiceRunnable(String servicePath){
    	 mServicePath = servicePath;
     }
     
     public JsonServiceRunnable(String servicePath, Header[] headers){
    	 mServicePath = servicePath;
     }
     
     public LSHttpClient.LSHttpMode getlsHttpMode() {
		return lsHttpMode;
     }

	 public void setlsHttpMode(LSHttpClient.LSHttpMode lsHttpMode) {
		this.lsHttpMode = lsHttpMode;
     }

	@Override
	protected void RunWithException() throws HttpException, IOException {
		LSHttpClient client = new LSHttpClient(mServicePath);
		client.addUrlAction(("action=") + GetActionName());
		
		String request = null;
		String json = null;
		
		// The JSON body is built for every mode except Get, which carries its parameters in the
		// URL instead.
		if(lsHttpMode != LSHttpClient.LSHttpMode.Get){
			Gson gs = new Gson();
			request = gs.toJson(GetParameters());
		}
		
		switch(lsHttpMode){
		case Post:
			json =  client.post(request, mHeaders);
           break;
		case Delete:
			json = client.delete(mHeaders);
			break;
		case Put:
			json = client.put(request, mHeaders);
			break;
		case Get:
			// In Get mode, GetParameters must return a HashMap of strings. Anything else throws
			// here, and run() reports that through NotifyError.
			HashMap<String,String> paraMap =  (HashMap<String, String>) GetParameters();
			
			Iterator<String> keyIterator = paraMap.keySet().iterator();
			 while (keyIterator.hasNext()) {
				 String key = keyIterator.next();
				 client.addUrlParam(key, paraMap.get(key));
			 }
			 json = client.get(mHeaders);
			break;
		}
		
		// Any exception from the client skips this line, so success is reported only after a
		// response string was returned.
		NotifySuccess(json);
	 }

}
