/*
 * Starts a given Runnable on a new thread, away from the caller.
 */
package com.sellara.service;

/**
 * 网络访问的基类，封装一些网络访问的公用方法
 */

public class ServiceBase{  
	 /**
	     * 异步执行一个任务
	     * 
	     * @param runnable
	     */
		 public void RunInThread(Runnable runnable) {
		        Thread thread = new Thread(runnable);
		        thread.start();
		    }
}
