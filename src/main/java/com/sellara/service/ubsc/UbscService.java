/*
 * Offers two asynchronous comment calls on the UBSC server through a single shared instance. Each
 * public method wraps its arguments in a private JsonServiceRunnable subclass and starts it on a
 * new thread via RunInThread. Both send a GET to Server_UBSC/comment.do with an action name and
 * URL parameters. Each parses the JSON reply with Gson and hands the result or the exception to
 * the caller's listener on the handler's thread.
 */
package com.sellara.service.ubsc;

import com.google.gson.Gson;
import com.sellara.res.ProductConfig;
import com.sellara.service.JsonServiceRunnable;
import com.sellara.service.LSHttpClient;
import com.sellara.service.ServiceBase;
import com.sellara.service.ServiceResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UbscService extends ServiceBase { 
	private static UbscService uniqueInstance = null;
	private UbscService(){
	}
	
	/**
	 * The instance is created on the first call; later calls return that same object.
	 */
	public static UbscService getInstance(){
		if (uniqueInstance==null){
			uniqueInstance = new UbscService();
		}
		return uniqueInstance;
	}
	
	private static final String CommentMethod = "comment.do";
	
	public String getCommentPath(){
		return ProductConfig.Server_UBSC + "/" + CommentMethod + "?";
	}

	public interface OnCommentListListener {
        public void OnCommentListSuccess(CommentListResponse resp);

        public void OnCommentListError(Exception e);
    }
	
	/**
	 * Returns at once. The listener is called later, from the handler of the thread that called
	 * this method.
	 */
	public void CommentList(String url, OnCommentListListener listener) {
        RunInThread(new CommentListImp(url, listener));
    }
	
	private class CommentListImp extends JsonServiceRunnable {
        /**
         * Sent to the server as "action=urlcommentList".
         */
        private static final String ActionName = "urlcommentList";
        
        Map<String, String> mMapParas =  new HashMap<String, String>();
		
        OnCommentListListener listener;
 
        public CommentListImp(String url, OnCommentListListener listener) {
            super(getCommentPath());
            try {
	            String encodeUrl = URLEncoder.encode(url, "UTF-8");
				mMapParas.put("url", encodeUrl);
				mMapParas.put("type", "1");
	        } catch (UnsupportedEncodingException e) {
	          e.printStackTrace();
	        }
            // Get mode makes RunWithException copy mMapParas into URL parameters, which works
            // because it is a HashMap.
            this.setlsHttpMode(LSHttpClient.LSHttpMode.Get);
            this.listener = listener;
        }

		@Override
		protected void OnServiceSuccess(String json) {
			Gson gs = new Gson();
	        // A reply that Gson cannot parse throws here. NotifySuccess turns that into
	        // OnServiceError, and so into OnCommentListError.
	        CommentListResponse resp = gs.fromJson(json, CommentListResponse.class);
	        listener.OnCommentListSuccess(resp);
		}

		@Override
		protected void OnServiceError(Exception ex) {
			listener.OnCommentListError(ex);
		}

		@Override
		protected String GetActionName() {
			return ActionName;
		}

		@Override
		protected Object GetParameters() {
			return mMapParas;
		}
	 }
	
	/**
	 * Keeps the list listener's method names but receives a plain ServiceResponse.
	 */
	public interface OnCommentListener {
        public void OnCommentListSuccess(ServiceResponse resp);

        public void OnCommentListError(Exception e);
    }
	
	public void Comment(String url, String content, String userid, OnCommentListener listener) {
        RunInThread(new CommentImp(url, content, userid, listener));
    }
	
	private class CommentImp extends JsonServiceRunnable {
        private static final String ActionName = "urlcomment";
        
        Map<String, String> mMapParas =  new HashMap<String, String>();
		
        OnCommentListener listener;
 
        public CommentImp(String url, String content, String userid, OnCommentListener listener) {
            super(getCommentPath());
            try {
	            String encodeUrl = URLEncoder.encode(url, "UTF-8");
				mMapParas.put("url", encodeUrl);
				mMapParas.put("type", "1");
				// Unlike url, userid and content are stored as given, without encoding here.
				mMapParas.put("userid", userid);
				mMapParas.put("content", content);
	        } catch (UnsupportedEncodingException e) {
	          e.printStackTrace();
	        }
            // Also a GET, so the comment text travels as a URL parameter.
            this.setlsHttpMode(LSHttpClient.LSHttpMode.Get);
            this.listener = listener;
        }

		@Override
		protected void OnServiceSuccess(String json) {
			Gson gs = new Gson();
			// A parse failure here reaches OnCommentListError through the same path as in
			// CommentListImp.
			ServiceResponse resp = gs.fromJson(json, ServiceResponse.class);
	        listener.OnCommentListSuccess(resp);
		}

		@Override
		protected void OnServiceError(Exception ex) {
			listener.OnCommentListError(ex);
		}

		@Override
		protected String GetActionName() {
			return ActionName;
		}

		@Override
		protected Object GetParameters() {
			return mMapParas;
		}
	 }
}
