// Stand-in for the in-house billing module's product DAO (also imported as catalog.ProductCatalog).
package dao;

import product.ProductDetails;

public interface SkuDao {
    ProductDetails getProduct(String sku);
}
