/*
 * Map from product id to purchase, filled by IabHelper through the package-private addPurchase.
 */
package hydration.watertracker.waterreminder.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the billing service reported, by product id.
 */
public class IabInventory {
  Map<String, IabPurchase> purchases = new HashMap<>();

  void addPurchase(IabPurchase purchase) {
    // A second purchase of the same product replaces the first.
    purchases.put(purchase.sku, purchase);
  }

  /** Null when the product is not among the reported purchases. */
  public IabPurchase getPurchase(String sku) {
    return purchases.get(sku);
  }
}
