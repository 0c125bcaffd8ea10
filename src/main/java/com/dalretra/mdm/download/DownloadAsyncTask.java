/*
 * Downloads a URL into a folder in the background, resuming a partial file with an HTTP Range
 * request, and reports status to a web page by running DownloaderMgr.onStatus. The arguments are
 * the URL in arg[0], the folder in arg[1] and a callback id in arg[3]. The status type is "0" for
 * progress, "1" for done, "2" for error and "-1" for waiting. doInBackground returns
 * "length,folder,callbackId", which onPostExecute parses to send the final status.
 */
package com.dalretra.mdm.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.mdm.callback.WebViewHolder;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, String, String>{
	private WebViewHolder mWebViewHolder;
	private HttpURLConnection connection;
	private int currentPercent=0;
	private boolean isCancel=false;
	private boolean isException=false;
	
	public DownloadAsyncTask(WebViewHolder windowDraw){
		mWebViewHolder=windowDraw;
	}

	/**
	 * Sends a waiting status with percent 0; the url parameter is not read.
	 */
	public void showWait(int lenght,int currentLenght,String url){
		this.loadJs(String.valueOf(lenght), String.valueOf(currentLenght), "0", "-1");
	}
	/**
	 * Arguments are put into the call unquoted; every caller except showWait passes the callback
	 * id as the first one.
	 */
	private void loadJs(String lenght,String currentLenght,String percent,String type){
		String jsPath=Constants.JS_OBJECT_PREFIX+"DownloaderMgr.onStatus("+lenght+","+ currentLenght +","+ percent +","+type+")";
		WebViewUtil.executeJS(jsPath, mWebViewHolder.GetWebView());
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(String[] values) {
		// Sends an update only when the percent changes, so a large file read in 3072-byte chunks
		// gives at most about 101 calls.
		if(currentPercent!=Integer.valueOf(values[0])){
			this.loadJs(values[2], values[1], values[0], "0");
		}
		currentPercent=Integer.valueOf(values[0]);
	}
	
	/**
	 * Sets the flag and disconnects straight away; the read loop sees the flag at its next chunk.
	 */
	public void cancelTask(){
		this.onCancelled();
	}

	@Override
	protected void onCancelled() {
		isCancel=true;
		if(connection!=null){
			connection.disconnect();
		}
	}
	
	@Override
	protected String doInBackground(String[] arg) {
		String retUrl = "";
		int fileLenght=0;
		String percent="0";
		// An empty URL sends an error status and returns "0,,id".
		if(TextUtils.isEmpty(arg[0])){
			isException=true;
			this.loadJs(arg[3], "0", "0", "2");
			retUrl="0"+","+""+","+arg[3];
		}else{
		try {
			String urlString=arg[0];
			String box=arg[1];
			// The file name is the text after the last slash, so a URL ending in /files/app.apk
			// saves app.apk.
			String fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
			box=StringUtil.handleBoxPath(box);
			File file;
			File folder=new File(box);
			if(!folder.exists()){
				folder.mkdirs();
			}
			file=new File(box +fileName);
			// This first connection is only used to read the content length.
			HttpURLConnection tempConnection = (HttpURLConnection) new URL(urlString).openConnection();
			tempConnection.setConnectTimeout(3000);
			fileLenght=tempConnection.getContentLength();
			int exitFileLenght=0;
			// Without a length (-1) nothing can be resumed, so the whole file is fetched again.
			if(file.exists() && fileLenght>0){
				exitFileLenght=(int) file.length();
				if(exitFileLenght>=fileLenght){
					// file already fully downloaded
					return exitFileLenght+","+box+","+arg[3];
				}
			}
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setConnectTimeout(5000);
			// With 400 bytes on disk and a length of 1000, this asks for "bytes=400-1000".
			if(exitFileLenght!=0&&fileLenght!=0){
				connection.setRequestProperty("Range", "bytes="+ exitFileLenght +"-"+ fileLenght);
			}
			connection.connect();
			InputStream in = connection.getInputStream();
			RandomAccessFile raf = new RandomAccessFile(box+ fileName, "rw");
			// Skips past the bytes already on disk, so resumed data is written after them.
			raf.skipBytes(exitFileLenght);
			long currentLenght=0;
			byte buffer[] = new byte[3072];
			int len;
			while ((len = in.read(buffer)) != -1) {
				if(isCancel){
					break;
				}
				currentLenght+=len;
				// Bytes already on disk count toward the percent: 400 on disk plus 300 read of
				// 1000 gives 70. The 100L keeps the product from overflowing an int.
				int temp = fileLenght>0 ? (int) (100L * (currentLenght+exitFileLenght) / fileLenght) : 0;
				percent=""+temp;
				this.publishProgress(percent,fileLenght+"",arg[3]);
				raf.write(buffer, 0, len);
			}
			if (raf != null || in != null) {
				raf.close();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("download_log", "Exception - onCancelled()");
			// Cancelling disconnects the connection, which can throw here, and the flag then keeps
			// an error status from being sent.
			if(!isCancel){
				Log.d("download_log", "Exception - 提示");
				this.loadJs(arg[3], fileLenght+"",percent, "2");
			}
			isException=true;
		}
		retUrl=fileLenght+","+StringUtil.handleBoxPath(arg[1])+","+arg[3];
	  }
	return retUrl;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The callback id is taken after the last comma and the length before the first, so commas
		// in the folder path do not change either.
		String srtCallbackID=result.substring(result.lastIndexOf(",")+1, result.length());
		String fileLenght=result.substring(0,result.indexOf(","));
		if(!isException&&!isCancel){
			Log.d("download_log","download is ok");
			this.loadJs(srtCallbackID, fileLenght, "100", "1");
		}
	}
}
