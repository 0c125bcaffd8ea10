/*
 * Starts payments. pay hands the data to the UnionPay plugin through UPPayAssist.startPay when the
 * uppay module key is set. If startPay reports the plugin missing, pay offers to install it.
 * chinaMobilePay packs its nine arguments into an MMPayVO and sends it as message 10005 to a new
 * IAPHandler. pay needs an Activity context because of the cast.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.model.MMPayVO;
import com.dalretra.mdm.uppay.IAPHandler;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.UPPayUtils;
import com.unionpay.UPPayAssist.UPPayAssist;

public class UPPayCallback extends BaseCallback {

	public static final String TAG = "UPPayCallback";

	public UPPayCallback(Context context, WebView webView) {
		super(context, webView);
	}

	/**
	 * 银联支付
	 * 
	 * @param payData
	 */
	public void pay(String payData) {
		String appID = PropertiesUtil.readValue("module_uppay_key");
		// An empty or missing key makes pay a silent no-op.
		if (!TextUtils.isEmpty(appID)) {
			// The merchant and provider values come from properties, not from the page; only
			// payData is passed through.
			int ret = UPPayAssist.startPay((Activity) context,
					PropertiesUtil.readValue("sp_id"), 
					PropertiesUtil.readValue("sys_provider"), payData);
			// Other return codes from startPay are not acted on here.
			if (ret == UPPayAssist.PLUGIN_NOT_FOUND) {
				UPPayUtils
						.showAlertDlg(
								context,
								null,
								"银联安全支付控件未被正确安装，检查并重新安装？",
								"确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Installation starts only from the positive button of an
										// AlertDialog.
										if (dialog instanceof AlertDialog) {
											UPPayAssist
													.installUPPayPlugin(context);
										}
										
									}
								}, "取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The cancel button just lets the dialog close.
										if (dialog instanceof AlertDialog) {
											// 此处不做任何操作，直接返回
											return;
										}
									}
								});
			}
		}
	}
	
	/**
	 * 中国移动支付
	 * @param transactionId 交易流水号
	 * @param orderId  用户业务流水号
	 * @param productId 产品编号
	 * @param productName 产品名称
	 * @param price 产品支付金额
	 * @param distIdList 分厅列表
	 * @param productDesc 产品描述
	 * @param tips 销售提示
	 * @param payType 支付方式
	 */
	public void chinaMobilePay(String transactionId,String orderId,String productId,
			String productName,String price,String distIdList,String productDesc,String tips,String payType) {
		LogUtil.d(TAG, "启动移动支付");
		// A new handler is built on every call. obtainMessage sets that handler as the target, so
		// sendToTarget delivers the message to it.
		Message msg= new IAPHandler(context).obtainMessage(10005);
		msg.obj = new MMPayVO(transactionId,orderId,productId,
				productName,price,distIdList,productDesc,tips,payType);
		msg.sendToTarget();
	}
	
}
