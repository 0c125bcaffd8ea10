/*
 * Keeps a stack of full-screen WebView pages inside one shared RelativeLayout and lets page
 * scripts drive navigation, dialogs, pull-to-refresh wrappers, header/footer views and popovers.
 * Window names sit in webViewStack in open order, and webViewMap maps each name to its WebPageVO;
 * the top name is the current page that most methods act on. open builds a new WebView page, swaps
 * its layout into mGlobalLayout and pushes it, while goBack, goBackTo and keyBack route through
 * reLoad, which pops names and reattaches the page below. Dialogs, toasts, popover work and script
 * evaluation are posted as Messages to MessageHandler or to a fresh WindowMsgHandler instead of
 * being done inline. mGlobalLayout must be assigned before open or reLoad runs, and beginAnimition
 * must run before the other animation setters.
 */
package com.dalretra.mdm.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalretra.mdm.callback.WebViewHolder;
import com.dalretra.mdm.model.PopoverScriptVO;
import com.dalretra.mdm.model.PopoverVO;
import com.dalretra.mdm.model.WebPageVO;
import com.dalretra.mdm.model.WindowScriptVO;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DefaultWebViewClient;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.JSConfigJson;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.PullToRefreshWebView;

import java.io.File;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建窗口
 */
@SuppressLint("SetJavaScriptEnabled")
public class TmbWindow implements WebViewHolder {
    private static final String TAG = TmbWindow.class.getSimpleName();

    // 页面主窗口名称
    public String currentWindowName = "root";                // 当前窗口的名字

    /**
     * Query part of the last URL opened, taken from StringUtil.handleParamString(url)[1] in open;
     * getUrlQuery returns the text after its first '?'.
     */
    public String mURLparamString = null;                    // 页面跳转所带的参数
    /**
     * Time in milliseconds of the last open that actually pushed a window; open rejects calls that
     * come within 1000 ms of it.
     */
    private long lastOpenTime = 0;
    // 缓存的历史记录
    public Map<String, WebPageVO> webViewMap = new HashMap<String, WebPageVO>();
    // 主窗口名称堆栈
    public Stack<String> webViewStack = new Stack<String>();
    /**
     * When true, the next non-http page to finish loading schedules startFromWhere() one second
     * later and resets the flag; clearMDM also resets it.
     */
    public boolean isNotification = false;
    // 页眉 webView
    private WebView headerWebView;
    // 页脚 webView
    private WebView footerWebView;
    // 上一个页面的 RelativeLayout
    private RelativeLayout oldPageLayout;
    // 动画集合
    private AnimationSet animationSet;
    // 当前 webView
    private WebView currentWebView;
    // 全局的布局，便于控制页面切换
    public RelativeLayout mGlobalLayout = null;

    /**
     * Created only by the one-argument constructor; methods that post to it (alert, toast, goBack,
     * open, exitApp and others) need an instance built that way.
     */
    private MessageHandler mMessageHandler;
    private Context context;

    /**
     * Binds the handler to this window, so messages it handles can reach the current page through
     * GetWebView.
     */
    public TmbWindow(Context context) {
        this.context = context;
        mMessageHandler = new MessageHandler(context, this);
    }

    /**
     * Does not create mMessageHandler, so an instance made here suits only callers that never post
     * messages.
     */
    public TmbWindow(Context context, WebView webView) {
        this.context = context;
        this.currentWebView = webView;
    }

    public MessageHandler getmMessageHandler() {
        return mMessageHandler;
    }

    public Context getContext() {
        return context;
    }

    /***
     * 清除所有缓存页面，开始初始化环境
     */
    public void clearMDM() {
        // Returns the bookkeeping to its start state; views already added to mGlobalLayout are
        // left in place.
        currentWindowName = "root";
        webViewMap.clear();
        webViewStack.clear();
        isNotification = false;
    }

    /**
     * 生成正确的html
     *
     * @param inData
     * @param url
     * @return
     */
    private String generateHtmlContent(String inData, String url) {
        // Builds page markup by reading a template file and appending inData plus the closing body
        // and html tags, so the file supplies the opening markup and inData lands just before the
        // end.
        String html = "";
        String localfolder = "file://" + Constants.WWW_DIRECTORY;
        String body = inData + "</body></html>";
        if (url.startsWith(localfolder)) {
            String localPath = url.substring(localfolder.length());
            String fileContent;
            if (Constants.WWW_DIRECTORY.equals("/android_asset/")) {
                fileContent = FileUtils.getFromAssets(localPath, context);
            } else {
                fileContent = FileUtils.getFromSDcard(Constants.WWW_DIRECTORY + localPath);
            }
            html = fileContent + body;
        } else {
            // Any other URL keeps only its file name after the last '/', which is joined to
            // ASSESTS_BASE_URL; as many leading characters as localfolder has are then cut off
            // before reading from assets.
            String assetPath = Constants.ASSESTS_BASE_URL
                    + url.substring(url.lastIndexOf("/") + 1);
            String fileContent = FileUtils
                    .getFromAssets(assetPath.substring(localfolder.length()), context);
            html = fileContent + body;
        }
        return html;
    }

