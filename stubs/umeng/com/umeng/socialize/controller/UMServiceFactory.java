// Stand-in for the Umeng social SDK's UMServiceFactory, which no package registry serves.
// Sign-in and sharing are not rebuilt here: the service it hands out offers no sign-in.
package com.umeng.socialize.controller;

import java.util.HashMap;

/**
 * 按描述符取得社会化服务；同一描述符总是得到同一个服务对象。
 */
public class UMServiceFactory {

	private static final HashMap<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}
}
