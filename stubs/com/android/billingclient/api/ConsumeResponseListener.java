// Stand-in for Google Play Billing (see BillingClient): only what the plug-in calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
