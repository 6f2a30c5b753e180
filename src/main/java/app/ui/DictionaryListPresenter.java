/*
 * Presents a dictionary's entries as a list for single or multiple selection, configured through
 * the fragment arguments. draw builds the list with an empty adapter. refresh then loads the
 * entries once from DictionaryProvider and flags preselected ones by comparing normalised
 * descriptions. In single mode a click returns the item at once through the callback. In multiple
 * mode a click toggles a flag, and notifySelection returns every flagged item. The multi-select
 * button is enabled or disabled as the flags change.
 */
package app.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.DownloadListener;
import app.model.DictionaryCatalog;
import app.ui2.DictionaryController;
import app.ui2.DictionaryProvider;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.DictionaryRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDictionaryData;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CustomDictionary;
import com.valritix.mbcphone.view.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DictionaryListPresenter implements DictionaryView, DownloadListener {

    private Fragment fragment;
    private RecyclerView recyclerView;
    private DictionaryRVAdapter adapter;
    private DictionaryCatalog dictionary;
    private boolean multipleSelection;
    private DictionaryController.ResultCallback selectionCallback;
    private DictionaryProvider dataSource;

    /**
     * Lowercases (default locale) and removes all whitespace, so "New  York" and "newyork" compare
     * equal.
     */
    private static String normalize(String str) {
        return str.toLowerCase().replaceAll("\\s", "");
    }

    private List<String> normalizeAll(List<String> items) {
        List<String> normalized = new ArrayList<String>();

        for (String item : items) {
            normalized.add(normalize(item));
        }

        return normalized;
    }

    /**
     * Every adapter entry must be a CustomDictionary. Flagged entries are returned in list order.
     */
    private ArrayList<ContentValues> collectSelectedItems() {
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();

        for (BaseDictionaryData entry : adapter.getData()) {
            CustomDictionary target = (CustomDictionary) entry;

            if (target.isFlag()) {
                data.add(entry.toContentValues());
            }
        }

        return data;
    }

    /**
     * The selection argument must exist for the current mode; refresh checks containsKey before
     * calling this. Each entry's flag is overwritten, so entries not listed are cleared.
     */
    private void markSelection(List<BaseDictionaryData> data) {
        List<String> userSelected;

        if (multipleSelection) {
            userSelected = normalizeAll(fragment.getArguments().getStringArrayList("SelectedValues"));
        } else {
            userSelected = Collections.singletonList(normalize(fragment.getArguments().getString("SelectedValue")));
        }

        for (BaseDictionaryData entry : data) {
            CustomDictionary target = (CustomDictionary) entry;
            target.setFlag(userSelected.indexOf(normalize(target.getDescription())) >= 0);
        }
    }

    /**
     * Does nothing without a callback. Results carry the fragment.getArguments() contents plus
     * IS_MULTIPLE_SELECTION set to true and all flagged items.
     */
    public void notifySelection() {
        if (selectionCallback != null) {
            Bundle results = new Bundle();
            results.putAll(fragment.getArguments());
            results.putBoolean("IS_MULTIPLE_SELECTION", true);
            results.putParcelableArrayList("DICTIONARY_ITEMS", collectSelectedItems());
            selectionCallback.onResult(results);
        }
    }

    /**
     * The fragment must already have arguments, because the mode is read here and the selection
     * keys later.
     */
    public DictionaryListPresenter(Fragment fragment, ClientProfile customerInfo, DictionaryCatalog dictionary) {
        this.fragment = fragment;
        this.dataSource = new DictionaryProvider(fragment, customerInfo);
        this.dictionary = dictionary;
        this.multipleSelection = fragment.getArguments().getBoolean("IS_MULTIPLE_SELECTION", false);
    }

    @Override
    public View draw() {
        // Inflated without a parent; pull-to-refresh is turned off on the swipe container.
        View view = fragment.getLayoutInflater().inflate(R.layout.swipe_refresh_layout, null);
        View swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setEnabled(false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        @ColorInt int separatorColor = ThemeUtils.resolveThemeColor(recyclerView.getContext(), R.string.key_dividerColor, R.color.lightGreyBlue);

        DividerDecoration decoration = new DividerDecoration.Builder(recyclerView.getContext())
                .setDividerSize(R.dimen.medium_horizontal_margin)
                .setDivider(R.drawable.divider, separatorColor)
                .setLeftInset(R.dimen.page_side_margin).setRightInset(R.dimen.page_side_margin)
                .setShowLastDivider(true)
                .build();

        recyclerView.addItemDecoration(decoration);

        adapter = new DictionaryRVAdapter(dictionary);
        adapter.setItemClickCallback(this);
        recyclerView.setAdapter(adapter);
        // Starting with empty data lets the first refresh see zero items and load.
        adapter.setData(new ArrayList<>());

        return view;
    }

    @Override
    public void showError(String message) {
        EmptyHelper.handle(this, message);
    }

    @Override
    public void onItemClick(int position) {
        CustomDictionary dataItem = (CustomDictionary) adapter.getItem(position);

        if (multipleSelection) {
            // Toggles the flag and redraws the whole list. The select button is enabled only while
            // at least one item is flagged.
            dataItem.setFlag(!dataItem.isFlag());
            adapter.notifyDataSetChanged();

            int selectedCount = collectSelectedItems().size();
            fragment.getView().findViewById(R.id.select_multiple_items_btn).setEnabled(selectedCount > 0);
        } else {
            // Single mode replies at once with the fragment arguments plus the clicked item;
            // without a callback the click does nothing.
            if (selectionCallback != null) {
                Bundle results = new Bundle();
                results.putAll(fragment.getArguments());
                results.putParcelable("DictionaryItemData", dataItem.toContentValues());
                selectionCallback.onResult(results);
            }
        }
    }

    @Override
    public void setOnItemSelected(DictionaryController.ResultCallback callback) {
        selectionCallback = callback;
    }

    @Override
    public void refresh() {
        // Loads only while the adapter is empty. A dictionary that yielded no rows is asked for
        // again on each refresh.
        if (adapter.getItemCount() > 0) {
            return;
        }

        List<Pair<String, String>> data = dataSource.getItems(dictionary.getDictionaryName());

        // With null data the list stays empty and the button state is left as it was.
        if (data != null) {
            boolean containsSelection = multipleSelection
                    ? fragment.getArguments().containsKey("SelectedValues")
                    : fragment.getArguments().containsKey("SelectedValue");
            List<BaseDictionaryData> dictionaries = DictionaryCatalog.buildDictionaries(data);

            if (containsSelection) {
                markSelection(dictionaries);
            }

            adapter.setData(dictionaries);
            View multicoiceBtn = fragment.getView().findViewById(R.id.select_multiple_items_btn);
            // Enabled whenever a preselection key exists, even when no entry matched it.
            multicoiceBtn.setEnabled(containsSelection);
        }
    }
}
