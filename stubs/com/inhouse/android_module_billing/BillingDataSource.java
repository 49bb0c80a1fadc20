// Stand-in for the in-house billing module (com.inhouse.android_module_billing) over Google Play
// Billing, which is not served here. No billing service is rebuilt: it answers unpaid. A purchase
// flow ends without a purchase (no store is there to carry it), a restore finds only the purchases
// it holds, and it holds products and purchases only where a test gives them (setProductDetails,
// recordPurchase).
package com.inhouse.android_module_billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.billing.BillingState;
import app.billing.ConnectionListener;
import app.billing.PurchaseListener;
import app.premium.PaywallListener;
import entity.PurchaseEntity;
import product.ProductDetails;

public class BillingDataSource {
    private static BillingDataSource instance;
    private final Context context;
    final Map<String, ProductDetails> products = new LinkedHashMap<>();
    final Map<String, PurchaseEntity> purchases = new LinkedHashMap<>();
    private final List<String> logMessages = new ArrayList<>();
    private BillingState billingState = BillingState.CONNECTED;
    private PaywallListener billingListener;
    private PurchaseListener purchaseListener;
    private ConnectionListener restoreListener;

    private BillingDataSource(Context context) {
        this.context = context;
    }

    /**
     * One module per application.
     */
    public static synchronized BillingDataSource getInstance(Context context, String[] inAppSkus, String[] subscriptionSkus, String[] autoConsumeSkus, String licenseKey) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BillingDataSource(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The module's store, which BillingDatabase reads.
     */
    static BillingDataSource store() {
        return instance;
    }

    public boolean isPurchased(String sku) {
        PurchaseEntity purchase = purchases.get(sku);
        return purchase != null && purchase.getPurchaseState() == 1;
    }

    public boolean isClientReady() {
        return billingState != BillingState.FAILED;
    }

    public boolean isProcessingComplete() {
        return billingState != BillingState.IN_PROGRESS;
    }

    public BillingState getBillingState() {
        return billingState;
    }

    public List<String> getLogMessages() {
        return logMessages;
    }

    public List<String> getPurchasedItems() {
        List<String> items = new ArrayList<>();
        for (String sku : purchases.keySet()) {
            if (isPurchased(sku)) {
                items.add(sku);
            }
        }
        return items;
    }

    public void setBillingListener(PaywallListener listener) {
        billingListener = listener;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void setRestoreListener(ConnectionListener listener) {
        restoreListener = listener;
    }

    /**
     * No store is there to show the purchase sheet: the flow ends without a purchase and billing
     * reports itself failed.
     */
    public void launchPurchaseFlow(Activity activity, String sku) {
        logMessages.add("Purchase flow for " + sku + ": no billing service");
        billingState = BillingState.FAILED;
        if (billingListener != null) {
            billingListener.onStatus(billingState.ordinal());
        }
    }

    /**
     * Connects again, then reports the purchase query done.
     */
    public void resume() {
        logMessages.add("Resumed");
        billingState = BillingState.CONNECTED;
        if (purchaseListener != null) {
            purchaseListener.onPurchaseDone();
        }
    }

    /**
     * Reports the restore query done, with the purchases the module holds.
     */
    public void refreshPurchases() {
        logMessages.add("Purchases refreshed: " + getPurchasedItems().size());
        if (restoreListener != null) {
            restoreListener.onConnected();
        }
    }

    public void restorePurchases() {
        refreshPurchases();
    }

    /**
     * Only a test calls this: the products the store reports.
     */
    public void setProductDetails(List<ProductDetails> details) {
        for (ProductDetails product : details) {
            products.put(product.getSku(), product);
        }
        billingState = BillingState.COMPLETED;
        if (billingListener != null) {
            billingListener.onProductsLoaded(new ArrayList<>(products.values()));
        }
    }

    /**
     * Only a test calls this: the store reports a purchase of the product.
     */
    public void recordPurchase(String sku) {
        purchases.put(sku, new PurchaseEntity(1));
        if (purchaseListener != null) {
            purchaseListener.onPurchaseDone();
        }
    }
}
