/*
 * Enumerates the SDK's error kinds, each pairing a numeric code with an English message, plus an
 * optional JSON object carrying the ad platform's own error details. Because every constant is a
 * single shared instance, setCode and setPlatformMessage change what all later users of that
 * constant see, and toString reports whatever was last set.
 */
package com.calrono.www;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 自定义的错误对象
 */

public enum  ForError {

    INTERNAL_ERROR(1000, "FORADS internal error."),
    INVALID_REQUEST(1001,"invalid request."),
    NETWORK_ERROR(1002,"Network error."),
    NO_FILL(1003,"No offer return."),
    PLATFORM_INTERNAL_ERROR(1004,"Platform internal error."),
    INVALID_PLEAMENTID(1005,"Invalid placement id."),
    NO_AD_VALID(1006,"No ads available.Please load the ad first."),
    ALL_PLATFORM_AD_FAIL_ERROR(1007,"All platform ads failed to load."),
    NO_AD_RETURN(1008,"No ad return."),
    PLATFORM_AD_TYPE_UNKOWN(1009,"Platform Ad type is unkown."),
    PLATFORM_TIMEOUT_ERROR(1010,"Platform connect timed out."),
    NOT_THE_SPECIFIED_TIME(1011,"Not at the specified time.Please try again later"),
    AD_IS_ALREADY_SHOWING(1012,"The ad is already displaying."),
    AD_IS_SHOWING(1013,"The ad is showing.Please close the ad first"),
    PLATFORM_IS_NOT_ENABLE(1014,"The platform is not enable."),
    PLATFORM_UNKOWN(1015,"The platform is unkown."),
    GET_PLATFORM_AD_ERROR(1016,"Get platform ad error. The platform ad is null."),
    PLATFORM_IS_DISPLAYING(1017,"The platform ad is displaying."),
    PLATFORM_AD_INVALIDATED(1018,"Platform ad is invalidated."),
    UNKOWN_ERROR(-1000, "Unkown error.")
    ;

    private int code;
    private String message;
    /**
     * Stays null until setPlatformMessage is called or getPlatformMessage first creates an empty
     * object.
     */
    private JSONObject platformMessage;

    ForError(int code, String message){
        this.code = code;
        this.message = message;
    }


    /**
     * Codes 1000–1018 are specific failures; UNKOWN_ERROR uses -1000.
     */
    public int getCode() {
        return code;
    }

    /**
     * Overwrites the code of the shared constant, so getCode and toString return the new value
     * afterwards.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getPlatformMessage() {
        if (null == platformMessage) {
            platformMessage = new JSONObject();
        }
        return platformMessage;
    }


    /**
     * Returns the same constant so a caller can attach details and pass the error on in one
     * expression.
     */
    public ForError setPlatformMessage(JSONObject platformMessage) {
        this.platformMessage = platformMessage;
        return this;
    }

    @Override
    public String toString() {
        try {
            // While platformMessage is still null, org.json's put drops that key, so the output
            // holds only code and message.
            JSONObject json = new JSONObject()
                    .put("code",code)
                    .put("message",message)
                    .put("platformMessage",platformMessage);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  new Gson().toJson(this);
    }
}
