/*
 * Shows one corporate card operation in a bottom sheet, using the operation preview view holder.
 * The card and the operation come from the arguments on first creation and from saved state
 * afterward. Both are written back on every save under the same keys, so they survive recreation.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritix.mbcphone.structures.CorpCard;
import com.valritix.mbcphone.structures.CorpCardOperation;
import com.valritix.mbcphone.widget.preview.CorpCardOperationViewHolder;

public class CorpCardOperationBottomFragment extends BaseBottomSheetFragment {
    public static final String TAG = CorpCardOperationBottomFragment.class.getCanonicalName() + "_TAG";

    private CorpCard corpCard;
    private CorpCardOperation operation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required even when restoring from saved state; without them, creation
        // fails with a RuntimeException.
        if (getArguments() == null) {
            throw new RuntimeException("Required parameters in arguments not present");
        }
        // Saved state takes precedence over the arguments, so values written in
        // onSaveInstanceState win after recreation.
        Bundle source = savedInstanceState != null ? savedInstanceState :
                getArguments();
        corpCard = source.getParcelable("CorpCard");
        operation = source.getParcelable("CorpCardOperation");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CorpCard", corpCard);
        outState.putParcelable("CorpCardOperation", operation);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            corpCard = savedInstanceState.getParcelable("CorpCard");
            operation = savedInstanceState.getParcelable("CorpCardOperation");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // The holder is built against the content frame and bound to the operation and card before
        // its root is returned for insertion.
        CorpCardOperationViewHolder holder = new CorpCardOperationViewHolder(container);
        holder.bind(operation, corpCard);
        return holder.rootView;
    }
}
