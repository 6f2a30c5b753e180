package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m_2;
import androidx.recyclerview.widget.n_2;

public class PageSnapHelper extends n_2 {
    private m_2 orientationHelper;

    /**
     * Rebuilt when none exists or its k() differs from the given layout manager, so a different
     * layout manager never reuses the old helper.
     */
    private m_2 getOrientationHelper(RecyclerView.o_2 layoutManager) {
        if (orientationHelper == null || orientationHelper.k() != layoutManager) {
            orientationHelper = m_2.a(layoutManager);
        }

        return orientationHelper;
    }

    @Override
    public void b(RecyclerView recyclerView) {
        super.b(recyclerView);
    }

    // Distance that aligns the target view's start with the start padding
    @Override
    public int[] c(RecyclerView.o_2 layoutManager, View targetView) {
        m_2 helper = getOrientationHelper(layoutManager);
        int targetViewLeft = helper.g(targetView);
        int startAfterPadding = helper.n();
        // The second component is always 0.
        return new int[]{targetViewLeft - startAfterPadding, 0};
    }
}
