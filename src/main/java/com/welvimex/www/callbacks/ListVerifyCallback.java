/*
 * Receives the server's verification results for several orders at once, in a single list.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.googlepay.PaymentResult;

import java.util.ArrayList;

/**
 * 
 * @Description: 一批订单的服务器验证结果回调
 *
 */
public interface ListVerifyCallback {
	public void onOrderVerifyResult(ArrayList<PaymentResult> results);
}
