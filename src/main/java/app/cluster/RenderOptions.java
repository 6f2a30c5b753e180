/*
 * Holds four on/off flags for map UI controls: compass, toolbar, my-location button and zoom
 * controls. Each flag has a getter and a setter.
 */
package app.cluster;

/**
 * Every flag defaults to false. Setters return this for chaining, e.g. new
 * RenderOptions().setCompassEnabled(true).setMyLocationButtonEnabled(true).
 */
public class RenderOptions {
	
	/**
	 * The flags are independent and are never checked against each other.
	 */
	private boolean compassEnabled, mapToolbarEnabled, myLocationButtonEnabled, zoomControlsEnabled;

	public boolean isCompassEnabled()
	{
		return compassEnabled;
	}

	public boolean isMapToolbarEnabled()
	{
		return mapToolbarEnabled;
	}

	public boolean isMyLocationButtonEnabled()
	{
		return myLocationButtonEnabled;
	}

	public boolean isZoomControlsEnabled()
	{
		return zoomControlsEnabled;
	}

	/**
	 * Returning this lets callers set several flags in one expression.
	 */
	public RenderOptions setCompassEnabled(boolean compassEnabled)
	{
		this.compassEnabled = compassEnabled;
		return this;
	}

	public RenderOptions setMapToolbarEnabled(boolean mapToolbarEnabled)
	{
		this.mapToolbarEnabled = mapToolbarEnabled;
		return this;
	}

	public RenderOptions setMyLocationButtonEnabled(boolean myLocationButtonEnabled)
	{
		this.myLocationButtonEnabled = myLocationButtonEnabled;
		return this;
	}

	public RenderOptions setZoomControlsEnabled(boolean zoomControlsEnabled)
	{
		this.zoomControlsEnabled = zoomControlsEnabled;
		return this;
	}
}
