package app.contract;

import android.os.Bundle;

/**
 * A list screen that is told the outcome of a change to one of its items.
 */
public interface Callback<T> {

    int indexOf(T item);

    void onDataLoaded(Bundle data);

    void onLoadFailed(String error);
}
