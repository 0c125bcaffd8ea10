/*
 * Common reply fields; isSucess is true only when retcode is exactly "0", so a null retcode counts
 * as failure.
 */
package com.sellara.service;

/**
 * 服务返回的公共部分，retcode 为 "0" 表示成功
 */
public class ServiceResponse {
	public String retcode;
	public String retdesc;

	public boolean isSucess() {
		return "0".equals(retcode);
	}

	public String getRetdesc() {
		return retdesc;
	}
}
