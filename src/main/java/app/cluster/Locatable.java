/*
 * Exposes a latitude and longitude pair that callers may both read and overwrite.
 */
package app.cluster;

public interface Locatable
{

	double getLatitude();

	double getLongitude();

	void setLatitude(double latitude);
	void setLongitude(double longitude);

}
