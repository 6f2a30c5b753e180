package contracts;

import callbacks.FormController;

/**
 * A screen that edits one goods or works line of a document; its bottom sheets reach the line's
 * form through it.
 */
public interface GoodsFormHost {

    FormController getFormController();
}
