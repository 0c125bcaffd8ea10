/*
 * Runs a request on a worker thread and posts its outcome back to the thread that built the
 * runnable. run() calls the subclass's RunWithException and routes every exception to NotifyError.
 * The subclass signals a result through NotifySuccess. Both notifications are posted through
 * mHandler, so OnServiceSuccess and OnServiceError run on the handler's thread.
 */
package com.sellara.service;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;

/*
 * http请求类型的基类
 */

public abstract class ServiceRunnable
   implements Runnable {
    /**
     * An Android Handler created this way binds to the constructing thread's Looper. Building a
     * runnable on a thread without a Looper throws.
     */
    Handler mHandler = new Handler();
    /**
     * Stays null unless setHeaders is called, and is passed to the client as is.
     */
    protected Header[] mHeaders;
    
    /**
     * 工作函数
     * @throws IOException 
     * @throws HttpException 
     */
    protected abstract void RunWithException() throws HttpException, IOException;
    
    public void run() {
        // Every exception is caught here, so none escapes the worker thread. Each one reaches
        // OnServiceError.
        try {
            RunWithException();
        }catch(HttpException e){
        	NotifyError(e);
            e.printStackTrace();
        }catch(IOException e){
        	NotifyError(e);
        	e.printStackTrace();
        } catch (Exception e) {
            NotifyError(e);
            e.printStackTrace();
        }
    }

    /**
     * 操作成功，返回回调给主线程
     * @param resp
     */
    public void NotifySuccess(final String resp) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    // An exception thrown by the success handler is turned into an error callback.
                    OnServiceSuccess(resp);
                }
                catch (Exception e) {
                    NotifyError(e);
                    e.printStackTrace();
                }
            }
        });
    }
    
    public void NotifyError(final Exception e) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                	// A failure inside the error handler is only printed, so errors cannot loop
                	// back into NotifyError.
                	OnServiceError(e);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    protected abstract void OnServiceSuccess(String resp);

    protected abstract void OnServiceError(Exception e);
    
	/**
     * 返回服务接口名称
     * @return
     */
    protected abstract String GetActionName();
    
    protected abstract Object GetParameters();
    
    public Header[] getHeaders() {
		return mHeaders;
	}

	public void setHeaders(Header[] mHeaders) {
		this.mHeaders = mHeaders;
	}

}
