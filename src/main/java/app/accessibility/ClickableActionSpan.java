package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Clickable span that, when clicked, asks its owning node to perform the given action,
 * passing the span id as an argument.
 */
public final class ClickableActionSpan extends ClickableSpan
{
  private final int spanId;
  private final AccessibilityNodeInfoCompat owner;
  private final int actionId;

  public ClickableActionSpan(int spanId, AccessibilityNodeInfoCompat owner, int actionId)
  {
    this.spanId = spanId;
    this.owner = owner;
    this.actionId = actionId;
  }

  @Override
  public void onClick(View widget)
  {
    // A new bundle is built on every click; the span id under ACCESSIBILITY_CLICKABLE_SPAN_ID is
    // its only entry.
    final Bundle arguments = new Bundle();
    arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
    owner.performAction(actionId, arguments);
  }
}
