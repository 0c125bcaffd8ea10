/*
 * Serializable holder for one payment order. The constructor sets the nine public string fields in
 * declaration order, and nothing here validates or converts them, so even the price stays text.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

/**
 * 中国移动支付的订单信息
 */
public class MMPayVO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -1624431781522037529L;
	public String transactionId;
	public String orderId;
	public String productId;
	public String productName;
	public String price;
	public String distIdList;
	public String productDesc;
	public String tips;
	public String payType;

	public MMPayVO(String transactionId, String orderId, String productId, String productName, String price,
			String distIdList, String productDesc, String tips, String payType) {
		this.transactionId = transactionId;
		this.orderId = orderId;
		this.productId = productId;
		this.productName = productName;
		this.price = price;
		this.distIdList = distIdList;
		this.productDesc = productDesc;
		this.tips = tips;
		this.payType = payType;
	}
}
