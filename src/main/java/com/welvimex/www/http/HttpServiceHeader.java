/*
 * Singleton header provider whose map starts empty, and init has no body to fill it. getHeader
 * returns the same static map to every caller, so any entry put into it is shared by all of them.
 */
package com.welvimex.www.http;

import com.ftcomm.www.http.IFtHttpHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP请求的自定义头设定
 * 
 */
public class HttpServiceHeader implements IFtHttpHeader {
	private static HttpServiceHeader mHttpServiceHeader;
	private static Map<String, String> headers = new HashMap<String, String>();

	private HttpServiceHeader() {
	}

	public static synchronized HttpServiceHeader getInstance() {

		if (mHttpServiceHeader == null) {
			mHttpServiceHeader = new HttpServiceHeader();
			init();
		}

		return mHttpServiceHeader;
	}

	private static synchronized void init() {
	}

	@Override
	public synchronized Map<String, String> getHeader() {
		
		return headers;
	}

}
