/*
 * Gives one shared handle on the Room purchase database and answers whether a key is purchased,
 * keeping each answer in memory. Writes made through the returned DAOs bypass that memory, so
 * clearCache must follow them before isPurchased can see the change.
 */
package app.billing;

import android.content.Context;

import androidx.room.Room;

import com.inhouse.android_module_billing.BillingDatabase;

import dao.PurchaseDao;
import dao.SkuDao;
import entity.PurchaseEntity;

import java.util.HashMap;

public class BillingRepository {

    private static BillingRepository instance;

    private BillingDatabase database;

    private HashMap purchaseCache = new HashMap();

    private BillingRepository(Context context) {
        // allowMainThreadQueries lets isPurchased query on the UI thread without Room throwing.
        database = Room.databaseBuilder(context, BillingDatabase.class, "BillingDB").allowMainThreadQueries().build();
    }

    public static synchronized BillingRepository getInstance(Context context) {
        // Only the first caller's context builds the database; later contexts are ignored.
        if (instance == null) instance = new BillingRepository(context);
        return instance;
    }

    // Cached lookup; a stored state of 1 means purchased.
    public boolean isPurchased(String key) {
        if (purchaseCache != null && purchaseCache.containsKey(key)) {
            // Boolean.TRUE.equals turns a null cached value into false instead of throwing.
            return Boolean.TRUE.equals(purchaseCache.get(key));
        }

        PurchaseEntity purchase = database.purchaseDao().getPurchase(key);
        if (purchase != null) {
            purchaseCache.put(key, purchase.getPurchaseState() == 1);
            return purchase.getPurchaseState() == 1;
        }
        // Misses are cached as false too, so a purchase stored later stays unseen until
        // clearCache.
        purchaseCache.put(key, false);
        return false;
    }

    public void clearCache() {
        purchaseCache.clear();
    }

    public PurchaseDao getPurchaseDao() {
        return database.purchaseDao();
    }

    public SkuDao getSkuDao() {
        return database.skuDao();
    }
}
