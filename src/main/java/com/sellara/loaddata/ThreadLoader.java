/*
 * Loads content on a background thread through a LoaderRunnable, caches the result and hands it to
 * receivers that ask for it. requestdata answers from the cache when it holds items; otherwise it
 * queues the receiver and starts a load thread unless one is already marked loading. ReceiveData
 * and ReceiveError update the cache and loading flag, notify every queued receiver once, then
 * clear the queue. resetloader and ExitLoader let an owner re-target or stop the loader.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.sellara.Constants;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThreadLoader implements ContentDataProvider, ContentDataReceiver
{
	protected List<ContentDataReceiver>mReceivers=new ArrayList<ContentDataReceiver>();
	protected ContentData mData=null;
	private Handler handler=null;
	private Thread thread=null;
	private Context context=null;
	private LoaderConfig loaderConfig=null;
	private boolean loading=false;
	private LoaderRunnable runnable = null;
	public ThreadLoader(Handler handler,LoaderConfig config,Context context)
	{
		this.handler = handler;
		this.loaderConfig = config;
		this.context = context;
		startthread();
	}
	
	public void resetloader(LoaderConfig config,Context context)
	{
		// A new Handler binds to the looper of the thread calling resetloader and replaces the one
		// given to the constructor.
		handler = new Handler();
		this.loaderConfig = config;
		this.context = context;
		// A fresh load starts only when nothing usable is cached, so a non-empty cached result
		// survives a reset.
		if(thread==null || mData==null || mData.items==null || mData.items.isEmpty())
		{
			startthread();
		}
	}
	
	public void ExitLoader()
	{
		mReceivers.clear();
		if (thread.isAlive())
		{
			try 
			{
				// Waits up to 500 ms for the load to end before the runnable is dismissed and the
				// thread interrupted.
				thread.join(500);
				// Thread.stop is unsupported on Android: the runnable delivers nothing more instead
				runnable.Dismiss();
				thread.interrupt();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void ReceiveData(ContentData data,int providerID)
	{
		mData = data;
		loading = false;
		NotifyReceiveData(data,providerID);
	}
	private void NotifyReceiveData(ContentData data,int providerID)
	{
		for(ContentDataReceiver receiver:mReceivers)
		{
			try
			{
				receiver.ReceiveData(data,providerID);
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
		// Each request is answered once; a receiver must call requestdata again to get a later
		// load.
		mReceivers.clear();
	}
	

	public void ReceiveError(Exception exp,int providerID)
	{
		toastNetworkError(exp);
		// Clearing the cache makes the next requestdata start a new load.
		mData = null;
		loading = false;
		NotifyReceiveError(exp, providerID);
	}
	private void NotifyReceiveError(Exception exp,int providerID)
	{
		for(ContentDataReceiver receiver:mReceivers)
		{
			try
			{
				receiver.ReceiveError(exp,providerID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		mReceivers.clear();
	}

	@Override
	public void requestdata(ContentDataReceiver receiver) 
	{
		try
		{
			// An empty item list counts as no data, so an empty result is loaded again on each
			// request.
			if (mData==null || mData.items==null || mData.items.size()==0)
			{
				mReceivers.add(receiver);
				// While a load runs, further receivers only join the queue and share its result.
				if(!loading) startthread();
			}
			else receiver.ReceiveData(mData, loaderConfig.ID());
		}catch(Exception ex)
		{
			// An exception here, such as one thrown by a receiver, is reported to all queued
			// receivers, which also clears the queue.
			toastNetworkError(ex);
			NotifyReceiveError(ex,loaderConfig.ID());
		}
	}
	
	@Override
	public void cancelrequestdata(ContentDataReceiver requester) 
	{
		mReceivers.remove(requester);	
	}
	private void startthread()
	{
		// Dismissing the previous runnable keeps an older thread from delivering after a new one
		// starts.
		if(runnable!=null) runnable.Dismiss();
		runnable = new LoaderRunnable(handler, loaderConfig, this.context,this);
		thread = new Thread(runnable);
		thread.start();
		loading = true;
	}
	private void toastNetworkError(Exception ex)
	{
		// Without a context no toast is shown; exceptions of any type other than the three below
		// are also silent.
		if(context==null) return;
		String showMsg;
		if(ex instanceof IOException)
		{
			IOException e=(IOException)ex;
			showMsg=context.getText(R.string.server_error)+e.getMessage();
			Toast.makeText(context, showMsg, Constants.TOAST_DURATION).show();
		}else if(ex instanceof HttpException)
		{
			HttpException e=(HttpException)ex;
			// Example: a 404 reply gives the server-error text, then "404 Not Found: ", then the
			// exception message.
			showMsg=""+
					context.getText(R.string.server_error)+
					e.getStatusLine().getStatusCode()+" "+
					e.getStatusLine().getReasonPhrase()+": "+
					e.getMessage();
			Toast.makeText(context, showMsg, Constants.TOAST_DURATION).show();
		}else if(ex instanceof EpgResultError)
		{
			EpgResultError e=(EpgResultError)ex;
			showMsg=context.getText(R.string.server_error)+
					" Code="+e.getResultCode()+" "+e.getMessage();
			Toast.makeText(context, showMsg, Constants.TOAST_DURATION).show();
		}
	}
}
