// Stand-in for the Umeng social SDK's configuration object, which no package registry serves.
// No sign-in service is set up here, so there is never a handler for a request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 社会化服务的配置。
 */
public class SocializeConfig {

	/**
	 * 取得处理某个请求码的授权回调的handler；没有任何登录服务，总是null
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
