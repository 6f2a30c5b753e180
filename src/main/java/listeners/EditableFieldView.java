package listeners;

/**
 * An input field's view that refreshes itself from its model when the model is marked dirty (the
 * expandable flag). It is the ExpandableView its field group expands.
 */
public interface EditableFieldView extends ExpandableView {

    boolean refreshIfDirty();

    @Override
    default boolean expand() {
        return refreshIfDirty();
    }
}
