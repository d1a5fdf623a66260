/*
 * Receives the server's verification of one order as a PaymentResult.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.googlepay.PaymentResult;

/**
 * 
 * @Description: 单个订单的服务器验证结果回调
 *
 */
public interface SingleVerifyCallback {
	public void onOrderVerifyResult(PaymentResult result);
}
