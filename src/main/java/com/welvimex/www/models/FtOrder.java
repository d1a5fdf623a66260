/*
 * Holds one order as plain fields with getters and setters that take any value, null included,
 * without checks. save2db passes the whole object to the FTPDBUtil singleton, so every field that
 * should be kept must be set before saving: the stored row is replaced, and an unset String goes
 * in as null and an unset int as 0.
 */
package com.welvimex.www.models;

import com.welvimex.www.db.FTPDBUtil;

/**
 * @Description 一笔支付订单，字段与本地数据库表 purchase_order 的列一一对应
 */
public class FtOrder {

    /**
     * This field and c_order_id are the two values that save2db matches an existing row on, so two
     * orders that share either one overwrite each other.
     */
    private String p_order_id;
    private String c_order_id;
    private String c_token;
    private String c_original_json;
    private String channel;
    private String type;
    /**
     * A free-form String; this class enforces no fixed set of values for it.
     */
    private String status;
    private String product_id;
    private String user_id;
    private String payload;
    private String currency_code;
    /**
     * Plain ints with no unit conversion here; each stays 0 if never set.
     */
    private int price;
    private int base_price;

    /**
     * Stores this order in the local database, replacing the row with the same p_order_id or
     * c_order_id.
     */
    public void save2db() {
        // The object itself is passed, so its fields as they are at this call are what gets
        // stored.
        FTPDBUtil.getInstance().insertOrder(this);
    }

    public String getP_order_id() {
        return p_order_id;
    }

    public void setP_order_id(String p_order_id) {
        this.p_order_id = p_order_id;
    }

    public String getC_order_id() {
        return c_order_id;
    }

    public void setC_order_id(String c_order_id) {
        this.c_order_id = c_order_id;
    }

    public String getC_token() {
        return c_token;
    }

    public void setC_token(String c_token) {
        this.c_token = c_token;
    }

    public String getC_original_json() {
        return c_original_json;
    }

    public void setC_original_json(String c_original_json) {
        this.c_original_json = c_original_json;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBase_price() {
        return base_price;
    }

    public void setBase_price(int base_price) {
        this.base_price = base_price;
    }
}
