/*
 * A store product, filled through setters and read back only as JSON through getJSONObject, with
 * getProductId for keying. Every field is a String, price included, so the price is text for
 * display and not a number to compute with.
 */
package com.welvimex.www.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 商店里的一个商品：ID、显示价格、币种、描述、标题和带货币符号的价格
 */
public class PayProduct {

    private String productId;
    /**
     * A String here, unlike PaymentResult.price, which is an int.
     */
    private String price;
    private String currency;
    private String desc;
    private String title;
    private String currencySymbol;

    /**
     * The product as sent to Unity, one key per field, named as the fields.
     */
    public JSONObject getJSONObject() throws JSONException {
        // A null field makes put remove the name, so unset fields are absent from the JSON rather
        // than present as null.
        JSONObject json = new JSONObject();
        json.put("productId", productId);
        json.put("price", price);
        json.put("currency", currency);
        json.put("desc", desc);
        json.put("title", title);
        json.put("currencySymbol", currencySymbol);
        return json;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
