package com.calrono.www.platforms.arlington;

import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.platforms.BasePlatfromManager;

/**
 * Test probe: a live manager of a platform package that keeps the consent values it is handed.
 */
public class ConsentProbe extends BasePlatfromManager {
    public Object ccpa;
    public Object gdpr;

    @Override
    public boolean isSdkValid() {
        return true;
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public void setCcpaState() {
        ccpa = FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gad_rdp", 0);
    }

    @Override
    public void setGdprState() {
        gdpr = FORADSSDKLogical.mSharedPreferencesHelper.getSharedPreference("gdpr_state", 0);
    }
}
