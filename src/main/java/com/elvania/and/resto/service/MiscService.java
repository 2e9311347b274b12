package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.AppConfig;

/**
 * Small helpers that belong to no one data set.
 */
public class MiscService extends CommonService {

	public MiscService(Context context) {
		super(context);
	}

	/**
	 * The server's base URL, e.g. https://www.restaurant.example/RestoWeb/ ; file names are
	 * appended after "FileRendererServlet?fileName=".
	 */
	public String getBaseUrl() {
		String host = SERVER_IP;
		AppConfig config = RestoAppCache.getAppConfig(context);
		if (config != null && !AndroidAppUtil.isBlank(config.getServerUrl())) {
			host = config.getServerUrl().trim();
		}
		return AndroidAppUtil.toServerUrl((isHTTPS ? "https" : "http") + "://" + host + "/" + SERVER_CONTEXT + "/");
	}
}
