package com.welvimex.www.googlepay;

/**
 * Receives one purchase's outcome from GooglePay: first the store result, then the server's
 * verification.
 */
public interface IabCallBack {
    /**
     * A paid purchase arrives here as status "1"; the server's verdict comes later through
     * onOrderVerifyResult.
     */
    void onPaymentResult(PaymentResult paymentResult);

    void onOrderVerifyResult(PaymentResult paymentResult);
}
