// Stand-in for the implementation Room generates for the billing module's BillingDatabase. Its
// DAOs read the module's store; the SQLite file itself stays unopened.
package com.inhouse.android_module_billing;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.PurchaseDao;
import dao.SkuDao;

public class BillingDatabase_Impl extends BillingDatabase {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this);
    }

    @Override
    public void clearAllTables() {
        // Empties the module's in-memory maps, whereas Room's generated clearAllTables deletes
        // every row from the database tables and throws when called on the main thread.
        BillingDataSource.store().purchases.clear();
        BillingDataSource.store().products.clear();
    }

    @Override
    public PurchaseDao purchaseDao() {
        return sku -> BillingDataSource.store().purchases.get(sku);
    }

    @Override
    public SkuDao skuDao() {
        return sku -> BillingDataSource.store().products.get(sku);
    }
}
