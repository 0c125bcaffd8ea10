/*
 * Exposes window, popover, animation, bounce-view, dialog and HTTP actions as public methods that
 * forward to a TmbWindow, or, for openHttp, to a TmbXmlHttpMgr built in the constructor. Many
 * calls are wrapped in a Runnable handed to ActivityUtil.runOnUIThread with the context inherited
 * from BaseCallback, while the rest call TmbWindow directly on the caller's thread. Methods that
 * act on the current page pass along the inherited currentWebView. The string form of open
 * replaces missing numeric arguments with "0" and hands an eight-slot array to the array form,
 * which parses them and opens the window.
 */
package com.dalretra.mdm.callback;

import android.webkit.WebView;

import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.component.TmbXmlHttpMgr;
import com.dalretra.mdm.util.ActivityUtil;
import com.dalretra.mdm.util.LogUtil;

public class WindowCallback extends BaseCallback {
    private static final String TAG = WindowCallback.class.getSimpleName();
    /**
     * Target of every window, popover, animation and dialog call in this class.
     */
    final TmbWindow mTmbWindow;
    final TmbXmlHttpMgr mTmbXmlHttpMgr;

    public WindowCallback(TmbWindow tmbWindow, WebView webview) {
        super(tmbWindow.getContext(), webview);
        // A new manager is built for each callback and is used only by openHttp.
        mTmbXmlHttpMgr = new TmbXmlHttpMgr(tmbWindow.getContext());
        mTmbWindow = tmbWindow;
    }

    /**
     * Called directly on the caller's thread rather than posted through runOnUIThread.
     */
    public void actionSheet(String url, String inCancel, String[] inButtonLabels) {
        mTmbWindow.actionSheet(url, inCancel, inButtonLabels);
    }

