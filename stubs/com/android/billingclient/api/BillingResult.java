// Stand-in for Google Play Billing (see BillingClient): only what the plug-in calls.
package com.android.billingclient.api;

public class BillingResult {
    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /**
         * This returns the builder's own object, so a later setter changes a result already built,
         * while the library builds a new one.
         */
        public BillingResult build() {
            return result;
        }
    }

    private int responseCode;
    private String debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ", " + debugMessage + "}";
    }
}
