/*
 * Checks the fields of the Google Play receipt JSON, and the range checks and distance conversions
 * of LASGeoPoint.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ReceiptAndGeoPointTest extends BackendTest {

    @Test
    public void receiptJsonCarriesTheAppsPackageName() throws Exception {
        LASGooglePlayReceipt receipt = new LASGooglePlayReceipt();
        receipt.setToken("token-1");
        receipt.setProductId("gems");
        JSONObject json = receipt.toJson();
        // The test never sets packageName; the receipt fills it in itself.
        assertEquals("as.leap", json.getString("packageName"));
        assertEquals("token-1", json.getString("token"));
        assertEquals("gems", json.getString("productId"));
        assertEquals("GooglePlay", receipt.getPlatformName());
    }

    @Test(expected = IllegalArgumentException.class)
    public void latitudeOutOfRangeIsRefused() {
        // Latitude must stay within ±90; half a degree past the edge is refused.
        new LASGeoPoint(90.5, 0);
    }

    @Test(expected = IllegalArgumentException.class)
    public void longitudeOutOfRangeIsRefused() {
        // Longitude must stay within ±180; half a degree past the edge is refused.
        new LASGeoPoint(0, -180.5);
    }

    @Test
    public void distancesAcrossOneDegreeOfTheEquator() {
        LASGeoPoint a = new LASGeoPoint(0, 0);
        LASGeoPoint b = new LASGeoPoint(0, 1);
        double km = a.distanceInKilometersTo(b);
        // One degree of longitude at the equator is about 111.3 km. Miles divide by 1.609344 km
        // per mile, and radians divide by an Earth radius of 6378.140 km.
        assertEquals(111.3, km, 0.5);
        assertEquals(km / 1.609344, a.distanceInMilesTo(b), 1e-9);
        assertEquals(km / 6378.140, a.distanceInRadiansTo(b), 1e-12);
    }
}