    /**
     * 根据url 获得绝对路径
     *
     * @param url
     * @return
     */
    public String generateUrlPath(String url) {

        // Empty or null input throws IllegalArgumentException, so callers must pass a real path.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url参数不合法:" + url);
        }
        if (url.startsWith(SDCardUtil.getSDCardDir())) {
            url = "file://" + url;
        } else {
            // Other paths resolve against the current page's URL; with no current page the input
            // comes back unchanged.
            WebPageVO webPage = getCurrentWebPage();
            if (webPage != null) {
                String baseUrl = webPage.getUrl();
                if (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                } else {
                    int lastdot = baseUrl.lastIndexOf(".");
                    int lastseparator = baseUrl.lastIndexOf(File.separator);
                    if (lastdot > lastseparator) {
                        baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf(File.separator));
                    }
                }
                if (url.startsWith(File.separator)) {
                    url = baseUrl + url;
                } else {
                    url = baseUrl + File.separator + url;
                }
            }
        }
        return url;
    }

    /**
     * 根据动画ID获取动画名称
     */
    public static String getAniByID(int inId) {
        // Maps an animation ID to a resource name; any ID not listed falls back to right-to-left
        // move-in.
        String animName;
        switch (inId) {
            case Constants.ANI_LEFT_TO_RIGHT_MOVEIN:
                animName = "translate_left_to_right_movein";
                break;
            case Constants.ANI_RIGHT_TO_LEFT_MOVEIN:
                animName = "translate_right_to_left_movein";
                break;
            case Constants.ANI_TOP_TO_BOTTOM_MOVEIN:
                animName = "translate_top_to_bottom_movein";
                break;
            case Constants.ANI_BOTTOM_TO_TOP_MOVEIN:
                animName = "translate_bottom_to_top_movein";
                break;
            default:
                animName = "translate_right_to_left_movein";
                break;
        }
        return animName;
    }

    /**
     * 获取当前页面的布局
     */
    public RelativeLayout getCurrentPageLayout() {
        // Null when no page is on the stack.
        WebPageVO curWebPageVO = getCurrentWebPage();
        return curWebPageVO != null ? curWebPageVO.getRelativeLayout() : null;
    }

    /**
     * 获取当前页面的所有信息
     *
     * @return
     */
    public WebPageVO getCurrentWebPage() {
        // Looks up the top stack name in webViewMap; returns null when the stack is empty or the
        // top name has no map entry.
        try {
            if (webViewStack.size() > 0) {
                String wndName = webViewStack.peek();
                if (wndName != null) {
                    return webViewMap.get(wndName);
                }
            }
        } catch (EmptyStackException e) {
            LogUtil.e(TAG, "TmbWindow.webViewStack is null");
        }
        return null;
    }

    /**
     * 获取当前页面的webView
     *
     * @return ==当前显示窗口webView
     */
    public WebView getCurrentWebView() {
        WebPageVO curWebPageVO = getCurrentWebPage();
        return curWebPageVO != null ? curWebPageVO.getWebView() : null;
    }

    /**
     * @return ==当前显示窗口webView
     * @see com.dalretra.mdm.callback.WebViewHolder#GetWebView()
     */
    @Override
    public WebView GetWebView() {
        // Satisfies WebViewHolder with whatever page is on top at the moment of the call, so
        // script callbacks always land on the visible page.
        return this.getCurrentWebView();
    }

    /**
     * 获取popover的webView
     *
     * @param wndName    窗口名称
     * @param popovername popovername
     * @return
     */
    public WebView getPopover(String wndName, String popovername) {
        // An empty wndName means the current page; a named window missing from webViewMap yields a
        // null page, and getPopoverByWebPage then throws IllegalArgumentException.
        WebPageVO popoverWebPage;
        if (TextUtils.isEmpty(wndName)) {
            popoverWebPage = getCurrentWebPage();
        } else {
            popoverWebPage = webViewMap.get(wndName);
        }
        PopoverVO popover = getPopoverByWebPage(popovername, popoverWebPage);
        return popover != null ? popover.popWebView : null;
    }

    /**
     * 根据popover名称和webPageVO信息，获取到popoverVO
     *
     * @param popovername popover name
     * @param popoverWebPage webpage
     * @return PopoverVO
     */
    public static PopoverVO getPopoverByWebPage(String popovername, WebPageVO popoverWebPage) {
        // Throws IllegalArgumentException for an empty name or a null page rather than returning
        // null.
        if (TextUtils.isEmpty(popovername) || popoverWebPage == null) {
            throw new IllegalArgumentException("popover name is null or webpage is null");
        }
        List<PopoverVO> popoverList = popoverWebPage.getPopoverList();
        if (popoverList != null) {
            // Linear search where the first matching name wins on duplicates; the match's list
            // position is written into vo.listIndex as a side effect. Returns null when the page
            // has no list or no match.
            for (int i = 0; i < popoverList.size(); i++) {
                PopoverVO vo = popoverList.get(i);
                if (popovername.equals(vo.inPopName)) {
                    vo.listIndex = i;
                    return vo;
                }
            }
        }
        return null;
    }

    /**
     * 根据name获取WebPageVO
     *
     * @param wndName
     * @return WebPageVO
     */
    public WebPageVO getWebPageByName(String wndName) {
        return webViewMap.get(wndName);
    }

    /**
     * 处理网页栈
     */
    private void handleExistence() {
        // 如果当前window存在于堆栈中，则弹出上级所有window
        for (int i = webViewStack.size() - 1; i >= 0; i--) {
            // Walks from the top down, removing each window above the first entry (from the top)
            // named currentWindowName from both map and stack, then removes that entry itself.
            // Example: stack [root, a, b, c] with current "a" drops c and b, breaks at a, then
            // drops a, leaving [root] so open can push a fresh "a". Callers check isWebViewExists
            // first; without a match the loop empties the stack and peek throws
            // EmptyStackException.
            if (currentWindowName.equals(webViewStack.get(i))) {
                break;
            } else {
                // 移除该窗口缓存
                webViewMap.remove(webViewStack.get(i));
                webViewStack.pop();
            }
        }
        webViewMap.remove(webViewStack.peek());
        webViewStack.pop();
    }

    /**
     * 检查页面在网页栈中是否存在
     *
     * @param wndName
     * @return ture:存在
     */
    public boolean isWebViewExists(String wndName) {
        // True for a name at any depth, not only the top.
        return webViewStack.indexOf(wndName) != -1;
    }

    /**
     * Display action sheet popup
     *
     * @param url         点击后打开的地址
     * @param inCancel
     * @param inButtonLabels
     */
    public void actionSheet(String url, String inCancel, String[] inButtonLabels) {
        // Each item click hands the URL to ActionSheetClickListener, which reports the item index
        // to the page and opens the URL; the cancel button only dismisses.
        new AlertDialog.Builder(context)
                .setItems(inButtonLabels, new ActionSheetClickListener(url))
                .setNegativeButton(inCancel, new CancelClickListener()).create().show();
    }

    /**
     * Display alert dialog
     *
     * @param inTitle
     * @param inMessage
     * @param inButtonLable
     */
    public void alert(String inTitle, String inMessage, String inButtonLable) {
        // Title, message and button label travel in a Bundle under fixed keys, and MessageHandler
        // shows the dialog when it processes ALERT_DIALOG_MEESAGE.
        Message msg = mMessageHandler.obtainMessage();
        msg.what = Constants.ALERT_DIALOG_MEESAGE;
        Bundle bundle = new Bundle();
        bundle.putString("alert_title", inTitle);
        bundle.putString("alert_message", inMessage);
        bundle.putString("alert_button", inButtonLable);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * 开始移动效果
     */
    public void beginAnimition() {
        // Replaces any earlier set with a new one that shares one interpolator, lasts 250 ms and
        // does not repeat; makeScale and the setAnimition methods dereference animationSet, so
        // this must run first.
        animationSet = new AnimationSet(true);

        animationSet.setDuration(250);
        animationSet.setRepeatCount(0);
    }

    /**
     * 窗口置前
     */
    public void bringToFront(WebView inWebView) {
        // Only a PullToRefreshWebView wrapper is raised; a WebView with any other parent is left
        // as it is.
        ViewParent parent = inWebView.getParent();
        if (parent instanceof PullToRefreshWebView) {
            ((PullToRefreshWebView) parent).bringToFront();
        }
    }

    /**
     * 关闭主窗口
     */
    public void close() {
        // Same as goBack, so closing the root window posts CLOSE_MDM_MESSAGE.
        goBack();
    }

    /**
     * 关闭弹出框
     *
     * @param inPopName inPopName
     */
    public void closePopover(String inPopName) {
        // Each call creates a new WindowMsgHandler bound to this window; the popover name rides in
        // msg.obj and the close happens when the message is handled.
        WindowMsgHandler msgHandler = new WindowMsgHandler(this);
        Message msg = msgHandler.obtainMessage();
        msg.what = WindowMsgHandler.TYPE_CLOSEPOPOVER;
        msg.obj = inPopName;
        msgHandler.sendMessage(msg);
    }

    /**
     * 关闭Toast
     */
    public void closeToast() {
        mMessageHandler.sendCloseDialogMsg();
    }

    /**
     * 提交移动效果
     */
    public void commitAnimition(WebView inWebView) {
        // Does nothing unless beginAnimition has built a set and the WebView sits in a
        // PullToRefreshWebView; the animation runs on that wrapper.
        ViewParent parent = inWebView.getParent();
        if (parent instanceof PullToRefreshWebView) {
            if(null != animationSet) {  //animationSet 可能尚未初始化
                ((PullToRefreshWebView) parent).startAnimation(animationSet);
            }
        }
    }

    /**
     * Display confirm
     *
     * @param inTitle
     * @param inMessage
     * @param inButtonLables
     */

    public void confirm(String inTitle, String inMessage, String[] inButtonLables) {
        // A null label array shows nothing; a non-null one needs at least one label.
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
        adBuilder.setTitle(inTitle).setMessage(inMessage);
        if (null != inButtonLables) {
            // The first label is the positive button, reported to the page as cbConfirm(0, 0, 0).
            adBuilder.setPositiveButton(inButtonLables[0], new ConfirmPositiveListener());
            // With exactly one label only the positive button is shown; otherwise the second label
            // becomes the negative button and any later labels are not used.
            if (1 == inButtonLables.length) {
                adBuilder.show();
            } else {
                adBuilder.setNegativeButton(inButtonLables[1], new ConfirmNegativeListener())
                        .create().show();
            }
        }
    }

    /**
     * 对弹出框执行JavaScript语句
     *
     * @param inWndName inWndName
     * @param inPopName inPopName
     * @param inScript  inScript
     */
    public void evaluatePopoverScript(String inWndName, String inPopName, String inScript) {
        // The script is prefixed with "javascript:" so the handler can load it as a URL into the
        // popover named by window and popover name.
        WindowMsgHandler msgHandler = new WindowMsgHandler(this);
        Message msg = msgHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("popoverScript",
                new PopoverScriptVO(inWndName, inPopName, "javascript:" + inScript));
        msg.what = WindowMsgHandler.TYPE_POPOVERSCRIPT;
        msg.setData(bundle);
        msgHandler.sendMessage(msg);
    }

    /**
     * 对主窗口执行JavaScript语句
     *
     * @param inWindowName inWindowName
     * @param inType       inType
     * @param inScript     inScript
     */
    public void evaluateScript(String inWindowName, String inType, String inScript) {
        // Same pattern as evaluatePopoverScript, but the target is a main window chosen by name
        // and type.
        WindowMsgHandler msgHandler = new WindowMsgHandler(this);
        Message msg = msgHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("windowScript",
                new WindowScriptVO(inWindowName, inType, "javascript:" + inScript));
        msg.what = WindowMsgHandler.TYPE_EVALUATESCRIPT;
        msg.setData(bundle);
        msgHandler.sendMessage(msg);
    }

    /**
     * 退出程序
     */
    public void exitApp() {
        // Posts the close message; the actual shutdown is done by MessageHandler.
        mMessageHandler.sendEmptyMessage(Constants.CLOSE_MDM_MESSAGE);
    }

    /**
     * 退出程序
     */
    public void exitAppWithDialog() {
        // Behaves exactly as exitApp.
        exitApp();
    }

    /**
     * whether to notify Loading Finished
     */
    public void finishLoadIndexData() {
        // Shows the page only when the index_finish_loading_notify setting in the JS config file
        // is on.
        LogUtil.d(TAG, "enter-----finishloading");
        if (JSConfigJson.IS_WEB_INDEX_LOAD_FINISH_NOTIFY(context,
                Constants.JS_FILE_NAME, "index_finish_loading_notify")) {
            // Uses currentWindowName rather than the stack top; reLoad does not update
            // currentWindowName, so after going back the two can differ.
            WebPageVO webPage = webViewMap.get(currentWindowName);
            if (webPage != null) {
                webPage.getWebView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据请求包含的url获取相应请求
     *
     * @return String 返回http get请求包含的query
     */
    public String getUrlQuery() {
        // Returns the text after the first '?' of mURLparamString: "?id=5" gives "id=5", while
        // "id=5" gives "". It is also "" when the string is empty or null or the SDK level is
        // below BUILD_SDK_INT.
        return !TextUtils.isEmpty(mURLparamString) && Build.VERSION.SDK_INT >= Constants.BUILD_SDK_INT
                ? mURLparamString.indexOf("?") != -1
                ? mURLparamString.substring(mURLparamString.indexOf("?") + 1)
                : ""
                : "";
    }

    /**
     * 返回到上一级窗口(网页)
     */
    public void goBack() {
        LogUtil.d(TAG, "Current Window stack: " + webViewStack);
        // With zero or one window the app is closed. Otherwise reLoad gets the top name, whose
        // index makes popCount 0, raised to 1: [root, a, b] becomes [root, a]. Map entries of
        // popped names stay until the name is opened again.
        if (webViewStack.size() <= 1) {
            mMessageHandler.sendEmptyMessage(Constants.CLOSE_MDM_MESSAGE);
        } else {
            reLoad(webViewStack.lastElement());
        }
    }

    /**
     * 返回到指定窗口(网页)
     */
    public void goBackTo(String inWindowName) {
        LogUtil.d(TAG, "Before Back:" + webViewStack);
        // An empty name exits the app; any other name pops back to that window through reLoad.
        if (TextUtils.isEmpty(inWindowName)) {
            exitAppWithDialog();
        } else {
            LogUtil.d(TAG, "windowName:" + inWindowName);
            // For [root, a, b, c], reLoad("a") pops 4 - 1 - 1 = 2 names and leaves [root, a]; a
            // name not in the stack changes nothing.
            reLoad(inWindowName);
        }
    }

    /**
     * 向前进入一个窗口
     */
    public void goForward() {
        if (webViewStack.size() >= 1) {
        }
    }

    /**
     * 隐藏回拉框
     *
     * @param inType inType
     */
    public void hiddenBounceView(String inType, WebView inWebView) {
        // "1" turns off pull-up loading and "0" turns off pull-down refresh; other values change
        // nothing.
        ViewParent parent = inWebView.getParent();
        if (parent instanceof PullToRefreshWebView) {
            PullToRefreshWebView pullView = (PullToRefreshWebView) parent;
            // 上拉加载更多
            if ("1".equals(inType)) {
                pullView.isAllowForPullUp = false;
            }
            // 下拉刷新
            if ("0".equals(inType)) {
                pullView.isAllowForPullDown = false;
            }
        }
    }

    /**
     * 倒退
     *
     * @param wndName
     * @param popover
     */
    public void historyBack(String wndName, String popover) {
        // Moves within the popover WebView's own history; does nothing when the popover is not
        // found or has no earlier entry, and throws if the popover name is empty.
        WebView popoverWebView = getPopover(wndName, popover);
        if (null != popoverWebView) {
            if (popoverWebView.canGoBack()) {
                popoverWebView.goBack();
            }
        }
    }

    /**
     * 前进
     *
     * @param wndName wndName
     * @param popoverName popoverName
     */
    public void historyForward(String wndName, String popoverName) {
        // Mirror of historyBack using the popover's forward history.
        WebView popoverWebView = getPopover(wndName, popoverName);
        if (null != popoverWebView) {
            if (popoverWebView.canGoForward()) {
                popoverWebView.goForward();
            }
        }

    }

    /**
     * 处理返回键
     *
     * @param inExitFlag 退出标志
     */
    public void keyBack(String inExitFlag) {
        // With more than one window the back key pops one. On the last window an empty flag goes
        // through exitAppWithDialog and a non-empty one posts CLOSE_MDM_MESSAGE directly; both end
        // in the same close message.
        if (webViewStack.size() > 1) {
            goBack();
        } else {
            if (TextUtils.isEmpty(inExitFlag)) {
                exitAppWithDialog();
            } else {
                mMessageHandler.sendEmptyMessage(Constants.CLOSE_MDM_MESSAGE);
            }
        }
    }

    /**
     * 移动渐变
     *
     * @param inAlpha
     */
    public void makeAlpha(float inAlpha) {
    }

    /**
     * 移动旋转
     *
     * @param inFromDegrees
     * @param inToDegrees
     * @param inPivotX
     * @param inPivotY
     */
    public void makeRotate(int inFromDegrees, int inToDegrees, int inPivotX, int inPivotY) {
    }

    /**
     * 移动变换
     *
     * @param inScaleX
     * @param inScaleY
     * @param inScaleZ
     */
    public void makeScale(float inScaleX, float inScaleY, float inScaleZ) {
        // Scales from full size to the given X and Y factors, pivoting at the view's top-left
        // corner; throws if beginAnimition has not created the set.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, inScaleX, 1.0f, inScaleY);
        animationSet.addAnimation(scaleAnimation);
    }

    /**
     * 移动位移
     *
     * @param inX
     * @param inY
     * @param inZ
     */
    public void makeTranslation(int inX, int inY, int inZ) {
    }

    /**
     * 通知拉动
     *
     * @param inDirection inDirection
     * @param inValue     inValue
     */
    public void notifyBounceEvent(String inDirection, String inValue, WebView inWebView) {
        // Direction "0" with value "1" turns on pull-down notifications and "1" with "1" turns on
        // pull-up; any other pair leaves the flags as they are and never turns them off.
        ViewParent parent = inWebView.getParent();
        if (parent instanceof PullToRefreshWebView) {
            PullToRefreshWebView pullView = (PullToRefreshWebView) parent;
            // 下拉监听
            if ("0".equals(inDirection) && "1".equals(inValue)) {
                pullView.isAllowNotifyDown = true;
                pullView.isAllowNotify = true;
            } else if ("1".equals(inDirection) && "1".equals(inValue)) {
                // 上拉监听
                pullView.isAllowNotifyUp = true;
                pullView.isAllowNotify = true;
            }
        }
    }

    /**
     * 打开新的窗口
     *
     * @param inWndName  窗口名称
     * @param inDataType 加载类型
     * @param inData     加载url
     * @param inAniID    特效收数字标示
     * @param inWidth    窗口宽度
     * @param inHeight   窗口高度
     * @param inFlag     按键屏蔽
     * @param animDuration     动画时长
     */
    public void open(String inWndName, int inDataType, String inData, String inAniID, int inWidth,
                     int inHeight, int inFlag, int animDuration) {
        // Delegates with inNeedReload set to false.
        open(inWndName, inDataType, inData, inAniID, inWidth, inHeight, inFlag, animDuration, false);
    }

    /**
     * 打开新的窗口
     *
     * @param inWndName  窗口名称
     * @param inDataType 加载类型
     * @param inData     加载url
     * @param inAniID    特效收数字标示
     * @param inWidth    窗口宽度
     * @param inHeight   窗口高度
     * @param inFlag     按键屏蔽
     * @param animDuration 动画时长
     * @param inNeedReload
     */
    @SuppressLint("ShowToast")
    public void open(String inWndName, int inDataType, String inData, String inAniID, int inWidth,
                     int inHeight, int inFlag, int animDuration, boolean inNeedReload) {
        // Throttle: a call within 1000 ms of the last successful open only shows a toast.
        long curTime = System.currentTimeMillis();
        //限制2次点击事件间隔不能少于1000ms
        if ((curTime - lastOpenTime) > 1000) {
            // Empty inData does nothing and leaves lastOpenTime unchanged, as does reopening the
            // window already on top.
            if (!TextUtils.isEmpty(inData)) {
                // 如果打开的窗口已经位于栈顶，则直接xu返回
                if (!webViewStack.isEmpty() && inWndName.equals(webViewStack.peek())) {
                    LogUtil.d(TAG, "打开的窗口已经位于栈顶，则直接xu返回");
                } else {
                    // Closes any toast or dialog still showing before the page changes.
                    mMessageHandler.sendCloseDialogMsg();
                    // 新窗口名
                    currentWindowName = inWndName;
                    // 有动画打开新的窗口
                    int intAniID = 0;
                    // A null or empty ID means 0; a non-numeric ID throws NumberFormatException.
                    if (null != inAniID && !inAniID.equalsIgnoreCase("")) {
                        intAniID = Integer.parseInt(inAniID);
                    }

                    WebPageVO webPage = new WebPageVO(inWndName, inDataType, inData, intAniID,
                            inWidth, inHeight, animDuration);
                    // Key reporting turned on by the previous page through setReportKey is cleared
                    // for the new one.
                    Constants.KEY_FLAG = Constants.KEY_FLAG_NONE;

                    String url;
                    // 获取url
                    if (StringUtil.isHttpUrl(inData)) {
                        // HTTP URLs are used as they are; anything else is resolved against the
                        // current page by generateUrlPath.
                        url = inData;
                    } else {
                        url = generateUrlPath(inData);
                    }
                    webPage.setUrl(url);

                    // 获取参数/queryString
                    String[] parms = StringUtil.handleParamString(url);
                    String urlWithoutParam = parms[0];    // 去参数URL
                    mURLparamString = parms[1];    // param string
                    LogUtil.d(TAG, "Window Name: [" + inWndName + "] Window Absolute URL：[" + urlWithoutParam
                            + "]");
                // 获取当前Layout,如果已经位于栈中，则弹出前面的所有元素

                oldPageLayout = getCurrentPageLayout();

                // The outgoing page's scripts are switched off while it is hidden; reLoad switches
                // them back on when that page returns.
                if (oldPageLayout != null) {
					/*关闭子窗口的js*/
                    getCurrentWebView().getSettings()
                            .setJavaScriptEnabled(false);

                    // currentWindowName now holds inWndName, so a window already deeper in the
                    // stack is cut out together with everything above it and then reopened fresh.
                    if (isWebViewExists(currentWindowName)) {
                        handleExistence();
                    }
                }

                // Each open builds a new WebView, so the page always starts clean.
                WebView webView = new WebView(context);

                WebViewClient webViewClient;
                // 非http url时，加载完成后按需执行通知脚本
                if (!StringUtil.isHttpUrl(inData)) {
                    // Non-http pages get a client that, when isNotification is set, runs
                    // startFromWhere() one second after load on whichever page is then on top,
                    // clearing the flag at once so it fires only once.
                    webViewClient = new DefaultWebViewClient(context) {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            LogUtil.d(TAG, "url:" + url + "\t主窗口加载完成");
                            if (isNotification) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        WebViewUtil.executeJS(
                                                "javascript:startFromWhere()",
                                                getCurrentWebView());
                                    }
                                }, 1000);
                                isNotification = false;
                            }
                        }

                    };
                } else {
                    webViewClient = new DefaultWebViewClient(context);
                }
                // Applies the shared WebView settings and the chosen client.
                WebViewUtil.propertySetting(webView, webViewClient);
                // Binds the page's JavaScript bridge to this window, so page calls reach these
                // methods.
                WebViewUtil.addJavascriptInterface(webView, context,
                        this);
                // Loading starts before the view is attached to any layout.
                webView.loadUrl(url);

                // 清空窗口父类容器，预防出现游离的webview
                if (webView != null && webView.getParent() != null) {
                    ((RelativeLayout) webView.getParent()).removeView(webView);
                }
                // Each page gets its own RelativeLayout, stored in the WebPageVO so reLoad can
                // reattach it later.
                RelativeLayout pageLayout = new RelativeLayout(context);
                pageLayout.addView(webView, Constants.RELATIVE_FULL_SCREEN_PARAMS);
                webPage.setWebView(webView);
                webPage.setRelativeLayout(pageLayout);

                // 首先把原来的Layout移除,防止多Layout叠加
                if (null != oldPageLayout) {
                    // The old layout is detached but its page stays in webViewMap, ready for
                    // reLoad.
                    mGlobalLayout.removeView(oldPageLayout);
                }
                // 把新的Layout加入全局Layout
                mGlobalLayout.addView(pageLayout, Constants.LINEAR_FULL_SCREEN_PARAMS);

                // Marks the page container with a fixed content description.
                pageLayout.setContentDescription("WEbView");
                // 把新窗口加入新的map和stack
                webViewMap.put(currentWindowName, webPage);
                // The new name becomes the stack top, so getCurrentWebPage and GetWebView now
                // return this page.
                webViewStack.push(currentWindowName);
                    LogUtil.d(TAG, "Current Window Stack:" + webViewStack);
                    // Updated only after a successful push, so rejected or ignored calls do not
                    // restart the 1000 ms window.
                    lastOpenTime = curTime;
                }
            }
        }
        else{
           // Rejected opens show a short notice and change no state.
           Toast.makeText(context, "too short between two open", 3000).show();
        }
    }

    /**
     * 打开新的窗口
     *
     * @param inWndName   窗口名称
     * @param inDataType  加载类型
     * @param inData      加载url
     * @param inAniID     特效收数字标示
     * @param inWidth     窗口宽度
     * @param inHeight    窗口高度
     * @param inFlag      按键屏蔽
     * @param animDuration 动画时长
     */
    public void open(String inWndName, int inDataType, String inData, String inAniID,
                     String inWidth, String inHeight, String inFlag, int animDuration) {
        // The string width, height and flag are dropped and zeros are passed instead.
        open(inWndName, inDataType, inData, inAniID, 0, 0, 0, animDuration);
    }

    /**
     * 打开弹出框
     *
     * @param inPopName   弹窗名称
     * @param inDataType  加载类型
     * @param url         加载url
     * @param data        数据
     * @param x           左上角坐标x
     * @param y           左上角坐标y
     * @param width       窗口宽度
     * @param height      窗口高度
     * @param fontSize    字体大小
     * @param inDelayLoad 标志
     */
    public void openPopover(String inPopName, String inDataType, String url, String data, int x,
                            int y, int width, int height, int fontSize,
                            String inDelayLoad) {
		// All popover parameters go into one PopoverVO under "popoverData"; the handler receives
		// the context before the message is sent, and the popover is built when the message is
		// handled.
		WindowMsgHandler msgHandler = new WindowMsgHandler(this);
		Message message = msgHandler.obtainMessage();
		msgHandler.setContext(context);
		message.what = WindowMsgHandler.TYPE_OPENPOPOVER;
		Bundle bundle = new Bundle();
		PopoverVO popoverVO = new PopoverVO(inPopName, inDataType, url, data, x,
				y, width, height, fontSize, inDelayLoad);
		bundle.putSerializable("popoverData", popoverVO);
		message.setData(bundle);
		msgHandler.sendMessage(message);
    }

    /**
     * 添加一个子窗口
     *
     * @param inType     子窗口类型 1:顶部；2：底部
     * @param inDataType 打开模式
     * @param inUrl      打开url
     * @param inData     html内容
     * @param inWidth    宽度
     * @param inHeight   高度
     */
    public void openSlibing(String inType, String inDataType, String inUrl, String inData,
                            int inWidth, int inHeight) {
        // Needs a current page; without one nothing is created.
        WebPageVO webPage = getCurrentWebPage();
        if (null == webPage) {
            return;
        }

        // 如果是顶部View
        if ("1".equals(inType)) {
            // Type "1" creates a new header WebView with a fully transparent background, replacing
            // any earlier header reference.
            headerWebView = new WebView(context);
            headerWebView.setBackgroundColor(0x00000000);
        }

        // 如果是底部View
        if ("2".equals(inType)) {
            // Type "2" does the same for the footer; any other type reuses whatever footerWebView
            // already holds, which may be null.
            footerWebView = new WebView(context);
            footerWebView.setBackgroundColor(0x00000000);
        }

        // 根据不同的方式加载页面
        WebView webViewForType;
        if ("1".equals(inType)) {
            webViewForType = headerWebView;
        } else {
            webViewForType = footerWebView;
        }
        // When the sibling finishes loading, Onload(type) is called on the main page's WebView,
        // not on the sibling itself.
        WebViewUtil.propertySetting(webViewForType, new DefaultWebViewClient(
                context) {
            // 当加载结束时
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                WebViewUtil.executeJS(
                        "javascript:window." + Constants.OBJECT_PREFIX
                                + "Onload(" + inType + ")",
                        getCurrentWebView());
            }
        });
        WebView webViewToAdd;
        if ("1".equals(inType)) {
            webViewToAdd = headerWebView;
        } else {
            webViewToAdd = footerWebView;
        }
        WebViewUtil.addJavascriptInterface(webViewToAdd, context, this);
        // Full width with the caller's height, pinned to the top for "1" and to the bottom for any
        // other type.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, inHeight);
        if ("1".equals(inType)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // The URL is resolved relative to the current page, then the template file is merged with
        // inData.
        String fullUrl = generateUrlPath(inUrl);
        String htmlContent = generateHtmlContent(inData, fullUrl);

        // 获取窗口名字
        if (currentWindowName.equals(getCurrentWebPage().getInWndName())) {
            // 只有当前窗口加载子View，其他窗口不加载
            if ("1".equals(inType)) {
                headerWebView.loadDataWithBaseURL(
                        fullUrl.substring(0, fullUrl.lastIndexOf("/") + 1),
                        htmlContent, "text/html", "UTF-8", null);
                getCurrentPageLayout().addView(headerWebView, layoutParams);
                // Stored on the page VO so the header travels with its page through the stack.
                getCurrentWebPage().setHeaderWebView(headerWebView);
            } else {
                footerWebView.loadDataWithBaseURL(
                        fullUrl.substring(0, fullUrl.lastIndexOf("/") + 1),
                        htmlContent, "text/html", "UTF-8", null);
                getCurrentPageLayout().addView(footerWebView, layoutParams);
                getCurrentWebPage().setFooterWebView(footerWebView);
            }
        }
        // Writes the current page back under the top name; it is the same object already in the
        // map.
        webViewMap.put(webViewStack.lastElement(), getCurrentWebPage());

    }

    /**
     * 返回指定窗口层次
     *
     * @param inWndName inWndName
     */
    public void reLoad(String inWndName) {
        // Does nothing when the name is empty, when the stack holds exactly one window, or when
        // the name is not in the stack.
        if (!TextUtils.isEmpty(inWndName) && 1 != webViewStack.size() && webViewStack.contains(inWndName)) {
            LogUtil.d(TAG, "Pop of the stack：" + inWndName);
            // The visible layout is detached first so that only the restored page remains in
            // mGlobalLayout.
            RelativeLayout currentLayout = getCurrentPageLayout();
            mGlobalLayout.removeView(currentLayout);
            try {
                int cnt = webViewStack.size();
                int index = webViewStack.indexOf(inWndName);
                // Pops everything above the first occurrence of the name; when the name is itself
                // on top the count is 0 and is raised to 1, so that window is popped.
                int popCount = cnt - index - 1;
                if (popCount == 0) {
                    popCount = 1;
                }
                for (int i = 0; i < popCount; i++) {
                    webViewStack.pop();
                }
                LogUtil.d(TAG, "After Pop, stack window:" + webViewStack);
            } catch (Exception exception) {
                LogUtil.e(TAG, "reload window name:" + inWndName
                        + "occurs exceptions:" + exception.toString());
                return;
            }
            // The page now on top is the one being restored.
            RelativeLayout curPage = getCurrentPageLayout();
            // Restores JavaScript that open turned off when this page was covered.
            getCurrentWebView().getSettings().setJavaScriptEnabled(true);
            // Clears key reporting left by the page that was popped.
            Constants.KEY_FLAG = Constants.KEY_FLAG_NONE;
            // Tells the restored page it is visible again by calling its onResume().
            WebViewUtil.executeJS("javascript:onResume()",
                    getCurrentWebView());
            // 先从原父容器移除，避免重复添加
            if (curPage != null && curPage.getParent() != null) {
                ((RelativeLayout) curPage.getParent()).removeView(curPage);
            }
            // currentWindowName is left unchanged here, so it can still name the popped window.
            mGlobalLayout.addView(curPage);
        }
    }

    /**
     * 重置回拉框
     *
     * @param inState inState
     */
    public void resetBounceView(String inState, WebView inWebView) {
        // Hands the state string to the wrapper's onComplete; WebViews without that wrapper are
        // left alone.
        ViewParent parent = inWebView.getParent();
        if (parent instanceof PullToRefreshWebView) {
            ((PullToRefreshWebView) parent).onComplete(inState);
        }
    }

    /**
     * 设置移动轨迹是否可逆
     *
     * @param inReverse
     */
    public void setAnimitionAutoReverse(int inReverse) {
        // Acts only when the repeat count is above 0, which beginAnimition sets to 0, so
        // setAnimitionRepeatCount must come first.
        if (animationSet.getRepeatCount() > 0) {
            // Any value other than 1 keeps the end state after the animation; 1 applies the start
            // state before it.
            if (1 != inReverse) {
                animationSet.setFillAfter(true);
            } else {
                animationSet.setFillBefore(true);
            }
        }
    }

    /**
     * 设置移动操作的延迟时间
     *
     * @param inDelay
     */
    public void setAnimitionDelay(long inDelay) {
        // Start offset in milliseconds on the set built by beginAnimition.
        animationSet.setStartOffset(inDelay);
    }

    /**
     * 设置移动动画的执行时间
     *
     * @param inDuration
     */
    public void setAnimitionDuration(long inDuration) {
        // Negative durations are ignored; zero is accepted.
        if (inDuration >= 0) {
            animationSet.setDuration(inDuration);
        }
    }

    /**
     * 设置移动动画的重复次数
     *
     * @param inCount
     */
    public void setAnimitionRepeatCount(int inCount) {
        // Works only after beginAnimition has created the set.
        animationSet.setRepeatCount(inCount);
    }

    /**
     * 是否开启上拉加载
     */
    public void setBounce(String inType, WebView inWebView) {
        // 1：开启
        if ("1".equals(inType)) {
            // Only "1" turns pulling on; any other value leaves it as it is and never turns it
            // off.
            ViewParent parent = inWebView.getParent();
            if (parent instanceof PullToRefreshWebView) {
                PullToRefreshWebView pullView = (PullToRefreshWebView) parent;
                pullView.isAllowForPull = true;
            }
        }
    }

    /**
     * 设置回拉区域样式
     *
     * @param inType   inType
     * @param inParams inParams
     */
    public void setBounceParams(String inType, String inParams, WebView inWebView) {
        // WebViews not wrapped in PullToRefreshWebView are ignored.
        ViewParent parent = inWebView.getParent();
        if (parent instanceof PullToRefreshWebView) {
            PullToRefreshWebView pullView = (PullToRefreshWebView) parent;
            try {
                // textColor, levelText and pullToReloadText are optional and default to "".
                JSONObject json = new JSONObject(inParams);
                String textColor = "";
                String pullToReloadText = "";
                String levelText = "";
                if (json.has("textColor")) {
                    textColor = json.getString("textColor").toString();
                }
                if (json.has("levelText")) {
                    levelText = json.getString("levelText").toString();
                }
                if (json.has("pullToReloadText")) {
                    pullToReloadText = json.getString("pullToReloadText")
                            .toString();
                }
                // releaseToReloadText and loadingText are required: if either is missing getString
                // throws, the catch below logs it and no label is changed, since all assignments
                // follow. Example: {"loadingText":"Loading"} alone changes nothing.
                String releaseToReloadText = json
                        .getString("releaseToReloadText").toString();
                String loadingText = json.getString("loadingText").toString();
                // "0" styles the header and "1" the footer; other types parse the JSON but apply
                // nothing.
                if ("0".equals(inType)) {
                    pullView.headerLayout.levelLabel = levelText;
                    pullView.headerLayout.pullLabel = pullToReloadText;
                    pullView.headerLayout.releaseLabel = releaseToReloadText;
                    pullView.headerLayout.refreshingLabel = loadingText;
                    pullView.setHeaderLabelColor(textColor);
                } else if ("1".equals(inType)) {
                    pullView.footerLayout.levelLabel = levelText;
                    pullView.footerLayout.pullLabel = pullToReloadText;
                    pullView.footerLayout.releaseLabel = releaseToReloadText;
                    pullView.footerLayout.refreshingLabel = loadingText;
                    pullView.setFooterLabelColor(textColor);
                }
            } catch (JSONException jsonException) {
                // Invalid or incomplete JSON is logged and otherwise ignored.
                LogUtil.e(TAG, "setBounceParams occurs errors:" + jsonException.toString());
            }
        }
    }

    /**
     * 设置新的坐标
     *
     * @param inPopName inPopName
     * @param inX       inX
     * @param inY       inY
     * @param inWidth   inWidth
     * @param inHeight  inHeight
     */
    public void setPopoverFrame(String inPopName, int inX, int inY,
                                int inWidth, int inHeight) {
        // Posts the new frame as a five-field PopoverVO under the same "popoverData" key that
        // openPopover uses.
        WindowMsgHandler msgHandler = new WindowMsgHandler(this);
        Message message = msgHandler.obtainMessage();
        message.what = WindowMsgHandler.TYPE_SETPOPOVERFRAME;
        Bundle bundle = new Bundle();
        PopoverVO popoverVO = new PopoverVO(inPopName, inX, inY, inWidth,
                inHeight);
        bundle.putSerializable("popoverData", popoverVO);
        message.setData(bundle);
        msgHandler.sendMessage(message);
    }

    /**
     * 监听部分事件
     *
     * @param inKeyCode
     * @param inEnable
     * @return
     */
    public int setReportKey(int inKeyCode, int inEnable) {
        // (0, 1) reports the back key and returns KEYCODE_BACK; (1, 1) reports menu and returns
        // KEYCODE_MENU.
        if (inKeyCode == 0 && inEnable == 1) {
            Constants.KEY_FLAG = Constants.KEY_FLAG_BACK;
            return KeyEvent.KEYCODE_BACK;
        } else if (inKeyCode == 1 && inEnable == 1) {
            Constants.KEY_FLAG = Constants.KEY_FLAG_MENU;
            return KeyEvent.KEYCODE_MENU;
        } else if (inEnable == 0) {
            Constants.KEY_FLAG = Constants.KEY_FLAG_NONE;
        }
        return -1;
    }

    /**
     * 显示回拉区域
     *
     * @param inType  inType
     * @param inColor inColor
     * @param inData  inData
     */
    public void showBounceView(String inType, String inColor, String inData, WebView inWebView) {
        // "0" enables pull-down with the header colour and "1" enables pull-up with the footer
        // colour; other types change nothing.
        ViewParent parent = inWebView.getParent();
        if (parent instanceof PullToRefreshWebView) {
            PullToRefreshWebView pullView = (PullToRefreshWebView) parent;
            if ("0".equals(inType)) {
                pullView.isAllowForPullDown = true;
                pullView.setHeaderBackColor(inColor);
            } else {
                if ("1".equals(inType)) {
                    pullView.isAllowForPullUp = true;
                    pullView.setFooterBackColor(inColor);
                }
            }
        }

    }

    /**
     * 显示子窗口
     *
     * @param inType inType
     */
    public void showSlibing(String inType) {
        // The header or footer must already have been created by openSlibing for the given type.
        if ("1".equals(inType)) {
            headerWebView.setVisibility(View.VISIBLE);
        }
        if ("2".equals(inType)) {
            footerWebView.setVisibility(View.VISIBLE);
        }

        // The main page is told with Onshow(type) for every type, including types that show no
        // view.
        WebViewUtil.executeJS("javascript:window." + Constants.OBJECT_PREFIX
                + "Onshow(" + inType + ")", getCurrentWebView());
    }

    /**
     * Toast
     *
     * @param inType     inType
     * @param inPosition inPosition
     * @param inMsg      inMsg
     * @param inDuration inDuration
     */

    public void toast(String inType, int inPosition, String inMsg, int inDuration) {
        // Type, message and duration go in a Bundle that MessageHandler reads when it handles
        // OPEN_DIALOG_MESSAGE.
        Message message = mMessageHandler.obtainMessage();
        message.what = Constants.OPEN_DIALOG_MESSAGE;
        Bundle bundle = new Bundle();
        bundle.putString("type", inType);
        bundle.putString("message", inMsg);
        bundle.putInt("duration", inDuration);
        message.setData(bundle);
        mMessageHandler.sendMessage(message);
    }

    /**
     * Confirm Listener
     *
     */
    class ConfirmPositiveListener implements
            android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reports the positive button to the top page with cbConfirm(0, 0, 0); the AlertDialog
            // dismisses itself after a button click.
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
                            + "Window.cbConfirm(0, 0, 0)",
                    getCurrentWebView());
        }
    }

    /**
     * Confirm Listener
     *
     */
    class ConfirmNegativeListener implements
            android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismisses, then reports the negative button with cbConfirm(0, 0, 1).
            dialog.dismiss();
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
                            + "Window.cbConfirm(0, 0, 1)",
                    getCurrentWebView());
        }
    }

    /**
     * Cancel ActionSheet Listener
     *
     */
    public class CancelClickListener implements
            android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only dismisses; the page gets no callback for a cancel.
            dialog.dismiss();
        }
    }

    /**
     * ActionSheet Listener
     *
     */
    public class ActionSheetClickListener implements
            android.content.DialogInterface.OnClickListener {
        /**
         * URL opened for every item of the action sheet, whichever item is chosen.
         */
        String mURL;

        public ActionSheetClickListener(String url) {
            mURL = url;
        }

        /**
         * context must be an Activity, because the cast is needed to post the work through
         * runOnUiThread.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ((Activity) context).runOnUiThread(new OpenUrlRunnable(this, which));
        }

    }

    /**
     * ActionSheet 点击
     */
    class OpenUrlRunnable implements Runnable {
        /**
         * Position of the clicked item, which is passed to the page as a string.
         */
        int buttonIndex;
        ActionSheetClickListener actionSheetListener;

        OpenUrlRunnable(ActionSheetClickListener actionSheetListener,
                        int buttonIndex) {
            this.buttonIndex = buttonIndex;
            this.actionSheetListener = actionSheetListener;
        }

        @Override
        public void run() {

            try {
                // Reports the clicked index to the top page via cbActionSheet, then opens the
                // listener's URL with ACTION_VIEW regardless of the index.
                WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
                                + "Window.cbActionSheet('', 2, '" + buttonIndex + "')",
                        getCurrentWebView());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(actionSheetListener.mURL));
                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure, such as no app handling the URI or a null URL, is printed and
                // swallowed, so the click leaves no further effect.
                e.printStackTrace();
            }

        }
    }
}
