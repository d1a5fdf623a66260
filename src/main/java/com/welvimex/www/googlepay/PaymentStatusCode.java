/*
 * Result codes for the payment flow, grouped by their leading digit: 1xxx for billing setup and
 * inventory, 2xxx for pre-order requests, 3xxx for final payment outcomes, 4xxx for consuming
 * orders and 5xxx for order verification. The one code outside these ranges is verification
 * success, which is 0. All of them are public static ints, not final, so they are read at their
 * current value wherever they are compared.
 */
package com.welvimex.www.googlepay;

/**
 * Holds only constants. Nothing in this class reads or changes them, and it never creates an
 * instance.
 */
public class PaymentStatusCode {

    // 支付最终成功或失败.

    // 支付成功.
    public static int PAYMENT_SUCCESS = 3000;

    // 支付失败.
    public static int PAYMENT_FAILED = 3001;

    // 订单预校验失败，payload校验失败.
    public static int PAYMENT_VERIFY_PAYLOAD_FAILED = 3002;

    // 订单预校验失败，skuid与服务端配置的不相符.
    public static int PAYMENT_VERIFY_SKU_FAILED = 3003;

    // 支付处理中（购买成功待消耗或消耗中）.
    public static int PAYMENT_PENDING = 3004;

    // 订单预校验失败，上报UserID或不正确或本地未找到订单
    public static int PAYMENT_PURCHASE_ISNULL = 3005;

    //预下单失败.
    public static int PRE_ORDER_EXCEPTION = 2002;
    //(预下单请求错误请检查后台接口及提交参数)
    public static int PRE_ORDER_SERVER_ERROR = 2003;
    //请求参数错误
    public static int CLIENT_REQUEST_ERROR = 2004;

    // 支付初始化失败.
    public static int INIT_ERROR = 1002;
    // 支付初始化中.
    public static int INVENTORY_INPROGRESS_ERROR = 1003;
    // 初始化支付参数字符串异常.
    public static int PUBLICKEY_ERROR = 1001;
    // 支付过程中异常.
    public static int INVENTORY_EXCEPTION = 1004;
    // 查询库存失败.
    public static int INVENTORY_FAILED = 1005;
    // 当前商品不存在.
    public static int INVENTORY_SKU_NOTFOUND = 1006;
    // 当前已有支付正在进行中.
    public static int INAPP_INPROGRESS_ERROR = 1007;

    //  消耗订单失败.

    //订单消耗中.
    public static int ORDER_CONSUME_INPROGRESS_ERROR = 4004;
    //订单消耗异常.
    public static int ORDER_CONSUME_FAILED = 4005;

    // 订单验证相关code码.

    //订单预校验成功.
    public static int ORDER_VERIFY_SUCCESS = 0;

    //订单预校验异常.
    public static int ORDER_VERIFY_EXCEPTION = 5002;

    //订单服务器返回失败.
    public static int ORDER_VERIFY_SERVER_ERROR = 5003;

    // 订单预下单时未返回orderID.
    public static int TEST_MISSORDER = 5004;

    // 订单校验失败，signature错误.
    public static int ORDER_VERIFY_SIGNATURE_ERROR = 5005;

    // 订单校验失败，orderId错误.
    public static int ORDER_VERIFY_ORDERID_ERROR = 5006;
}
