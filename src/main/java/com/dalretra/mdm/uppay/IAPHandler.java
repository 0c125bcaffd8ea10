/*
 * Android Handler that takes pay-view requests and creates the billing callback object for them. A
 * message whose what is MSG_EVENT_PAY_VIEW_REQUEST has its obj stored as the current MMPayVO, and
 * a new IAPListener is built around this handler. That listener then obtains its BILL_FINISH and
 * INIT_FINISH messages from this handler.
 */
package com.dalretra.mdm.uppay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalretra.mdm.model.MMPayVO;
import com.dalretra.mdm.util.ToastUtil;

public class IAPHandler extends Handler {
    private static String TAG = IAPHandler.class.getSimpleName();


    private IAPListener mListener;
    private MMPayVO mmPayVO;
    private Context context;
    public static final int BILL_FINISH = 10001;

    public static final int INIT_FINISH = 10000;

    public static final int MSG_EVENT_PAY_VIEW_REQUEST = 0x2715;

    public IAPHandler(Context context) {
        this.context = context;
    }

    public IAPHandler() {

    }

    private void initShow(String str) {
        ToastUtil.promptLongTime(this.context, str);
    }

    private void payRequest() {
        mListener = new IAPListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_EVENT_PAY_VIEW_REQUEST:
                // The cast needs obj to be an MMPayVO or null; any other type throws
                // ClassCastException on the handler's thread.
                mmPayVO = (MMPayVO) msg.obj;
                payRequest();
                break;
        }
    }

}
