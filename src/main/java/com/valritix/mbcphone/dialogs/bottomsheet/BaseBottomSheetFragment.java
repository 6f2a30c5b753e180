/*
 * Hosts subclass content inside a shared bottom-sheet layout and sizes the sheet once, after its
 * first layout pass. onCreateView inflates the shared layout, asks the subclass for its view
 * through createContentView, and swaps that view into the content frame. onViewCreated restores
 * the saved height mode, then registers a one-shot global layout listener. That listener expands
 * the sheet, collapses it, or sets the peek height to the measured content plus the divider. The
 * height mode therefore has to be set before the view is created to take effect, and it is carried
 * across instance state under the INITIAL_HEIGHT key.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.valritix.mbcphone.siab.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Null until set or restored; initBottomSheetBehavior turns null into BY_CONTENT.
     */
    private HeightMode heightMode;

    public void setHeightMode(HeightMode heightMode) {
        this.heightMode = heightMode;
    }

    /**
     * Called from onCreateView with the content frame as container. The frame is cleared and the
     * returned view is then added to it, so the view should be inflated without attaching it to
     * the container.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedInstanceState);

    /**
     * Sets the peek height to the content's measured height plus the divider's measured height and
     * vertical margins. For example, content of 300 px, a 1 px divider and margins of 8 and 8 give
     * a peek of 317 px. Returns without touching the behavior if either the divider or the content
     * view is not found.
     */
    private void applyContentHeight(BottomSheetDialog dialog, BottomSheetBehavior behavior) {
        View divider = dialog.findViewById(R.id.divider);
        if (divider == null) {
            return;
        }
        // Re-measures at the current width exactly, with the current height as an upper bound, so
        // getMeasuredHeight reports the wrapped size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(divider.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(divider.getHeight(), View.MeasureSpec.AT_MOST);
        divider.measure(widthSpec, height);
        // The cast assumes the divider sits in a RelativeLayout; its top and bottom margins are
        // added to the peek height.
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();

        ViewGroup content = dialog.findViewById(androidx.biometric.R.id.content);
        if (content == null) {
            return;
        }
        widthSpec = View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY);
        height = View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.AT_MOST);
        content.measure(widthSpec, height);
        // measured content plus the divider with its margins
        behavior.setPeekHeight(content.getMeasuredHeight() + divider.getMeasuredHeight()
                + dividerParams.topMargin + dividerParams.bottomMargin);
    }

    private void initBottomSheetBehavior(View view) {
        if (heightMode == null) {
            heightMode = HeightMode.BY_CONTENT;
        }
        // Sizing waits for a global layout so the views have real widths and heights to measure
        // against.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The cast holds because a BottomSheetDialogFragment creates a BottomSheetDialog
                // as its dialog.
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                //view we need is enclosed in FrameLayout: R.id.design_bottom_sheet
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet == null)
                    return;
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                // BY_CONTENT leaves the sheet state alone and only adjusts the peek height.
                // COLLAPSED and any other value end in the collapsed state.
                switch (heightMode) {
                    case EXPANDED:
                        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case BY_CONTENT:
                        applyContentHeight(dialog, behaviour);
                        break;
                    case COLLAPSED:
                    default:
                        behaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                }
                // Removed after the first successful pass, so later layout changes do not resize
                // the sheet again. When the sheet frame is missing, the early return skips this
                // removal and the listener runs again on the next layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared layout supplies the content frame and the divider that applyContentHeight
        // measures.
        View parent = inflater.inflate(R.layout.fragment_bottomsheet, container, false);
        ViewGroup frame = parent.findViewById(androidx.biometric.R.id.content);
        View content = createContentView(inflater, frame, savedInstanceState);
        // Clears any children the shared layout placed in the frame before inserting the subclass
        // view.
        frame.removeAllViews();
        frame.addView(content);
        return parent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the enum as a Serializable; a null mode is saved as null and becomes BY_CONTENT
        // once initBottomSheetBehavior runs.
        outState.putSerializable("INITIAL_HEIGHT", heightMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the mode before initBottomSheetBehavior so the layout listener uses it. It also
        // replaces any value set earlier through setHeightMode, including one set in a subclass
        // onCreate.
        if (savedInstanceState != null) {
            heightMode = (HeightMode) savedInstanceState.getSerializable("INITIAL_HEIGHT");
        }
        initBottomSheetBehavior(view);
    }

    public enum HeightMode {
        BY_CONTENT, EXPANDED, COLLAPSED;
    }
}
