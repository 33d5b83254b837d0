package as.leap;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes one purchase for the payment events in LASGameAnalytics. The order id stays null until
 * setOrderId() is called.
 */
public class LASIapTransciation {

    /**
     * Indicates an in-app product.
     */
    public static final String TYPE_IN_APP = "inapp";

    /**
     * Indicates a subscription product.
     */
    public static final String TYPE_SUBS = "subs";

    /**
     * The default currency of purchase. {@code USD} U.S. dollar
     */
    public static final String DEFAULT_CURRENCY = "USD";

    /**
     * The Google Play pay source.
     */
    public static final String PAYSOURCE_GOOGLE_PLAY="google_play";

    /**
     * The amazon store pay source.
     */
    public static final String PAYSOURCE_AMAZON_STORE="amazon_store";

    /**
     * The PayPal pay source.
     */
    public static final String PAYSOURCE_PALPAY="palpay";

    /**
     * The alipay pay source.
     */
    public static final String PAYSOURCE_ALIPAY="alipay";

    /**
     * Type is inapp or subs
     */
    @StringDef({LASIapTransciation.TYPE_IN_APP, LASIapTransciation.TYPE_SUBS})
    @Retention(RetentionPolicy.SOURCE)
    public static @interface Type {
    }

    /**
     * The user's order id.
     */
    private String orderId;

    /**
     * The product id you have added
     */
    private String productId;

    /**
     * The product type.
     */
    @Type
    private String type;

    /**
     * The price amount.
     */
    private long priceAmount;

    /**
     * The price currency (ac. ISO 4217)
     */
    private String priceCurrency;

    /**
     * The short title of product.
     */
    private String title;

    /**
     * The description of the product.
     */
    private String description;

    /**
     * Pay source<br>
     * e.g.<br>alipay<br>google_play<br>amazon_store
     */
    private String paySource;

    /**
     * Settable only from this package. LASGameAnalytics sets it to true when recording a failed or
     * cancelled charge.
     */
    private boolean virtualCurrency;

    private long virtualCurrencyAmount;

    /**
     * Creates an IAPTransciation.
     */
    public LASIapTransciation(String productId, @LASIapTransciation.Type String type, long priceAmount, String priceCurrency, String title, String description) {
        // Every constructor sets the pay source to PAYSOURCE_GOOGLE_PLAY. Use setPaySource() for
        // any other store.
        this.productId = productId;
        this.type = type;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
        this.title = title;
        this.description = description;
        this.paySource = PAYSOURCE_GOOGLE_PLAY;
    }

    /**
     * Creates an IAPTransciation.
     */
    public LASIapTransciation(String productId, @Type String type) {
        // Price defaults to 0 in DEFAULT_CURRENCY, with no title or description.
        this(productId, type, 0, LASIapTransciation.DEFAULT_CURRENCY, null, null);
    }

    /**
     * Creates an IAPTransciation.
     */
    public LASIapTransciation(String productId, @Type String type, long priceAmount, String priceCurrency) {
        // Title and description stay null.
        this(productId, type, priceAmount, priceCurrency, null, null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public long getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(long priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPaySource() {
        return paySource;
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    public boolean isVirtualCurrency() {
        return virtualCurrency;
    }

    void setVirtualCurrency(boolean isVirtualCurrency) {
        this.virtualCurrency = isVirtualCurrency;
    }

    public long getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    /**
     * Reported by every payment and charge reward event in LASGameAnalytics.
     */
    public void setVirtualCurrencyAmount(long virtualCurrencyAmount) {
        this.virtualCurrencyAmount = virtualCurrencyAmount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
