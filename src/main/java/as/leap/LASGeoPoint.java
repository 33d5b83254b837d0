package as.leap;

import android.location.Location;

/**
 * Represents a latitude / longitude point.
 */
public class LASGeoPoint {

    /**
     * Distances in kilometres are divided by this value to get miles, so 16.09344 km gives 10
     * miles.
     */
    public static final double ONE_KM_TO_MILES = 1.609344;

    /**
     * Kilometres are divided by this radius to get radians, so 6378.14 km gives 1.0 radian.
     */
    public static final double EARTH_MEAN_RADIUS_KM = 6378.140;

    private double latitude = 0.0;

    private double longitude = 0.0;

    /**
     * Creates a new default point with latitude and longitude set to 0.0.
     */
    public LASGeoPoint() {
    }

    /**
     * Creates a new point with the specified latitude and longitude.
     */
    public LASGeoPoint(double latitude, double longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
    }

    /**
     * Sets the latitude. Throws {@link IllegalArgumentException} if it does not lie in the
     * range [-90.0, 90.0].
     */
    public void setLatitude(double latitude) {
        // Both bounds are inclusive, so ±90.0 is accepted. NaN fails both comparisons and is
        // stored.
        if ((latitude > 90.0) || (latitude < -90.0)) {
            throw new IllegalArgumentException("Latitude must be within the range (-90.0, 90.0).");
        }
        this.latitude = latitude;
    }

    /**
     * Gets the latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Sets the longitude. Throws {@link IllegalArgumentException} if it does not lie in the
     * range [-180.0, 180.0].
     */
    public void setLongitude(double longitude) {
        // Both bounds are inclusive, so ±180.0 is accepted.
        if ((longitude > 180.0) || (longitude < -180.0)) {
            throw new IllegalArgumentException("Longitude must be within the range (-180.0, 180.0).");
        }
        this.longitude = longitude;
    }

    /**
     * Gets the longitude.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get distance in kilometers between this point and another LASGeoPoint.
     */
    public double distanceInKilometersTo(LASGeoPoint point) {
        // The empty provider name is only a label. Only the coordinates matter for distanceTo.
        Location pointA = new Location("");
        pointA.setLatitude(this.latitude);
        pointA.setLongitude(this.longitude);

        Location pointB = new Location("");
        pointB.setLatitude(point.latitude);
        pointB.setLongitude(point.longitude);

        // Location.distanceTo returns meters
        return pointA.distanceTo(pointB) / 1000.0;
    }

    /**
     * Get distance in miles between this point and another LASGeoPoint.
     */
    public double distanceInMilesTo(LASGeoPoint point) {
        return distanceInKilometersTo(point) / ONE_KM_TO_MILES;
    }

    /**
     * Get distance in radians between this point and another LASGeoPoint.
     */
    public double distanceInRadiansTo(LASGeoPoint point) {
        // Derived from the kilometre distance, so it carries the float precision of
        // Location.distanceTo.
        return distanceInKilometersTo(point) / EARTH_MEAN_RADIUS_KM;
    }

    @Override
    public String toString() {
        return "[Latitude = " + this.latitude + " , Longitude = " + this.longitude + "]";
    }
}
