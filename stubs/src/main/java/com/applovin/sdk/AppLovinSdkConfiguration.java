// Stand-in for the AppLovin SDK's init result (see AppLovinSdk.initializeSdk).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    private final ConsentDialogState consentDialogState;

    AppLovinSdkConfiguration(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{consentDialogState=" + consentDialogState + "}";
    }
}
