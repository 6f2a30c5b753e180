/*
 * Builds a sectioned list for a RecyclerView: an offices header, then office rows or a not-found
 * row, then, unless ATMs are hidden, an ATMs header with ATM rows or a not-found row. filter
 * rebuilds the items from a query and sorts the matches by distance. The header click handlers
 * then edit items in place, removing or inserting a section's rows, sending matching range
 * notifications and rotating the arrow. getItemViewType tells row kinds apart, mapping marker
 * ListItems to types 0, 1, 3 and 4 and every other item to 2.
 */
package com.valritix.mbcphone.screen.maps;

import app.util.BitmapUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.screen.model.docs.bank.Atm;
import com.valritix.mbcphone.screen.model.docs.bank.Office;
import com.valritix.mbcphone.screen.model.docs.bank.Point;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.transition.Rotate;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointViewHolder> {

    /**
     * Ascending distance, with the negative-distance rule applied by compareByDistance.
     */
    private final static Comparator<Point> DISTANCE_COMPARATOR = (o1, o2) -> compareByDistance(o1, o2);

    private String query;
    /**
     * Rows in display order: Point instances mixed with ListItem markers for headers and not-found
     * rows.
     */
    private List<Object> items = new ArrayList<>();
    private List<Point> offices;
    private List<Point> atms;
    /**
     * Current matches per section; the click handlers reinsert these when a section is expanded.
     */
    private List<Point> filteredOffices;
    private List<Point> filteredAtms;
    /**
     * Set on collapse to the index of the first shown office row, which is 1 after filter, and
     * used as the start of the removed range.
     */
    private int departmentsHeaderPos;
    private int atmsHeaderPos;
    private boolean atmsCollapsed = false;
    private boolean departmentsCollapsed = false;
    private Point selectedPoint;
    private boolean atmsHidden = false;
    private ListItem noOfficesItem;
    private ListItem noAtmsItem;

    /**
     * Seeds items with the raw points and no headers; the sectioned layout appears only after
     * filter, which iterates both lists and so needs them non-null.
     */
    public PointAdapter(Context context, List<Point> offices, List<Point> atms) {
        if (offices != null) {
            items.addAll(offices);
        }
        if (atms != null) {
            items.addAll(atms);
        }

        this.offices = offices;
        this.atms = atms;
    }

    /**
     * Matches when the address or title contains query either as typed or after lowercasing both;
     * for query "Main" and address "12 main st", only the lowercase check hits. query must be
     * non-null, which filter ensures by calling this only for a non-empty query.
     */
    private boolean matchesQuery(Point point) {
        return (point.address != null && (point.address.contains(query)
                || point.address.toLowerCase().contains(query.toLowerCase())))
                || (point.getTitle() != null
                && (point.getTitle().contains(query)
                || point.getTitle().toLowerCase().contains(query.toLowerCase())));
    }

    /**
     * departmentsCollapsed true means the office rows are removed and the arrow sits at 0 degrees.
     * False means the rows are shown, as filter leaves them. Office rows start at position 1,
     * right after the header at 0.
     */
    private void onDepartmentsHeaderClick(final PointViewHolder holder, View v) {
        boolean collapsed = !isDepartmentsCollapsed();
        setDepartmentsCollapsed(collapsed);
        Transition transition = new Rotate().addTarget(((ViewHolderHeader) holder).arrow)
                .setDuration(300L);
        // The delayed transition animates the arrow's rotation change made at the end of this
        // method.
        TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView, transition);
        int count = filteredOffices.size();
        if (collapsed) {
            if (count > 0 && offices.size() > 0) {
                // removeAll drops each office present in items, which are exactly the filtered
                // rows, and the removed range starts at the first of them and spans count rows.
                departmentsHeaderPos = items.indexOf(filteredOffices.get(0));
                items.removeAll(offices);
                notifyItemRangeRemoved(departmentsHeaderPos, count);
            } else {
                // With no office rows, index 1 holds the not-found marker, which is removed
                // instead.
                items.remove(1);
                notifyItemRangeRemoved(1, 1);
            }
        } else {
            if (count > 0 && offices.size() > 0) {
                // Expanding reinserts the filtered offices right after the header, in their sorted
                // order.
                items.addAll(1, filteredOffices);
                notifyItemRangeInserted(1, filteredOffices.size());
            } else {
                // A new marker stands in for the one removed on collapse.
                items.add(1, new ListItem("no_offices_item"));
                notifyItemRangeInserted(1, 1);
            }

        }

        ((ViewHolderHeader) holder).arrow.setRotation(collapsed ? 0 : 180);
    }

    /**
     * ATM rows are the tail of the list, so collapsing removes from the end and expanding appends.
     * atmsCollapsed true means the rows are removed, as for departments.
     */
    private void onAtmsHeaderClick(final PointViewHolder holder, View v) {
        boolean collapsed = !isAtmsCollapsed();
        setAtmsCollapsed(collapsed);
        Transition transition = new Rotate().addTarget(((ViewHolderHeader) holder).arrow)
                .setDuration(300L);
        TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView, transition);
        if (collapsed) {
            if (filteredAtms.size() > 0 && atms.size() > 0) {
                // As for offices, the range starts at the first shown ATM and spans all filtered
                // ATMs.
                atmsHeaderPos = items.indexOf(filteredAtms.get(0));
                items.removeAll(atms);
                notifyItemRangeRemoved(atmsHeaderPos, filteredAtms.size());
            } else {
                // indexOf of the last element gives its own index, size minus one, since markers
                // match only themselves; that last row is the not-found ATM marker.
                int pos = items.indexOf(items.get(items.size() - 1));
                items.remove(pos);
                notifyItemRangeRemoved(pos, 1);
            }
        } else {
            // This local shadows the field and is the current end of the list, where ATM rows or
            // the marker get appended.
            int atmsHeaderPos = items.size();
            int count = 1;
            if (filteredAtms.size() > 0 && atms.size() > 0) {
                items.addAll(filteredAtms);
                count = filteredAtms.size();
            } else {
                items.add(new ListItem("no_atms_item"));
            }

            notifyItemRangeInserted(atmsHeaderPos, count);
        }
        ((ViewHolderHeader) holder).arrow.setRotation(collapsed ? 0 : 180);
    }

    // Points with a negative (unknown) distance are placed after the others
    private static int compareByDistance(Point o1, Point o2) {
        // For distances -1 and 5, Double.compare gives -1, which is flipped to 1, so the unknown
        // point sorts after the 5; known distances 2 and 5 keep -1.
        int result = Double.compare(o1.distance, o2.distance);
        if (o1.distance < 0 || o2.distance < 0) {
            return result * -1;
        }

        return result;
    }

    private void updateArrow(ImageView arrow, boolean collapsed) {
        Drawable icon = ContextCompat.getDrawable(arrow.getContext(), R.drawable.ic_arrow_down);
        if (icon != null) {
            // mutate keeps the tint from reaching other users of the same drawable resource.
            Drawable wrappedDrawable = icon.mutate();
            BitmapUtils.tintDrawable(wrappedDrawable,
                    ThemeUtils.resolveThemeColor(arrow.getContext(),
                            R.string.key_blockHeaderTextColor, R.color.block_header_icon_color));
            arrow.setImageDrawable(wrappedDrawable);
            // Rotation 0 shows a collapsed section and 180 an expanded one, matching the click
            // handlers.
            arrow.setRotation(collapsed ? 0 : 180);
        }
    }

    public void filter(String query) {
        this.query = query;
        // Each filter starts from an empty list with both sections expanded, so the arrows and
        // rows agree again.
        items.clear();
        departmentsCollapsed = false;
        atmsCollapsed = false;
        items.add(new ListItem("header_offices"));

        filteredOffices = new ArrayList<>();

        // A non-empty query keeps only matching offices; an empty or null query keeps all of them.
        if (!TextUtils.isEmpty(this.query)) {
            for (Point office : offices) {
                if (matchesQuery(office)) {
                    filteredOffices.add(office);
                }
            }
        } else {
            filteredOffices.addAll(offices);
        }
        // An empty match set gets a not-found marker instead of rows.
        if (filteredOffices.size() == 0) {
            noOfficesItem = new ListItem("no_offices_item");
            items.add(noOfficesItem);
        } else {
            // Both the source list and the matches are sorted in place, nearest first.
            Collections.sort(offices, DISTANCE_COMPARATOR);
            Collections.sort(filteredOffices, DISTANCE_COMPARATOR);
            items.addAll(filteredOffices);
        }

        // With ATMs hidden, no ATM header or rows are added and filteredAtms is not reassigned.
        if (!atmsHidden) {
            items.add(new ListItem("header_atms"));

            filteredAtms = new ArrayList<>();
            if (!TextUtils.isEmpty(this.query)) {
                for (Point atm : atms) {
                    if (matchesQuery(atm)) {
                        filteredAtms.add(atm);
                    }
                }
            } else {
                filteredAtms.addAll(atms);
            }
            if (filteredAtms.size() == 0) {
                noAtmsItem = new ListItem("no_atms_item");
                items.add(noAtmsItem);
            } else {
                Collections.sort(atms, DISTANCE_COMPARATOR);
                Collections.sort(filteredAtms, DISTANCE_COMPARATOR);
                items.addAll(filteredAtms);
            }
        }

        // A full refresh follows, because every position may have changed.
        notifyDataSetChanged();
    }

    public List<Object> getItems() {
        return items;
    }

    public Point getPoint(int index) {
        // Negative indexes and marker rows give null; an index at or past the item count throws
        // from List.get.
        if (index < 0) return null;
        Object item = items.get(index);
        if (item instanceof Point) return (Point) item;
        return null;
    }

    public int indexOfPoint(Point point) {
        // Returns -1 when the point is absent, for example inside a collapsed section or filtered
        // out.
        return items.indexOf(point);
    }

    public String getQuery() {
        return query;
    }

    public Point getSelectedPoint() {
        return selectedPoint;
    }

    public boolean isAtmsCollapsed() {
        return atmsCollapsed;
    }

    public boolean isDepartmentsCollapsed() {
        return departmentsCollapsed;
    }

    @Override
    public void onBindViewHolder(final PointViewHolder holder, int position) {
        final Object item = items.get(position);
        switch (getItemViewType(position)) {
            case 0:
                ((ViewHolderHeader) holder).title.setText(holder.itemView.getContext().getString(R.string.Departments));
                // The arrow rotation follows the stored collapse flag, so a recycled header shows
                // the right state.
                updateArrow(((ViewHolderHeader) holder).arrow, isDepartmentsCollapsed());
                ((ViewHolderHeader) holder).arrow.setOnClickListener(v -> onDepartmentsHeaderClick(holder, v));
                break;
            case 1:
                ((ViewHolderHeader) holder).title.setText(holder.itemView.getContext().getString(R.string.ATMs));
                updateArrow(((ViewHolderHeader) holder).arrow, isAtmsCollapsed());
                ((ViewHolderHeader) holder).arrow.setOnClickListener(v -> onAtmsHeaderClick(holder, v));
                break;
            case 2:
                // Any point that is not an Office is cast to Atm to read its name.
                String name = item instanceof Office ? ((Office) item).name : ((Atm) item).name;
                // Both kinds of point carry address on the shared Point type.
                String address = ((Point) item).address;

                ((ViewHolderItem) holder).name.setText(name);
                ((ViewHolderItem) holder).address.setText(address);
                ((ViewHolderItem) holder).name.setVisibility(!TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
                ((ViewHolderItem) holder).address.setVisibility(!TextUtils.isEmpty(address) ? View.VISIBLE : View.GONE);
                break;
            case 3:
                ((ViewHolderEmptyItem) holder).empty.setText(holder.itemView.getContext().getString(R.string.offices_not_found));
                break;
            case 4:
                ((ViewHolderEmptyItem) holder).empty.setText(holder.itemView.getContext().getString(R.string.atms_not_found));
                break;
        }
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View view;

        // Types 0 and 1 share the header layout, and types 3 and 4 share the empty layout.
        switch (viewType) {
            case 0:
            case 1:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.list_item_point_header, parent, false);
                return new ViewHolderHeader(view);
            case 2:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.list_item_point_item, parent, false);
                return new ViewHolderItem(view);
            case 3:
            case 4:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.list_item_empty, parent, false);
                return new ViewHolderEmptyItem(view);
        }

        return null;
    }

    public void setAtmsCollapsed(boolean atmsCollapsed) {
        this.atmsCollapsed = atmsCollapsed;
    }

    public void setDepartmentsCollapsed(boolean departmentsCollapsed) {
        this.departmentsCollapsed = departmentsCollapsed;
    }

    public void setAtmsHidden(boolean atmsHidden) {
        this.atmsHidden = atmsHidden;
    }

    public void setSelectedPoint(Point selectedPoint) {
        this.selectedPoint = selectedPoint;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Marker values map to the header and not-found types; every other item, including each
        // Point, falls through to type 2.
        Object item = items.get(position);
        if (item instanceof ListItem) {
            String value = ((ListItem) item).value;
            if (value.equals("header_offices")) {
                return 0;
            } else if (value.equals("header_atms")) {
                return 1;
            } else if (value.equals("no_offices_item")) {
                return 3;
            } else if (value.equals("no_atms_item")) {
                return 4;
            }
        }

        return 2;
    }


    /**
     * Marker row whose value string picks its view type; it does not override equals, so list
     * lookups match it only by identity.
     */
    private static class ListItem {
        public String value;

        public ListItem(String value) {
            this.value = value;
        }
    }

    /**
     * Common base type, so a single adapter can hold header, point and empty holders.
     */
    public static class PointViewHolder extends RecyclerView.ViewHolder {

        public PointViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolderItem extends PointViewHolder {

        @BindView(R.id.name)
        public TextView name;

        @BindView(R.id.address)
        public TextView address;

        public ViewHolderItem(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the annotated name and address fields from the row view.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ViewHolderHeader extends PointViewHolder {

        @BindView(R.id.title)
        public TextView title;

        @BindView(R.id.arrow)
        public ImageView arrow;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            // Binding fills title and arrow, which onBindViewHolder and the click handlers cast to
            // and use.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ViewHolderEmptyItem extends PointViewHolder {

        @BindView(android.R.id.empty)
        public TextView empty;

        public ViewHolderEmptyItem(View itemView) {
            super(itemView);
            // The empty TextView receives the offices or ATMs not-found text depending on the view
            // type.
            ButterKnife.bind(this, itemView);
        }
    }

}
