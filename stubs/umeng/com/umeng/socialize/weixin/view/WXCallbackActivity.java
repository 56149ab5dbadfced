// Stand-in for the Umeng social SDK's WXCallbackActivity, which no package registry serves.
// There is no WeChat sign-in or sharing here, so the callback screen just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * 微信回调页面：没有要处理的回调，打开即关闭。
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("WXCallbackActivity", "no callback to handle, finish");
		finish();
	}
}
