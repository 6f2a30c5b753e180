package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

public class PageSnapHelper extends PagerSnapHelper {
    private OrientationHelper orientationHelper;

    /**
     * Rebuilt when none exists or its getLayoutManager() differs from the given layout manager, so a different
     * layout manager never reuses the old helper.
     */
    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null || orientationHelper.getLayoutManager() != layoutManager) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return orientationHelper;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    // Distance that aligns the target view's start with the start padding
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        OrientationHelper helper = getOrientationHelper(layoutManager);
        int targetViewLeft = helper.getDecoratedStart(targetView);
        int startAfterPadding = helper.getStartAfterPadding();
        // The second component is always 0.
        return new int[]{targetViewLeft - startAfterPadding, 0};
    }
}
