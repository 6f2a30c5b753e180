/*
 * Lets the user toggle the selection of a list row by swiping it: a left swipe selects the row and
 * a right swipe deselects it. Rows the adapter marks as not selectable neither move nor react.
 * getMovementFlags reads the row's check view to allow only the direction that reverses its state.
 * While a swipe is in progress, onChildDraw fills the uncovered strip with the delete background
 * color. Dragging is off, and swiping can be switched off as a whole.
 */
package app.ui2;

import app.util.ThemeUtils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.adapters.SelectableListAdapter;
import com.valritix.mbcphone.siab.R;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private final SelectableListAdapter adapter;
    /**
     * Reused on every frame instead of allocating a new Paint per draw.
     */
    private final Paint paint;
    private boolean swipeEnabled;

    public SwipeDeleteCallback(SelectableListAdapter adapter) {
        // no drag directions; swipe to the left and to the right
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        paint = new Paint();
        swipeEnabled = true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int adapterPos = viewHolder.getAdapterPosition();
        // The adapter decides which positions take part.
        if (!adapter.isSelectable(adapterPos))
            return;

        if (direction == ItemTouchHelper.LEFT)
            adapter.select(adapterPos);
        else
            adapter.deselect(adapterPos);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * A visible delete button allows only RIGHT; otherwise only LEFT is allowed. So the next
     * swipe always reverses the row's current state.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!adapter.isSelectable(viewHolder.getAdapterPosition()))
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);

        int swipeFlags = 0;
        // Every view holder must implement SelectableListAdapter.SelectableItemViews, since it is
        // cast without a check.
        View deleteButton = ((SelectableListAdapter.SelectableItemViews) viewHolder).getCheckView();
        if (deleteButton.getVisibility() == View.VISIBLE)
            swipeFlags = ItemTouchHelper.RIGHT;
        else
            swipeFlags = ItemTouchHelper.LEFT;

        return ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // Fraction of the row width the swipe must pass to count.
        return SelectableListAdapter.defaultWeight;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public void onChildDraw(
            Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            float dX, float dY, int actionState, boolean isCurrentlyActive
    ) {
        if (!adapter.isSelectable(viewHolder.getAdapterPosition()))
            return;

        // For any actionState other than ACTION_STATE_SWIPE, nothing is painted and super.onChildDraw is not called either.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE)
            return;

        View itemView = viewHolder.itemView;

        int backgroundColor = ThemeUtils.resolveActionBarColor(recyclerView.getContext(), R.color.delete_btn_background_color);
        paint.setColor(backgroundColor);
        RectF rect;
        // Positive dX is a right swipe, painted from the row's left edge; negative dX is a left
        // swipe, painted back from the right edge. For example, right 1080 and dX -200 give a
        // strip from 880 to 1080.
        if (dX > 0)
            rect = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
        else
            rect = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

        c.drawRect(rect, paint);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every move.
        return false;
    }
}
