/*
 * Login and registration calls on the app's own server, each posting its named arguments to
 * guest.asmx under the method's name; replies reach the subclass's InvokeResult keyed by that
 * name.
 */
package com.torlefen.service;

import com.torlefen.neighbour.BuildConfig;

/**
 * 登录和注册的WebService(MobileService/guest.asmx), 在应用自己的服务器上
 */
public abstract class GuestService extends WebService {

	public GuestService() {
		super(BuildConfig.SERVICE_URL + "MobileService/guest.asmx");
	}

	public void Login(String deviceID) {
		Invoke("Login", "deviceID", deviceID);
	}

	public void LoginCode(String mobile) {
		Invoke("LoginCode", "mobile", mobile);
	}

	public void Register(String mobile, String loginCode, String deviceID, String userName, String code) {
		Invoke("Register", "mobile", mobile, "loginCode", loginCode, "deviceID", deviceID, "userName",
				userName, "code", code);
	}

	public void SetCurrentProjectID(String deviceID, int regionID, int prjID) {
		// The int IDs travel as their decimal text.
		Invoke("SetCurrentProjectID", "deviceID", deviceID, "regionID", regionID, "prjID", prjID);
	}
}
