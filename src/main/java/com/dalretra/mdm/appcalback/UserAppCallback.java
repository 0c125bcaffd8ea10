/*
 * Gives callers the current user name, password and login state.
 */
package com.dalretra.mdm.appcalback;

public interface UserAppCallback {
	String GetUser();
	String GetPassword();
	boolean IsLogin();
}
