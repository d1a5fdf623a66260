package com.welvimex.www.utils;

/**
 * MD5 of the request sign string (HeaderSignWay).
 */
public class MD5Util {

    /**
     * 32-character hex MD5 of the text, as the common library computes it.
     */
    public static String toMD5(String text) {
        // Delegates, so the sign uses exactly the common library's hashing.
        return com.ftcomm.www.utils.MD5Util.admobMd5(text);
    }
}
