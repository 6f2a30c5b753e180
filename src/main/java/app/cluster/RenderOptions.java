package app.cluster;

/**
 * Every flag defaults to false. Setters return this for chaining, e.g. new
 * RenderOptions().setShowCount(true).setShowIcon(true).
 */
public class RenderOptions {
	
	private boolean showCount, showOutline, showIcon, showTitle;

	public boolean getShowCount()
	{
		return showCount;
	}

	public boolean getShowOutline()
	{
		return showOutline;
	}

	public boolean getShowIcon()
	{
		return showIcon;
	}

	public boolean getShowTitle()
	{
		return showTitle;
	}

	public RenderOptions setShowCount(boolean showCount)
	{
		this.showCount = showCount;
		return this;
	}

	public RenderOptions setShowOutline(boolean showOutline)
	{
		this.showOutline = showOutline;
		return this;
	}

	public RenderOptions setShowIcon(boolean showIcon)
	{
		this.showIcon = showIcon;
		return this;
	}

	public RenderOptions setShowTitle(boolean showTitle)
	{
		this.showTitle = showTitle;
		return this;
	}
}
