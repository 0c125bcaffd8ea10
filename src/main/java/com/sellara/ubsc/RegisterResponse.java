/*
 * Gson target for the registration reply, filled by Ubsc.reg from JSON names.
 */
package com.sellara.ubsc;

public class RegisterResponse {
	public String retcode;
	public String retdesc;
	public String userid;
	public String username;
	public String usertoken;
	public String cardNo;
	public String headimg;
	public String groupId;
	public String tdc_img;
}
