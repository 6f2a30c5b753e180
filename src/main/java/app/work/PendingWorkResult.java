package app.work;

import android.os.Bundle;

/**
 * The outcome of an action scenario, kept until the screen that started it takes it. The request
 * code is the scenario's own and is not kept.
 */
public class PendingWorkResult<T> {

    private final boolean success;
    private final T data;
    private final Bundle errorBundle;

    public PendingWorkResult(int requestCode, boolean success, T data, Bundle errorBundle) {
        this.success = success;
        this.data = data;
        this.errorBundle = errorBundle;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public Bundle getErrorBundle() {
        return errorBundle;
    }
}
