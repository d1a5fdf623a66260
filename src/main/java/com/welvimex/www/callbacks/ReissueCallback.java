/*
 * Receives the verification results of all reissued orders together in one list.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.googlepay.PaymentResult;

import java.util.ArrayList;

/**
 * 
 * @Description: 补单验证回调
 *
 */
public interface ReissueCallback {
	public void onReissueVerifyResult(ArrayList<PaymentResult> results);
}
