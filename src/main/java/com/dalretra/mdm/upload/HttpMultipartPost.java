/*
 * Uploads one local file as a multipart POST on a background thread and reports progress and
 * outcome to page script through UploaderMgr.onStatus in a WebView. The caller constructs it, sets
 * path and inputName, then calls execute. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground streams the file through a counting entity whose listener publishes percentages,
 * each forwarded with state 0. onPostExecute dismisses the dialog and sends state 1 with the
 * response body or state 2 with the last percent.
 */
package com.dalretra.mdm.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, HttpResponse>{
    
	private String path;
	private String inputName;
	private String url;
	private ProgressDialog pd;
	/**
	 * Full encoded body length, part headers and boundaries included, used as the percentage
	 * divisor. It is assigned before execute, and the listener fires only while the body is
	 * written inside execute.
	 */
	private long totalSize;
	private Context context;
	private String uploadMessage;
	private String uploadTitle;
	private WebView currentWebView;
	private int opCode;
	/**
	 * Last percent computed in the background; failure reports reuse it so the page sees how far
	 * the upload got.
	 */
	private int currentPercent;
	public static final String TAG = "tmbUploader";
	
    @Override
    protected void onPreExecute() {
    	LogUtil.d(TAG, "开始上传文件:"+path);
    	LogUtil.d(TAG, "上传地址:"+url);
    	// The dialog exists only from here on, so the later callbacks depend on the task being
    	// started with execute.
    	pd = new ProgressDialog(context);
    	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
    	pd.setMessage(uploadMessage);
    	pd.setTitle(uploadTitle);
    	pd.setCancelable(false);
    	pd.show();
    }

    public HttpMultipartPost(Context context, int opCode,String url,WebView webView){
    	this.context = context;
    	this.opCode = opCode;
    	this.url = url;
    	this.currentWebView = webView;
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	pd.setProgress((progress[0]));
    	String percent = progress[0]+"";
    	LogUtil.d(TAG, "上传进度："+percent+"%");
    	long loaded=0;
    	// This sends the size of the file, or 0 if it is absent. It is not the number of bytes
    	// sent so far.
    	File tmpfile = new File(StringUtil.handleBoxPath(path)); 
    	if(tmpfile.exists()){
    		loaded = tmpfile.length();
    	}else{
    		loaded = 0;
    	}
    	
    	// State 0 marks an in-progress update with an empty message.
    	WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"UploaderMgr.onStatus('"+opCode+"', '"+loaded+"', '"+percent+"',\""+""+"\", 0)", currentWebView);
	}

    @Override
    protected HttpResponse doInBackground(HttpResponse... params) {
    	DefaultHttpClient httpclient = new DefaultHttpClient();
        BasicHttpContext context = new BasicHttpContext();
        HttpPost post = new HttpPost(url);
        try {
        	CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener()
            {
                @Override
                public void transferred(long num)
                {
                	// Truncated integer percent of the cumulative count: 512 of 2048 bytes gives
                	// 0.25 * 100 = 25.
                	publishProgress((int) ((num / (float) totalSize) * 100));
                	currentPercent = (int)((num / (float) totalSize) * 100);
                }
            });
        	String uploadPath = StringUtil.handleBoxPath(path);
        	File file = new File(uploadPath);
        	boolean exists = file.exists();
        	if(!exists){
        		//文件不存在，抛出异常
        		throw new RuntimeException("upload file dose not exsit");
        	}
        	
        	FileBody body = new FileBody(file);
        	// inputName becomes the form field name, so it must be set before execute.
        	entity.addPart(this.inputName, body);
        	long total = entity.getContentLength();
        	totalSize = total;
        	post.setEntity(entity);
        	HttpResponse response = httpclient.execute(post, context);
        	// The body is read here, before finally shuts the connection down under it.
        	response.setEntity(new BufferedHttpEntity(response.getEntity()));
        	return response;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a missing file included, becomes null, which onPostExecute reports as
            // state 2.
            return null;
        } finally {
        	httpclient.getConnectionManager().shutdown();
        }
	}

	@Override
    protected void onPostExecute(HttpResponse result) {
		pd.dismiss();
		String js = "";
		long loaded=0;
    	File tmpfile = new File(StringUtil.handleBoxPath(path)); 
    	if(tmpfile.exists()){
    		loaded = tmpfile.length();
    	}else{
    		loaded = 0;
    	}
		try {
			// A null result leaves statusCode at 0. Only an exact 200 reaches the success branch;
			// other 2xx codes count as failure.
			int statusCode = 0;
			if(result!=null){
				statusCode = result.getStatusLine().getStatusCode();
	    	}
			if(result != null && statusCode == HttpStatus.SC_OK){
				String resultStr = null;
				resultStr = EntityUtils.toString(result.getEntity());
				// escape the response for use inside a single-quoted JS string
				if(resultStr != null){
					// Backslashes are doubled first so the escapes added next are not doubled
					// again; for example it's becomes it\'s.
					resultStr = resultStr.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
				}
				js = Constants.JS_OBJECT_PREFIX+"UploaderMgr.onStatus('"+opCode+"', '"+loaded+"', '100','"+resultStr+"', 1)";
			}else{
				js = Constants.JS_OBJECT_PREFIX+"UploaderMgr.onStatus('"+opCode+"', '"+loaded+"', '"+currentPercent+"',\""+""+"\", 2)";
			}
			if(!TextUtils.isEmpty(js)){
				WebViewUtil.executeJS(js, currentWebView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reading or escaping the body can throw, so the page still gets a state-2 call
			// instead of waiting forever.
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"UploaderMgr.onStatus('"+opCode+"', '"+loaded+"', '"+currentPercent+"',\""+""+"\", 2)", currentWebView);
		}
		
    }

	public String getInputName() {
		return inputName;
	}

	public String getPath() {
		return path;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUploadMessage(String uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public void setUploadTitle(String uploadTitle) {
		this.uploadTitle = uploadTitle;
	}
	
}
