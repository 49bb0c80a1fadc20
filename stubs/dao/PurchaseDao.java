// Stand-in for the in-house billing module's purchase DAO.
package dao;

import entity.PurchaseEntity;

public interface PurchaseDao {
    PurchaseEntity getPurchase(String sku);
}
