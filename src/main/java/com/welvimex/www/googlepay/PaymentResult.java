package com.welvimex.www.googlepay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as reported to the app. status: "0" verified by the server, "1" paid and not yet
 * verified, "2" failed, "3" consume failed or verification refused, "4" verification error, "6"
 * pending. errorCode holds a PaymentStatusCode or the server's code.
 */
public class PaymentResult {

    public String id;
    public String orderID;
    public String productID;
    public String userID;
    public String ext;
    public int price;
    public String currency;
    /**
     * status and errorCode are Strings, so compare them with equals, as secondCheck does, not with
     * ==.
     */
    public String status;
    public String errorCode;
    public String errorDesc;
    public String googlePurchaseToken;
    public String paymentType;
    public String expiryTime;
    public String isTrialPeriod;

    /**
     * Runs on every verification result before it reaches the app. A result the server verified
     * must carry the Google order id it was verified for; one without it is reported as refused
     * (ORDER_VERIFY_ORDERID_ERROR). It never turns a failure into a success.
     */
    public void secondCheck() {
        // TextUtils.isEmpty treats both null and "" as no order id.
        if ("0".equals(status) && TextUtils.isEmpty(orderID)) {
            status = "3";
            // The "" + prefix stores the numeric code as its decimal text, because errorCode is a
            // String.
            errorCode = "" + PaymentStatusCode.ORDER_VERIFY_ORDERID_ERROR;
            errorDesc = "Payment verify failed. No Google order id.";
        }
    }

    /**
     * The result as sent to Unity, one key per field, named as the fields.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, so null fields are left out of the JSON
            // rather than sent as null.
            json.put("id", id);
            json.put("orderID", orderID);
            json.put("productID", productID);
            json.put("userID", userID);
            json.put("ext", ext);
            // price goes out as a JSON number; every other field goes out as a string.
            json.put("price", price);
            json.put("currency", currency);
            json.put("status", status);
            json.put("errorCode", errorCode);
            json.put("errorDesc", errorDesc);
            json.put("googlePurchaseToken", googlePurchaseToken);
            json.put("paymentType", paymentType);
            json.put("expiryTime", expiryTime);
            json.put("isTrialPeriod", isTrialPeriod);
        } catch (JSONException e) {
            // If a put fails, the keys added before it are still in the returned object.
            e.printStackTrace();
        }
        return json;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getGooglePurchaseToken() {
        return googlePurchaseToken;
    }

    public void setGooglePurchaseToken(String googlePurchaseToken) {
        this.googlePurchaseToken = googlePurchaseToken;
    }
}
