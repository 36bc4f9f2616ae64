/*
 * Parses the two fields the app reads from the service's purchase JSON.
 */
package hydration.watertracker.waterreminder.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it in its purchase data (JSON).
 */
public class IabPurchase {
  String sku;
  int purchaseState;

  public IabPurchase(String jsonPurchaseInfo) throws JSONException {
    JSONObject o = new JSONObject(jsonPurchaseInfo);
    // A missing productId throws JSONException, which IabHelper turns into a bad-response result;
    // a missing purchaseState is read as 1.
    sku = o.getString("productId");
    // 0 purchased, 1 canceled, 2 refunded
    purchaseState = o.optInt("purchaseState", 1);
  }

  public int getPurchaseState() {
    return purchaseState;
  }
}
