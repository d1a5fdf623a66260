/*
 * String form of ReissueCallback, in which the whole result list arrives as one JSON text.
 */
package com.welvimex.www.callbacks;

/**
 * 
 * @Description: 给Unity调用的补单验证回调，结果为{"target":[...]}形式的JSON字符串
 *
 */
public interface ReissueCallbackForUnity {
	public void onReissueVerifyResult(String results);
}
