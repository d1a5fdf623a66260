package com.ftcomm.www.http;

import java.util.Map;

/**
 * A set of request headers.
 */
public interface IFtHttpHeader {

    Map<String, String> getHeader();
}
