// Stand-in for the Umeng social SDK's UMSocialService, which no package registry serves.
// It only carries a configuration that has no sign-in handlers.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * 社会化服务：只有配置对象。
 */
public class UMSocialService {

	private final String descriptor;

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	@Override
	public String toString() {
		return "UMSocialService [descriptor=" + descriptor + "]";
	}
}
