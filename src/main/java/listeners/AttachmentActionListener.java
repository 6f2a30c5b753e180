package listeners;

/**
 * An action on the list item at an index. Users name it differently (onItemClick,
 * onAttachmentDelete, onRemoveItem): each name hands on to the next, and a user overrides the one it
 * uses.
 */
public interface AttachmentActionListener {

    default void onItemClick(int index) {
        onAttachmentDelete(index);
    }

    default void onAttachmentDelete(int index) {
        onRemoveItem(index);
    }

    default void onRemoveItem(int index) {
    }
}