    /**
     * Message-only variant: the dialog gets no title and the button label "ok". The parameter is
     * final so the anonymous Runnable can capture it.
     */
    public void alert(final String inMessage) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.alert("", inMessage, "ok");
            }
        });
    }

    public void alert(final String inTitle, final String inMessage, final String inButtonLable) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.alert(inTitle, inMessage, inButtonLable);
            }
        });
    }

    public void back() {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.goBack();
            }
        });
    }

    /**
     * Animation setup calls are forwarded directly without posting; of these, only commitAnimition
     * receives currentWebView.
     */
    public void beginAnimition() {
        mTmbWindow.beginAnimition();
    }

    public void bringToFront() {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                // currentWebView is read when the Runnable runs, not when bringToFront is called,
                // so it reflects the view current at that moment.
                mTmbWindow.bringToFront(currentWebView);
            }
        });
    }

    /**
     * Closes the window through mTmbWindow.close(), which takes no argument.
     */
    public void close(int id) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.close();
            }
        });
    }

    public void closePopover(final String inPopName) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.closePopover(inPopName);
            }
        });
    }

    public void closeToast() {
        mTmbWindow.closeToast();
    }

    public void commitAnimition() {
        mTmbWindow.commitAnimition(currentWebView);
    }

    public void confirm(final String inTitle, final String inMessage, final String inButtonLables[]) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.confirm(inTitle, inMessage, inButtonLables);
            }
        });
    }

    /**
     * Script evaluation is forwarded synchronously on the caller's thread.
     */
    public void evaluatePopoverScript(String inWndName, String inPopName, String inScript) {
        mTmbWindow.evaluatePopoverScript(inWndName, inPopName, inScript);
    }

    public void evaluateScript(String inWindowName, String inType, String inScript) {
        mTmbWindow.evaluateScript(inWindowName, inType, inScript);
    }

    public void exitApp() {
        mTmbWindow.exitApp();
    }

    public void exitAppWithDialog() {
        mTmbWindow.exitAppWithDialog();
    }

    public void finishLoadIndexData() {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.finishLoadIndexData();
            }
        });
    }

    /**
     * Returns synchronously on the caller's thread, so the value comes straight from TmbWindow
     * without a UI-thread hop.
     */
    public String getUrlQuery() {
        return mTmbWindow.getUrlQuery();
    }

    public void goBackTo(final String inWndName) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.goBackTo(inWndName);
            }
        });
    }

    public void goForward() {
        mTmbWindow.goForward();
    }

    /**
     * Runs directly, whereas resetBounceView and showBounceView post their work to the UI thread.
     */
    public void hiddenBounceView(String inType) {
        mTmbWindow.hiddenBounceView(inType, currentWebView);
    }

    public void historyBack(final String inWindowName, final String inPopName) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.historyBack(inWindowName, inPopName);
            }
        });
    }

    public void historyForward(final String inWindowName, final String inPopName) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.historyForward(inWindowName, inPopName);
            }
        });
    }

    /**
     * Writes at debug level under this class's tag; sendLog routes through here.
     */
    public void log(String message) {
        LogUtil.d(TAG, message);
    }

    public void makeAlpha(float alpha) {
        mTmbWindow.makeAlpha(alpha);
    }

    public void makeRotate(int angle, int x, int y, int z) {
        mTmbWindow.makeRotate(angle, x, y, z);
    }

    public void makeScale(float x, float y, float z) {
        mTmbWindow.makeScale(x, y, z);
    }

    public void makeTranslation(int x, int y, int z) {
        mTmbWindow.makeTranslation(x, y, z);
    }

    public void notifyBounceEvent(String inType, String inEvent) {
        mTmbWindow.notifyBounceEvent(inType, inEvent, currentWebView);
    }

    /**
     * Packs the arguments into the eight-slot layout that open(String[]) requires. For example,
     * ("w", "0", "u", "1", null, "", "5", null) becomes {"w", "0", "u", "1", "0", "0", "5", "0"},
     * which later parses to width 0, height 0, flag 5 and duration 0.
     */
    public void open(String inWndName, String inDataType, String inData, String inAniID, String inWidth, String inHeight, String inFlag, String animDuration) {
        String params[] = new String[8];
        params[0] = inWndName;
        params[1] = inDataType;
        params[2] = inData;
        params[3] = inAniID;

        // Only null or empty text falls back to "0". Whitespace or non-numeric text passes through
        // unchanged and fails later in Integer.parseInt.
        if (inWidth != null && !inWidth.equalsIgnoreCase("")) {
            params[4] = inWidth;
        } else {
            params[4] = "0";
        }

        if (inHeight != null && !inHeight.equalsIgnoreCase("")) {
            params[5] = inHeight;
        } else {
            params[5] = "0";
        }

        if (inFlag != null && !inFlag.equalsIgnoreCase("")) {
            params[6] = inFlag;
        } else {
            params[6] = "0";
        }

        if (animDuration != null && !animDuration.equalsIgnoreCase("")) {
            params[7] = animDuration;
        } else {
            params[7] = "0";
        }

        open(params);
    }

    /**
     * Acts only on a non-null array of exactly eight entries. Any other input returns silently
     * without opening anything.
     */
    public void open(String[] params) {

        if (params != null && params.length == 8) {
            try {
                final String inWndName = params[0];
                final String inData = params[2];
                final String inAniID = params[3];
                // Parsing happens before the Runnable is posted, so a bad number throws here on
                // the caller's thread and is caught below rather than inside the posted task.
                final int inWidth = Integer.parseInt(params[4]);
                final int inHeight = Integer.parseInt(params[5]);
                final int inFlag = Integer.parseInt(params[6]);
                final int animDuration = Integer.parseInt(params[7]);
                ActivityUtil.runOnUIThread(context, new Runnable() {
                    @Override
                    public void run() {
                        mTmbWindow.open(inWndName, 0, inData, inAniID, inWidth, inHeight, inFlag, animDuration);
                    }
                });
            } catch (NumberFormatException e) {
                // On a parse failure the stack trace is printed, no window opens, and the caller
                // gets no signal.
                e.printStackTrace();
            }
        }

    }

    /**
     * Any exception from the manager is caught and logged with its message. Nothing is reported
     * back to the page.
     */
    public void openHttp(int requestId, String url, String data, int flag) {
        try {
            mTmbXmlHttpMgr.open(requestId, url, data, flag);
        } catch (Exception e) {
            LogUtil.e(TAG, "网络存在异常," + e.getMessage());
        }

    }

    /**
     * Position, size and font size are forwarded unchanged to TmbWindow on the UI thread.
     */
    public void openPopover(final String inPopName, final String inDataType, final String url, final String data, final int x, final int y, final int width,
            final int height, final int fontSize, final String flag) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.openPopover(inPopName, inDataType, url, data, x, y, width, height, fontSize, flag);
            }
        });
    }

    public void openSlibing(final String inType, final String inDataType, final String inUrl, final String inData, final int inWidth, final int inHeight) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.openSlibing(inType, inDataType, inUrl, inData, inWidth, inHeight);
            }
        });
    }

    public void resetBounceView(final String inType) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.resetBounceView(inType, currentWebView);
            }
        });
    }

    public void sendLog(String inLog) {
        log(inLog);
    }

    public void setAnimitionAutoReverse(int flag) {
        mTmbWindow.setAnimitionAutoReverse(flag);
    }

    public void setAnimitionDelay(int delay) {
        mTmbWindow.setAnimitionDelay(delay);
    }

    public void setAnimitionDuration(int duration) {
        mTmbWindow.setAnimitionDuration(duration);
    }

    public void setAnimitionRepeatCount(int cnt) {
        mTmbWindow.setAnimitionRepeatCount(cnt);
    }

    public void setBounce(String inType) {
        mTmbWindow.setBounce(inType, currentWebView);
    }

    /**
     * Posted to the UI thread, unlike setBounce, which calls TmbWindow directly.
     */
    public void setBounceParams(final String inType, final String inJson) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.setBounceParams(inType, inJson, currentWebView);
            }
        });
    }

    public void setPopoverFrame(final String inPopName, final int inX, final int inY, final int inWidth, final int inHeight) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.setPopoverFrame(inPopName, inX, inY, inWidth, inHeight);
            }
        });
    }

    public void setReportKey(int inKeyCode, int inEnable) {
        mTmbWindow.setReportKey(inKeyCode, inEnable);
    }

    public void showBounceView(final String inType, final String inColor, final String inFlag) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.showBounceView(inType, inColor, inFlag, currentWebView);
            }
        });
    }

    public void showSlibing(final String inType) {
        ActivityUtil.runOnUIThread(context, new Runnable() {
            @Override
            public void run() {
                mTmbWindow.showSlibing(inType);
            }
        });
    }

    /**
     * Forwarded directly without posting, like closeToast.
     */
    public void toast(String message, int duration, String type, int position) {
        mTmbWindow.toast(message, duration, type, position);
    }
}
