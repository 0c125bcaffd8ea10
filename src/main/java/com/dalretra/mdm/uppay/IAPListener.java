/*
 * Callback object for billing events, bound to one IAPHandler that it posts to. onInitFinish
 * forwards the init status as an INIT_FINISH message. onBillingFinish logs the status and total
 * record, then copies the status code and selected order fields into a local string array. The
 * other callbacks have empty bodies.
 */
package com.dalretra.mdm.uppay;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class IAPListener
{
    private final String TAG = "IAPListener";
    private IAPHandler iapHandler;

    /**
     * Keeps the handler so callbacks can obtain messages targeted at it; with a null handler,
     * onInitFinish and onBillingFinish throw NullPointerException at obtainMessage.
     */
    public IAPListener(IAPHandler iapHandler)
    {
        this.iapHandler = iapHandler;
    }

    public void onAfterApply()
    {

    }

    public void onAfterDownload()
    {


    }

    public void onBeforeApply()
    {


    }

    public void onBeforeDownload()
    {

    }

    public void onBillingFinish(int statusCode, HashMap info, List strServiceType, String strTotalRecord)
    {
        Log.d(TAG, "billing finish, status code = " + statusCode);
        Log.d(TAG, "billing finish, totalRecord = " + strTotalRecord);
        int i;
        // Seven slots, each starting as an empty string so unset fields read "" rather than null:
        // 0 status code, 1 LeftDay, 2 OrderId, 3 Paycode, 4 TradeID, 5 OrderType; this method
        // leaves slot 6 empty.
        String[] data = new String[7];
        data[0] = "";
        data[1] = "";
        data[2] = "";
        data[3] = "";
        data[4] = "";
        data[5] = "";
        data[6] = "";
        Message msg = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
        // Only status 102 or 104 reads the info map. Each value is cast to String and kept only if
        // it is non-blank after trim: OrderId "A1" fills slot 2, while LeftDay "  " leaves slot 1
        // as "". A value that is not a String throws ClassCastException.
        if ((statusCode == 102) || (statusCode == 104))
        {
            data[0] = String.valueOf(statusCode);
            if (info != null)
            {
                String surplus = (String) info.get("LeftDay");
                if (surplus != null && surplus.trim().length() != 0)
                {
                    data[1] = surplus;
                }
                String orderId = (String) info.get("OrderId");
                if (orderId != null && orderId.trim().length() != 0)
                {
                    data[2] = orderId;
                }
                String mcode = (String) info.get("Paycode");
                if (mcode != null && mcode.trim().length() != 0)
                {
                    data[3] = mcode;
                }
                String tradeId = (String) info.get("TradeID");
                if (tradeId != null && tradeId.trim().length() != 0)
                {
                    data[4] = tradeId;
                }
                String orderType = (String) info.get("OrderType");
                if (orderType != null && orderType.trim().length() != 0)
                {
                    data[5] = orderType;
                }
            }
            // On status 102 or 104, strServiceType must be non-null or size() throws
            // NullPointerException; each element is cast to String and printed with its index.
            for (i = 0; i < strServiceType.size(); i++)
            {
                String strServiceTypes = (String) strServiceType.get(i);
                System.out.println(i + ":" + strServiceTypes);
            }

        }
        // Both branches store the status code, so slot 0 holds it for every status; for example,
        // 401 gives "401".
        if (statusCode == 401)
        {
            data[0] = String.valueOf(statusCode);
        }
        else
        {
            data[0] = String.valueOf(statusCode);
        }
        System.out.println(data);
    }

    public void onGoodUrlQueryFinish(int statusCode, List strUrl, String strTotalRecord)
    {

    }

    public void onInitFinish(int statusCode)
    {
        Log.d(TAG, "Init finish, status code = " + statusCode);
        // obtainMessage targets iapHandler, so sendToTarget queues INIT_FINISH on that handler's
        // Looper instead of handling it inside this callback.
        Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
        msg.sendToTarget();

    }

    public void onQueryFinish(int statusCode, HashMap arg1, List arg2, String strTotalRecord)
    {


    }

    public void onSubsHisQueryFinish(int statusCode, List info)
    {


    }

    public void onUnsubscribeFinish(int statusCode)
    {


    }

}
