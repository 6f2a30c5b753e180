package app.elbetor;

import android.os.Bundle;

public interface ScreenCallbacks {
    /**
     * A failed worker request: the request params, with the joined error messages under "Errors".
     */
    void onRequestFailed(Bundle params);

    /**
     * A finished worker request: the response bundle.
     */
    void onComplete(Bundle response);
}
