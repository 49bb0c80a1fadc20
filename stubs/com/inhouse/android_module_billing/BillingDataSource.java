// Stand-in for the in-house billing module (com.inhouse.android_module_billing) over Google Play
// Billing, which is not served here. No billing service is rebuilt: it answers unpaid.
package com.inhouse.android_module_billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingDataSource {
    private static BillingDataSource instance;
    private final Set<String> purchased = new HashSet<>();

    public static synchronized BillingDataSource getInstance(Context context, String[] inAppSkus, String[] subscriptionSkus, String[] autoConsumeSkus, String licenseKey) {
        if (instance == null) {
            instance = new BillingDataSource();
        }
        return instance;
    }

    public boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }
}
