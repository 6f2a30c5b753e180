/*
 * Shows office and ATM points as a vertical list and keeps it in step with the parent screen. The
 * points arrive as bundle arguments. They are read in onCreate and handed to a PointAdapter built
 * in onCreateView. When the activity reports a restored state, both steps return early and the
 * adapter stays null. The parent drives the list through filterByQuery and onLocationChanged,
 * which recompute distances, re-run the adapter's current filter and scroll to the selected point.
 * A tap on a row goes back to the parent's showPointDetails.
 */
package com.valritix.mbcphone.screen.maps;

import app.ui2.RecyclerTapListener;
import app.util.ThemeUtils;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.screen.model.docs.bank.Point;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import callbacks.ActivityStateHolder;

public class AtmListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both lists are set only from the arguments and passed to the adapter; they stay null when
     * there are no arguments.
     */
    private List<Point> atms;
    private List<Point> offices;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    private PointAdapter adapter;
    private RecyclerView.SmoothScroller smoothScroller;
    private LinearLayoutManager layoutManager;

    private boolean atmsHidden = false;

    /**
     * Recomputes each Point's distance from the given fix, then re-runs the filter with the
     * adapter's current query so the shown rows reflect the new distances. Items that are not
     * Point instances are skipped, and a null location only re-runs the filter.
     */
    private void updateDistances(Location location) {
        if (location == null){
            adapter.filter(adapter.getQuery());
            return;
        }
        for (Object point : adapter.getItems()) {
            if (point instanceof Point) {
                ((Point)point).calcDistance(location.getLatitude(), location.getLongitude());
            }
        }
        adapter.filter(adapter.getQuery());
    }

    public AtmListFragment(){

    }


    /**
     * The lists must be ArrayList instances, because they are cast before being stored.
     */
    public static AtmListFragment newInstance(final List<Point> offices, final List<Point> atms) {

        final AtmListFragment fragment = new AtmListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("offices", (ArrayList<Point>) offices);
        args.putParcelableArrayList("atms", (ArrayList<Point>) atms);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Rows for which getPoint returns null are ignored. The parent fragment must implement
     * MapScreenView.
     */
    private void onItemClick(final View view, final int position) {
        Point point = adapter.getPoint(position);
        if (point != null){
            ((MapScreenView) getParentFragment()).showPointDetails(point);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity skips reading the arguments, so offices and atms stay null.
        if (((ActivityStateHolder) getActivity()).isRestored()) {
            return;
        }

        if (getArguments() != null) {
            offices = getArguments().getParcelableArrayList("offices");
            atms = getArguments().getParcelableArrayList("atms");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle saveInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_atm_list, container, false);
        ButterKnife.bind(this, view);

        if (((ActivityStateHolder) getActivity()).isRestored()) {
            return view;
        }

        adapter = new PointAdapter(getContext(), offices, atms);

        // atmsHidden is read only here, so setAtmsHidden must be called before the view is
        // created to have any effect.
        adapter.setAtmsHidden(atmsHidden);

        // Disabling the layout turns off the pull-to-refresh gesture, so a swipe does not reach
        // onRefresh.
        swipeRefreshLayout.setEnabled(false);

        layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final int colorResId = ThemeUtils.resolveThemeColor(recyclerView.getContext(),
                R.string.key_blockHeaderBgColor, R.color.block_header_bg_color);
        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDivider(R.drawable.divider, colorResId)
                .setExcludedTypes(PointAdapter.ViewHolderItem.class)
                .setLeftInset(R.dimen.margin_common)
                .setRightInset(R.dimen.margin_common)
                .setShowLastDivider(true)
                .build();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(getContext(), this::onItemClick));

        // Created once per view and reused by onLocationChanged. SNAP_TO_START aligns the target
        // row with the top of the list instead of scrolling only until the row is visible.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is null when the restored path skipped onCreateView's setup; otherwise the
        // current query is applied again each time the fragment starts.
        if (adapter != null) {
            adapter.filter(adapter.getQuery());
        }
    }

    public void filterByQuery(String query){
        adapter.filter(query);
    }

    /**
     * Needs the adapter built by onCreateView. After the distances change, the selected point is
     * set again. If it is still among the filtered rows (index 0 or more), the list scrolls it to
     * the top; an index of -1 leaves the scroll position as it is.
     */
    public void onLocationChanged(Location location){
        if (location == null){
            return;
        }
        updateDistances(location);

        Point selectedPoint = adapter.getSelectedPoint();
        if (selectedPoint != null){
            adapter.setSelectedPoint(selectedPoint);
            int index = adapter.indexOfPoint(selectedPoint);
            if (index >= 0){
                smoothScroller.setTargetPosition(index);
                layoutManager.startSmoothScroll(smoothScroller);
            }
        }
    }

    public void setAtmsHidden(boolean hidden){
        atmsHidden = hidden;
    }

    @Override
    public void onRefresh() {

    }
}
