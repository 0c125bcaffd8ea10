package com.sellara;

import com.dalretra.mdm.appcalback.UserAppCallback;

/**
 * 向 com.dalretra.mdm 的 User 对象提供当前登录用户；未登录时为空
 */
public class AppUserCallback implements UserAppCallback {

	@Override
	public String GetUser() {
		return Config.User.User_Name;
	}

	@Override
	public String GetPassword() {
		return Config.User.User_Pwd;
	}

	@Override
	public boolean IsLogin() {
		return Config.User.User_ID.length() > 0 && Config.User.User_Token.length() > 0;
	}
}
