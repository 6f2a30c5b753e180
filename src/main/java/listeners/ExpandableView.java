package listeners;

/**
 * A view of the form that brings itself up to date with its field when the field is marked
 * (WidgetField's expandable flag); true when it did.
 */
public interface ExpandableView {

    boolean expand();
}
