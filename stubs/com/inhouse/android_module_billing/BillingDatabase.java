// Stand-in for the in-house billing module's Room database "BillingDB": its purchases and products
// are the ones the module holds (BillingDataSource).
package com.inhouse.android_module_billing;

import androidx.room.RoomDatabase;

import dao.PurchaseDao;
import dao.SkuDao;

public abstract class BillingDatabase extends RoomDatabase {
    public abstract PurchaseDao purchaseDao();

    public abstract SkuDao skuDao();
}
