/*
 * Base for store receipts, each giving its JSON and its platform name.
 */
package as.leap;

import org.json.JSONObject;

/**
 * A receipt of a purchase, as one store describes it.
 */
public abstract class LASReceipt {

    abstract JSONObject toJson();

    abstract String getPlatformName();
}
