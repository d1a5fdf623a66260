/*
 * Mirrors IabCallBack's two calls for one purchase, each carrying a PaymentResult.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.googlepay.PaymentResult;

/**
 * 
 * @Description: 支付回调：先返回支付结果，再返回服务器验证结果
 *
 */
public interface PaymentCallback {
	public void onPaymentResult(PaymentResult result);

	public void onOrderVerifyResult(PaymentResult result);
}
