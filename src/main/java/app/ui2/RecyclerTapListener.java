/*
 * Reports single taps on RecyclerView items to a callback with the tapped child view and its
 * adapter position. Touches over a child are fed to a gesture detector whose onSingleTapUp returns
 * true, so the callback fires on the up event of a single tap. onInterceptTouchEvent always
 * returns false, so the RecyclerView and its children still handle every event.
 */
package app.ui2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {

    public interface ItemTapCallback {
        void onItemClick(View view, int position);
    }

    private ItemTapCallback listener;
    GestureDetector gestureDetector;

    public RecyclerTapListener(Context context, final ItemTapCallback listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // When no child lies under the touch, or the callback is null, the detector is not fed
        // that event.
        if(child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
