package ui;

/**
 * A list item view that may hold the input focus; NonScrollableListView leaves such an item in
 * place while it holds it.
 */
public interface FocusHolder {
    boolean holdsFocus();
}
