package app.accessibility;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Compatibility class for accessing {@link android.view.accessibility.AccessibilityNodeProvider} on
 * platforms that support it.
 */
public class NodeProviderHelper
{
  /**
   * Held as Object. It is null below API 16, where AccessibilityNodeProvider is not available.
   */
  private final Object provider;

  public NodeProviderHelper()
  {
    // API 19 and up get the subclass that also answers findFocus; API 16 to 18 get the base
    // provider.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      provider = new KitKatNodeProvider(this);
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      provider = new NodeProviderBase(this);
    }
    else
    {
      provider = null;
    }
  }

  /**
   * Wraps an existing provider as it is. No type check is made, and getProvider returns exactly
   * this object.
   */
  public NodeProviderHelper(Object parentProvider)
  {
    provider = parentProvider;
  }

  /**
   * @param virtualViewId A client defined virtual view id
   * @return A node info or {@code null} if no such view exists
   */
  public AccessibilityNodeInfoCompat createNode(int virtualViewId)
  {
    // Should be overridden in order to provide accessibility info
    return null;
  }

  /**
   * @param searched Searched text
   * @param virtualViewId Start id of the virtual subtree
   * @return A list of node info's.
   */
  public List<AccessibilityNodeInfoCompat> findNodesByText(String searched, int virtualViewId)
  {
    // Should be overridden in order to provide accessibility info
    return null;
  }

  /**
   * @param virtualViewId Start id of the virtual subtree
   * @return Focused node info
   */
  public AccessibilityNodeInfoCompat findFocusedNode(int virtualViewId)
  {
    // Should be overridden in order to provide accessibility info
    return null;
  }

  /**
   * @return The provider object or {@code null} if not available
   */
  public Object getProvider()
  {
    return provider;
  }

  /**
   * Performs an action on a {@link android.view.accessibility.AccessibilityNodeInfo}.
   *
   * @param virtualViewId Identifier of the node info
   * @param action - Action to be performed
   * @param arguments Optional action arguments
   * @return whether performed successfully
   */
  public boolean performNodeAction(int virtualViewId, int action, Bundle arguments)
  {
    // Should be overridden in order to provide accessibility info
    return false;
  }

  /**
   * Implementation of {@link AccessibilityNodeProvider} that delegates to
   * {@link NodeProviderHelper}.
   */
  static class NodeProviderBase extends AccessibilityNodeProvider
  {
    final NodeProviderHelper owner;

    NodeProviderBase(NodeProviderHelper view)
    {
      owner = view;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId)
    {
      AccessibilityNodeInfoCompat node = owner.createNode(virtualViewId);
      // A null node means no such virtual view, and the platform receives a null node info.
      if (node == null)
        return null;
      return node.unwrap();
    }

    @Override
    public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String searched, int virtualViewId)
    {
      final List<AccessibilityNodeInfoCompat> found = owner.findNodesByText(searched, virtualViewId);
      // A null list passes through as null, not as an empty list. Every element must be non-null,
      // since each one is converted in order.
      if (found == null)
        return null;
      final List<AccessibilityNodeInfo> results = new ArrayList<>();
      final int foundSize = found.size();
      for (int i = 0; i < foundSize; ++i)
        results.add(found.get(i).unwrap());
      return results;
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments)
    {
      return owner.performNodeAction(virtualViewId, action, arguments);
    }
  }

  /**
   * Provider that additionally supports finding the focused node.
   */
  static class KitKatNodeProvider extends NodeProviderBase
  {
    KitKatNodeProvider(NodeProviderHelper view)
    {
      super(view);
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus)
    {
      // The platform's focus argument is forwarded unchanged as findFocusedNode's parameter.
      AccessibilityNodeInfoCompat node = owner.findFocusedNode(focus);
      if (node == null)
        return null;
      return node.unwrap();
    }
  }
}
