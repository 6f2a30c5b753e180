package app.elbetor;

import android.os.Bundle;

public interface ScreenCallbacks {
    void onPrepare(Bundle params);

    /**
     * onPrepare takes request params; onComplete receives the response bundle instead.
     */
    void onComplete(Bundle response);
}
