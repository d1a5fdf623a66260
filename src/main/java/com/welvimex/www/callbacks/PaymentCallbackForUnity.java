/*
 * String form of PaymentCallback, in which each call gets JSON text instead of an object.
 */
package com.welvimex.www.callbacks;

/**
 * 
 * @Description: 给Unity调用的支付回调，结果为PaymentResult的JSON字符串
 *
 */
public interface PaymentCallbackForUnity {
	public void onPaymentResult(String result);

	public void onOrderVerifyResult(String result);
}
