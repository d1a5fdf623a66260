/*
 * Key names for values kept in shared preferences. The CCPA state is stored under gad_rdp, which
 * does not match the constant's name, so search by the value as well as by the constant.
 */
package com.calrono.www.context;

public class Const {
    public final static String SP_KEY_DEBUG_ATTRIBUTION = "debug_attribution";
    public final static String SP_KEY_BID_TEST_STATE = "bid_test_state";

    public final static String SP_KEY_CCPA_STATE = "gad_rdp";

    public final static String SP_KEY_GDPR_STATE = "gdpr_state";

    public final static String SP_KEY_ALREADY_COPY_FORMSP = "alreadyCopyFormSp";
    public final static String SP_KEY_AES_KEY="SP_AES_KEY";
    public final static String SP_KEY_INSTALL_TIME="install_time";
}
