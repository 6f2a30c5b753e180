package o1;

import com.valritix.mbcphone.screen.model.common.DocumentError;

/**
 * Hears the answer to NewsLoader.markRead.
 */
public interface NewsDeletionInterface {
    void onNewsMarkedRead(boolean success, String id);

    void onMarkReadError(DocumentError error);
}
