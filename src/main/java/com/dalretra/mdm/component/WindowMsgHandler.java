/*
 * Routes messages by their what code to code that runs scripts in a page's web views or opens,
 * moves and closes popover web views on the current page. Each payload arrives as a Serializable
 * in the message bundle under "windowScript", "popoverData" or "popoverScript", except a close,
 * which carries the popover name in obj. Every handler reads the current page and its layout from
 * the shared window object, and an open-popover message that creates a new view also needs the
 * context from setContext.
 */
package com.dalretra.mdm.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.model.PopoverScriptVO;
import com.dalretra.mdm.model.PopoverVO;
import com.dalretra.mdm.model.WebPageVO;
import com.dalretra.mdm.model.WindowScriptVO;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DefaultWebViewClient;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.PullToRefreshWebView;

import java.util.List;

public class WindowMsgHandler extends Handler {
	private static final String TAG=WindowMsgHandler.class.getSimpleName();
	/**
	 * Values for Message.what; handleMessage only acts on codes 2 to 6.
	 */
	public static final int TYPE_TOAST = 1;
	public static final int TYPE_OPENPOPOVER = 2;
	public static final int TYPE_EVALUATESCRIPT=3;
	public static final int TYPE_CLOSEPOPOVER = 4;
    public static final int TYPE_POPOVERSCRIPT = 5;
    public static final int TYPE_SETPOPOVERFRAME = 6;
    public static final int TYPE_ALERT = 7;
    
	TmbWindow mTmbWindow;
	private Context mContext;
	public WindowMsgHandler(TmbWindow mTmbWindow){
		this.mTmbWindow=mTmbWindow;
	}
	
	/**
	 * The script goes to loadUrl, so it must be something loadUrl accepts, such as a javascript:
	 * URL; type "0" targets the main view, "1" the header and "2" the footer, and any other type
	 * does nothing.
	 */
	private void executeWindowJS(Message msg){
		if (msg == null) throw new IllegalArgumentException("Message can not be null");
		WindowScriptVO scriptBody=(WindowScriptVO) msg.getData().getSerializable("windowScript");
		String windowName=scriptBody.windowName;
		String script=scriptBody.script;
		String type=scriptBody.type;
		WebPageVO webPage;
		// An empty window name means the current page; a name missing from the map gives null, and
		// then no script runs.
		if(TextUtils.isEmpty(windowName)){
			webPage=mTmbWindow.getCurrentWebPage();
		}else{
			webPage=mTmbWindow.webViewMap.get(windowName);
		}
		if("0".equals(type)){
			if(webPage!=null && webPage.getWebView() != null){	
				webPage.getWebView().loadUrl(script);	
			}
		}
		if("1".equals(type)){
			if(webPage!=null && webPage.getHeaderWebView() != null){	
				webPage.getHeaderWebView().loadUrl(script);	
			}
		}
		if("2".equals(type)){
			if(webPage!=null && webPage.getFooterWebView() != null){	
				webPage.getFooterWebView().loadUrl(script);	
			}
		}
	}
	

		
	/**
	 * Matches the requested name against the current page's popovers and turns JavaScript on only
	 * for the match, off for all others.
	 */
	private void handleOpenPopover(Message msg){
		PopoverVO popover=(PopoverVO) msg.getData().getSerializable("popoverData");
		String popName=popover.inPopName; 
		PopoverVO existingPopover=null;
		PullToRefreshWebView popoverWebView=null;
		List<PopoverVO> popoverVOList=mTmbWindow.getCurrentWebPage().getPopoverList();
		for(PopoverVO vo:popoverVOList){
			if(!TextUtils.isEmpty(popName) && popName.equals(vo.inPopName)){
				popoverWebView=vo.pullToRefreshWebView;
				existingPopover = vo;
				popoverWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
			}else{
				vo.pullToRefreshWebView.getRefreshableView().getSettings().setJavaScriptEnabled(false);
			}
			// Every popover is detached from the layout here, and only the reopened or newly
			// created one is added back below.
			mTmbWindow.getCurrentPageLayout().removeView(vo.pullToRefreshWebView);
		}
		if(existingPopover!=null){
			// A reopened popover keeps its stored frame; the frame in the message is ignored on
			// this path.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(existingPopover.width,existingPopover.height);
			lp.topMargin=existingPopover.y;
			lp.leftMargin=existingPopover.x;
			// move the popover to the end of the list and show it again
			mTmbWindow.getCurrentWebPage().getPopoverList().remove(existingPopover);
			mTmbWindow.getCurrentWebPage().getPopoverList().add(existingPopover);
			mTmbWindow.getCurrentPageLayout().addView(popoverWebView,lp);
			
		}else{
			// Uses mContext, so setContext must have been called first.
			PullToRefreshWebView pullToRefreshWebView=new PullToRefreshWebView(mContext,Constants.ENABLE_HEADER_FOOTER_BOUNCE);
			WebView webView=pullToRefreshWebView.getRefreshableView();
			String url;
			// Only a URL that StringUtil.isHttpUrl accepts is used as it is; anything else is
			// resolved through the window's generateUrlPath.
			if(StringUtil.isHttpUrl(popover.url)){
				url=popover.url;
			}else{
				url=mTmbWindow.generateUrlPath(popover.url);
			}
			// Element 0 is loaded, and element 1 is stored on the window, replacing any earlier
			// value.
			String[] reg_url=StringUtil.handleParamString(url);
			url=reg_url[0];
			mTmbWindow.mURLparamString=reg_url[1]; //protocol param must put together 
			LogUtil.d(TAG, "Current Window:"+mTmbWindow.getCurrentWebPage().getInWndName()+" open popover url "+url+"]");
			LogUtil.d(TAG, "popover width="+popover.width+"\t popover height="+popover.height+"\t popover x="+popover.x+"\t popover y="+popover.y);
			WebViewUtil.addJavascriptInterface(webView, mContext, mTmbWindow);
			WebViewUtil.propertySetting(webView, new DefaultWebViewClient(mContext));
			webView.loadUrl(url);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(popover.width,popover.height);
			lp.topMargin=popover.y;
		    lp.leftMargin=popover.x;
		    popover.popWebView=webView;
		    popover.pullToRefreshWebView=pullToRefreshWebView;
			// Appended last, so the list order follows the order in which views were added to the
			// layout.
			mTmbWindow.getCurrentWebPage().getPopoverList().add(popover);
			mTmbWindow.getCurrentPageLayout().addView(pullToRefreshWebView, lp);
		}
	}
	
