/*
 * Extends StatusListener, so one presenter receives both the billing status and the screen's taps.
 * The purchase clicks pass the Activity along with them.
 */
package app.premium;

import android.app.Activity;
import android.view.View;

import java.util.List;

import app.billing.StatusListener;

/**
 * What the paywall screen asks of its presenter: PaywallView reports the taps, the billing module
 * the status and the loaded products.
 */
public interface PaywallListener extends StatusListener {
    View getView();

    void onResume();

    void onClose();

    void onDestroy();

    /**
     * A raw List, like the one ProductCarousel.setProducts takes and casts item by item to
     * ProductDetails.
     */
    void onProductsLoaded(List skuDetailsList);

    void onYearlyClicked(Activity activity);

    void onMonthlyClicked(Activity activity);

    void onInAppClicked(Activity activity);

    void onRestoreClicked();

    void onSendEmailClicked();

    /**
     * The screen that hosts the paywall; onClose asks it to close.
     */
    interface PremiumViewListener {
        void onClose();
    }
}
