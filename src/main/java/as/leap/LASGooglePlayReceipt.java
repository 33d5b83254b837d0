/*
 * Holds a Google Play purchase receipt in settable fields, defaulting the package name to the
 * running app's own, and turns it into a JSON object under fixed keys with the platform name
 * "GooglePlay".
 */
package as.leap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receipt represents purchase information of the current user.
 */
public class LASGooglePlayReceipt extends LASReceipt {

    @Override
    JSONObject toJson() {
        JSONObject json=new JSONObject();

        // Each field goes in under its own key; with org.json a null string field leaves its key
        // out rather than writing null.
        try {
            json.put("packageName", packageName);
            json.put("token", token);
            json.put("purchaseState", purchaseState);
            json.put("orderId", orderId);
            json.put("purchaseTime", purchaseTime);
            json.put("productId", productId);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers of toJson need no try
            // block.
            throw new RuntimeException(e);
        }
        
        return json;
    }

    @Override
    String getPlatformName() {
        return "GooglePlay";
    }

    private String packageName;

    private String token;

    /**
     * Stays 0 unless setPurchaseState is called.
     */
    private int purchaseState = 0;

    private String orderId;

    private long purchaseTime;

    private String productId;

    public LASGooglePlayReceipt() {
        super();
        // Reads the package name from the application context, so LASConfig must already hold that
        // context when a receipt is built.
        this.packageName = LASConfig.getApplicationContext()
                .getPackageName();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
