/*
 * Adds no code of its own, so all behavior comes unchanged from the inherited WXCallbackActivity.
 */
package com.nortator.a.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