	/**
	 * Copies the new frame into the stored popover and re-adds its view with the new layout
	 * params; an unknown name does nothing.
	 */
	private void updatePopoverPosition(Message msg){
		PopoverVO popover=(PopoverVO) msg.getData().getSerializable("popoverData");
		PopoverVO currentPopover=TmbWindow.getPopoverByWebPage(popover.inPopName, mTmbWindow.getCurrentWebPage());
		if(currentPopover!=null){
			PullToRefreshWebView pullToRefreshWebView=currentPopover.pullToRefreshWebView;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(popover.width,popover.height);
			lp.topMargin=popover.y;
		    lp.leftMargin=popover.x;
		    currentPopover.x=popover.x;
		    currentPopover.y=popover.y;
		    currentPopover.width=popover.width;
		    currentPopover.height=popover.height;
		    // listIndex must be a valid index in the popover list, or List.set throws.
		    mTmbWindow.getCurrentWebPage().getPopoverList().set(currentPopover.listIndex, currentPopover);
		    // Removing and re-adding the view puts it on top in the layout, while its place in the
		    // list stays the same.
		    mTmbWindow.getCurrentPageLayout().removeView(pullToRefreshWebView);
		    mTmbWindow.getCurrentPageLayout().addView(pullToRefreshWebView, lp);
		}
	}
	
	/**
	 * An unknown or null name returns without any change.
	 */
	public void closePopover(Message msg){
		String popoverName=(String) msg.obj;
		PopoverVO popover=TmbWindow.getPopoverByWebPage(popoverName, mTmbWindow.getCurrentWebPage());
		if(popover==null){
			return;
		}
		mTmbWindow.getCurrentPageLayout().removeView(popover.pullToRefreshWebView);
		mTmbWindow.getCurrentWebPage().getPopoverList().remove(popover);
	}
	
	public void executePopoverJS(Message msg){
	  if (msg == null) throw new IllegalArgumentException("Popover Script Message Can not be null");
	  PopoverScriptVO scriptBody=(PopoverScriptVO) msg.getData().getSerializable("popoverScript");
	  String windowName=scriptBody.windowName;
	  String popoverName=scriptBody.popName;
	  String script=scriptBody.script;
	  // When no popover view is found for the window and popover name, the script is dropped.
	  WebView webView=mTmbWindow.getPopover(windowName, popoverName);
	  if(webView!=null){
		  webView.loadUrl(script);
	  }
	}
	 
	@Override
	public void handleMessage(Message msg) {
		// TYPE_TOAST and TYPE_ALERT have no case here and fall to default, so they are ignored.
		switch (msg.what) {
			case TYPE_OPENPOPOVER:
				handleOpenPopover(msg);
				break;
			case TYPE_EVALUATESCRIPT:
				executeWindowJS(msg);
				break;
			case TYPE_CLOSEPOPOVER:
				closePopover(msg);
				break;
			case TYPE_POPOVERSCRIPT:
				executePopoverJS(msg);
				break;
			case TYPE_SETPOPOVERFRAME:
				updatePopoverPosition(msg);
				break;
			default:
				break;		
		}
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
}
