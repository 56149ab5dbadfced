// Stand-in for the Umeng social SDK's UMSsoHandler, which no package registry serves.
// Only the type and the callback the project calls; no sign-in service exists here.
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * 单点登录授权的handler：把授权页面返回的结果交回给它。
 */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
