// Stand-in for the AdColony SDK, which no registry serves: every request fills at once on the main
// thread; it shows no real ads.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private boolean testMode;

    public AdColonyAppOptions setTestModeEnabled(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    boolean isTestModeEnabled() {
        return testMode;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }
}
