/*
 * Wraps a single Drawable and forwards drawing, sizing, state, tint, level and visibility calls to
 * it. It registers itself as the child's callback, so the child's invalidate and schedule requests
 * are reissued from the wrapper to whatever hosts it. setDrawable swaps the child and detaches the
 * old one. The forwarding methods all dereference the child, so they need a non-null drawable.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback
{

	private Drawable drawable;

	public DrawableWrapper(Drawable drawable)
	{
		setDrawable(drawable);
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	public void setDrawable(Drawable drawable)
	{
		// Detaching the old child's callback stops it from invalidating or scheduling through this
		// wrapper after it is replaced.
		if (this.drawable != null)
			this.drawable.setCallback(null);

		this.drawable = drawable;
		// A null child is accepted here, but every later forwarded call would then fail.
		if(drawable != null){
			drawable.setCallback(this);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		drawable.draw(canvas);
	}

	@Override
	public int getChangingConfigurations()
	{
		return drawable.getChangingConfigurations();
	}

	@Override
	public Drawable getCurrent()
	{
		return drawable.getCurrent();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth()
	{
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getMinimumHeight()
	{
		return drawable.getMinimumHeight();
	}

	@Override
	public int getMinimumWidth()
	{
		return drawable.getMinimumWidth();
	}

	@Override
	public int getOpacity()
	{
		return drawable.getOpacity();
	}

	@Override
	public boolean getPadding(Rect padding)
	{
		return drawable.getPadding(padding);
	}

	@Override
	public int[] getState()
	{
		return drawable.getState();
	}

	@Override
	public Region getTransparentRegion()
	{
		return drawable.getTransparentRegion();
	}

	@Override
	public void invalidateDrawable(Drawable who)
	{
		// invalidateSelf goes to the wrapper's own callback, so a host redraws whenever the child
		// changes.
		invalidateSelf();
	}

	@Override
	public boolean isAutoMirrored()
	{
		// DrawableCompat covers framework methods that older API levels may lack.
		return DrawableCompat.isAutoMirrored(drawable);
	}

	@Override
	public boolean isStateful()
	{
		return drawable.isStateful();
	}

	@Override
	public void jumpToCurrentState()
	{
		drawable.jumpToCurrentState();
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		// Keeps the child's bounds identical to the wrapper's, so it draws in the same area.
		drawable.setBounds(bounds);
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		// The child's result tells the framework whether the level change needs a redraw.
		return drawable.setLevel(level);
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when)
	{
		// The request is rescheduled with the wrapper as the drawable, not the child.
		this.scheduleSelf(what, when);
	}

	@Override
	public void setAlpha(int alpha)
	{
		drawable.setAlpha(alpha);
	}

	@Override
	public void setAutoMirrored(boolean mirrored)
	{
		DrawableCompat.setAutoMirrored(drawable, mirrored);
	}

	@Override
	public void setChangingConfigurations(int configs)
	{
		drawable.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		drawable.setColorFilter(cf);
	}

	@Override
	public void setDither(boolean dither)
	{
		drawable.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter)
	{
		drawable.setFilterBitmap(filter);
	}

	@Override
	public void setHotspot(float x, float y)
	{
		DrawableCompat.setHotspot(drawable, x, y);
	}

	@Override
	public void setHotspotBounds(int left, int top, int right, int bottom)
	{
		DrawableCompat.setHotspotBounds(drawable, left, top, right, bottom);
	}

	@Override
	public boolean setState(int[] stateSet)
	{
		// Overriding setState directly hands the state to the child, and getState reads it back
		// from the child.
		return drawable.setState(stateSet);
	}

	@Override
	public void setTint(int tintColor)
	{
		DrawableCompat.setTint(drawable, tintColor);
	}

	@Override
	public void setTintList(ColorStateList tint)
	{
		DrawableCompat.setTintList(drawable, tint);
	}

	@Override
	public void setTintMode(PorterDuff.Mode tintMode)
	{
		DrawableCompat.setTintMode(drawable, tintMode);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart)
	{
		// super runs first to update the wrapper's own visibility flag. The child is always called
		// afterwards, because it is the left operand of ||. For example, if only the wrapper
		// changed, the result is false || true, which is true.
		boolean changed = super.setVisible(visible, restart);
		return drawable.setVisible(visible, restart) || changed;
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what)
	{
		// Unscheduling mirrors scheduleDrawable by going through the wrapper's own callback.
		this.unscheduleSelf(what);
	}

}
