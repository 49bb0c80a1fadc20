/*
 * Callback reporting a purchase outcome: error text on failure, or a bare completion signal.
 */
package app.billing;

public interface PurchaseListener {

    void onPurchaseError(String error);

    void onPurchaseDone();
}
