/*
 * Contract for a view that draws itself and saves state into a Bundle.
 */
package app.elbetor;

import android.os.Bundle;

public interface StatefulView {
    void draw();

    void saveState(Bundle outState);
}
