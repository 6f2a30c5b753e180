package listeners;

import android.view.View;

/**
 * The action and delete buttons of an attachment row (the int is the row's index).
 */
public interface AttachmentEventListener {

    void onActionButtonClick(View view, int index);

    void onDeleteButtonClick(View view, int index);
}
