/*
 * Connects a dictionary presenter to one screen's search box and its ready, add and multi-select
 * buttons. The constructor reads the arguments and looks up the dictionary. createView then builds
 * the presenter and the layout, and it must run before onResume, refreshList, onDestroyView or any
 * search event, because all of them use the presenter it stores. Typed or submitted search text
 * passes through applySearch into the shared searchText field and the presenter, and saveState
 * writes that field so createView can restore it. Search listeners are attached in onResume and
 * removed in onDestroyView, so the initial text set while binding the view does not reach them.
 */
package app.ui2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.contract.DataReceiverHolder;
import listeners.DictionaryListener;
import app.model.DictionaryCatalog;
import app.ui.BankDetailsPresenter;
import app.ui.DictionaryFragmentPresenter;
import app.ui.DictionaryListPresenter;
import app.ui.DictionaryView;

import com.valritix.mbcphone.activities.DictionaryItemFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.view.Keyboard;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Drives one dictionary picker screen. It reads options from the holder's getArguments() bundle and builds
 * the matching presenter. The result goes either through dismiss() and the listener or through getActivity()
 * finishing with RESULT_OK, depending only on whether the holder is a DialogFragment. The holder is always
 * cast to Fragment, so it must be one.
 */
public class DictionaryController {

    /**
     * Receives the finished result bundle. The constructor sets it to finishWithResult, and the
     * same instance serves as the presenter's item-selected handler and as the ready button's
     * output.
     */
    public interface ResultCallback {
        void onResult(Bundle result);
    }

    /**
     * Must be a Fragment. Whether it is also a DialogFragment decides which search widget is used
     * and how the result leaves the screen.
     */
    private DataReceiverHolder holder;
    private DictionaryView dictionaryView;
    private DictionaryListener listener;
    private DictionaryCatalog dictionary;
    /**
     * Current filter text. It is restored from saved state or the "Search" argument, replaced by
     * applySearch, and trimmed to MAX_LENGTH when the ready button is pressed.
     */
    private String searchText;
    /**
     * Attached only to the EditText variant of the search box, in bindSearchView.
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> onSearchKey(v, keyCode, event);
    /**
     * Clearing the text goes through textWatcher once onResume has attached it, so the clear
     * button hides and an empty search is applied.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditText)(((Fragment) holder).getView().findViewById(R.id.searchText))).setText("");
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every edit: the clear button is shown only while text is present, then the
        // list is filtered by the new text.
        @Override
        public void afterTextChanged(Editable s) {
            ((Fragment) holder).getView().findViewById(R.id.btn_clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            applySearch(s.toString());
        }
    };
    private boolean multipleSelection;
    private ResultCallback resultCallback;
    /**
     * Both typing and submitting filter the list. Returning false leaves the SearchView's default
     * handling in place.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            applySearch(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            applySearch(query);
            return false;
        }
    };

    /**
     * getArguments() must be non-null, because every option, including the dictionary name used
     * for the lookup, is read from it.
     */
    public DictionaryController(DataReceiverHolder holder){
        this.holder = holder;
        Fragment f = ((Fragment)holder);
        multipleSelection = f.getArguments().getBoolean("IS_MULTIPLE_SELECTION", false);
        String dictionaryName = f.getArguments().getString("DictionaryName");
        dictionary = MBSClient.getInstance().getForegroundState().getDictionary(dictionaryName);
        resultCallback = (bundle) -> finishWithResult(bundle);
        // A missing or empty CustomerBankRecordId is replaced with the current customer id. The
        // whole getArguments() bundle is copied into the result and into the add-item intent, so the id
        // travels with both.
        if (TextUtils.isEmpty(f.getArguments().getString("CustomerBankRecordId")))
        {
            f.getArguments().putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
        }
    }

    /**
     * Guarded the same way as the binding in createView: a dictionary without type-one fields
     * never shows a search box, so there is nothing to listen to.
     */
    private void attachSearchListener()
    {
        if (this.dictionary.getTypeOneFields().size() == 0)
            return;

        View searchContainer = findSearchView(((Fragment)holder).getView());

        if (holder instanceof androidx.fragment.app.DialogFragment) {
            ((SearchView) searchContainer.findViewById(R.id.searchView)).setOnQueryTextListener(queryListener);
        }else{
            ((EditText) searchContainer.findViewById(R.id.searchText)).addTextChangedListener(textWatcher);
        }
    }

    private View findSearchView(View content){
        // A DialogFragment holder uses the R.id.search container with a SearchView. Any other holder uses
        // R.id.search_with_input with an EditText.
        int searchViewId = (holder instanceof androidx.fragment.app.DialogFragment) ? R.id.search : R.id.search_with_input;
        return content.findViewById(searchViewId);
    }

    /**
     * The level check comes first, so a level-3 dictionary gets the list presenter even if it is
     * named "BankRu". Only that list presenter supports multi-selection.
     */
    private DictionaryView createPresenter(){
        ClientProfile profile = MBSClient.getInstance().getForegroundState().getClientProfile();
        int level = DictionaryCatalog.levelOf(dictionary.getDictionaryName());
        if (level == 3)
            return new DictionaryListPresenter(((Fragment) holder), profile, dictionary);
        else if ("BankRu".equals(dictionary.getDictionaryName()))
            return new BankDetailsPresenter(holder, profile, dictionary);

        return new DictionaryFragmentPresenter(holder, profile, dictionary);
    }

    /**
     * The result starts as a copy of all arguments, with "Text" added. Example: with MAX_LENGTH 5,
     * "abcdefg" becomes "abcde". A missing MAX_LENGTH reads as 0, so no trimming is done. A
     * disabled dictionary (button shown because it is required) instead sends an empty text and an
     * empty ContentValues under DictionaryItemData.
     */
    private void onReadyClick(View v){
        Bundle bundle = new Bundle();
        bundle.putAll(((Fragment) holder).getArguments());
        if (dictionary.isEnabled()) {
            int maxLength = ((Fragment) holder).getArguments().getInt("MAX_LENGTH");
            searchText = searchText != null && maxLength > 0 && searchText.length() > maxLength ? searchText.substring(0, maxLength) : searchText;
        }else{
            searchText = "";
            bundle.putParcelable("DictionaryItemData", new ContentValues());
        }
        bundle.putString("Text", searchText);
        resultCallback.onResult(bundle);
    }

    private void onAddItemClick(View v){
        // The form result comes back to the fragment with request code 55, and the intent carries
        // the same getArguments() extras as this screen.
        Intent intent = new Intent(((Fragment) holder).getContext(), DictionaryItemFormActivity.class);
        intent.putExtras(((Fragment) holder).getArguments());
        ((Fragment)holder).startActivityForResult(intent, 55);
    }

    /**
     * The cast holds only when createPresenter chose DictionaryListPresenter, that is, for a
     * level-3 dictionary.
     */
    private void onSelectMultipleClick(View v){
        ((DictionaryListPresenter)dictionaryView).notifySelection();
    }

    /**
     * Enter hides the keyboard and filters by the field's text. Returning false lets the key event
     * continue to default handling.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Keyboard.hideKeyboardFromView(v);
            applySearch(((EditText) v).getText().toString());
        }
        return false;
    }

    /**
     * A dialog is dismissed before the listener sees the bundle. Any other holder hands the bundle
     * to its activity as RESULT_OK extras and finishes that activity.
     */
    private void finishWithResult(Bundle bundle) {
        // The listener is optional; without one the bundle is dropped after dismiss().
        if (holder instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment)holder).dismiss();
            if (listener != null)
                listener.onDictionaryClosed(bundle);
        }else {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            ((Fragment) holder).getActivity().setResult(Activity.RESULT_OK, intent);
            ((Fragment) holder).getActivity().finish();
        }
    }

    /**
     * Mirrors attachSearchListener, with the same guard and the same widget choice.
     */
    private void detachSearchListener()
    {
        if (this.dictionary.getTypeOneFields().size() == 0)
            return;

        View searchContainer = findSearchView(((Fragment)holder).getView());
        if (holder instanceof androidx.fragment.app.DialogFragment) {
            ((SearchView) searchContainer.findViewById(R.id.searchView)).setOnQueryTextListener(null);
        }else {
            ((EditText) searchContainer.findViewById(R.id.searchText)).removeTextChangedListener(textWatcher);
        }
    }

    /**
     * Stores the text first, so saveState and the ready button see it, then pushes it to the
     * presenter and reloads. The presenter must already exist.
     */
    private void applySearch(String text){
        searchText = text;
        dictionaryView.setSearchText(searchText);
        dictionaryView.refresh();
    }

    /**
     * The dialog variant only sets the query, without submitting it. The EditText variant also
     * fills the group title and hint, shows the clear button only for non-empty text, and puts the
     * cursor at the end.
     */
    private void bindSearchView(View dlView){
        View searchContainer = findSearchView(dlView);
        if (holder instanceof androidx.fragment.app.DialogFragment) {
            SearchView searchView = searchContainer.findViewById(R.id.searchView);
            searchView.setQuery(searchText,false);
        }else{
            String groupTitle = ((Fragment)holder).getArguments().getString("GroupTitle");
            String hint = ((Fragment)holder).getArguments().getString("Hint");
            ((TextView)searchContainer.findViewById(R.id.group_title)).setText(groupTitle);
            ((TextInputLayout)searchContainer.findViewById(R.id.searchInputLayout)).setHint(hint);
            searchContainer.findViewById(R.id.btn_clear).setVisibility(TextUtils.isEmpty(searchText) ? View.GONE : View.VISIBLE);
            EditText editText = searchContainer.findViewById(R.id.searchText);
            editText.setText(searchText);
            editText.setSelection(searchText.length());
            editText.setOnKeyListener(keyListener);
            searchContainer.findViewById(R.id.btn_clear).setOnClickListener(clearClickListener);
        }
        searchContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The title comes from the "Title" argument if present, otherwise from the dictionary, and is
     * written into the host activity's appbar only for non-dialog holders. Saved state takes
     * precedence over the "Search" argument, whose default is an empty string.
     */
    public View createView(Bundle savedInstanceState) {
        String title;
        if (!(holder instanceof androidx.fragment.app.DialogFragment)) {
            if (((Fragment) holder).getArguments().containsKey("Title"))
                title = ((Fragment) holder).getArguments().getString("Title");
            else
                title = dictionary.getTitle();
            View toolbar = ((Fragment) holder).getActivity().findViewById(R.id.appbar);
            ((TextView) toolbar.findViewById(R.id.title)).setText(title);
        }
        if (savedInstanceState != null)
            searchText = savedInstanceState.getString("Search");
        else
            searchText = ((Fragment)holder).getArguments().getString("Search", "");
        View dlView = ((Fragment) holder).getLayoutInflater().inflate(R.layout.dictionary_layout, null);

        // The presenter is created before the search box is bound, because search and selection
        // callbacks reach it.
        dictionaryView = createPresenter();
        dictionaryView.setOnItemSelected(resultCallback);

        if (this.dictionary.getTypeOneFields().size() > 0) {
            bindSearchView(dlView);

            // The ready button appears for an enabled or a required dictionary. A required one
            // labels it as a clear action.
            if (this.dictionary.isEnabled() || dictionary.isRequired()) {
                TextView readyBtn = dlView.findViewById(R.id.btn_ready);
                int localizedMessage =  this.dictionary.isRequired() ? R.string.clearField : R.string.ready;
                readyBtn.setText(readyBtn.getContext().getString(localizedMessage));
                readyBtn.setOnClickListener((v)-> onReadyClick(v));
                readyBtn.setVisibility(View.VISIBLE);
            }
        }

        // Sent even when no search box is shown, so the presenter always starts with the restored
        // filter.
        dictionaryView.setSearchText(searchText);

        final Button addDictItemBtn = dlView.findViewById(R.id.add_dict_item_btn);
        addDictItemBtn.setText(R.string.add);
        // The add button appears only for single level-two dictionaries, and a non-empty subtitle
        // replaces its default label.
        addDictItemBtn.setVisibility(this.dictionary.isSingleLevelTwo() ? View.VISIBLE : View.GONE);
        if (this.dictionary.isSingleLevelTwo()) {
            String buttonText = this.dictionary.getSubtitle();
            if (!TextUtils.isEmpty(buttonText))
                addDictItemBtn.setText(buttonText);
            addDictItemBtn.setOnClickListener((v)-> onAddItemClick(v));
        }

        Button selectMultiplyBtn = dlView.findViewById(R.id.select_multiple_items_btn);
        selectMultiplyBtn.setText(R.string.select);
        selectMultiplyBtn.setVisibility(multipleSelection ? View.VISIBLE : View.GONE);
        if (multipleSelection)
            selectMultiplyBtn.setOnClickListener((v)-> onSelectMultipleClick(v));

        ViewGroup contentView = dlView.findViewById(R.id.dictionary_data);
        // The presenter's own view is placed into the dictionary_data container of the inflated
        // layout.
        contentView.addView(dictionaryView.draw());
        return dlView;
    }

    /**
     * The listener receives the arguments bundle, which by now holds a non-empty
     * CustomerBankRecordId.
     */
    public void notifyDismissed() {
        if (listener != null)
            listener.onDictionaryDismissed(((Fragment)holder).getArguments());
    }

    /**
     * Only the fragment presenter has a pending load to cancel. The search listeners are removed
     * afterwards.
     */
    public void onDestroyView(){
        if (dictionaryView instanceof DictionaryFragmentPresenter)
            ((DictionaryFragmentPresenter) dictionaryView).cancelLoad();
        detachSearchListener();
    }

    public void refreshList(){
        dictionaryView.refresh();
    }

    /**
     * Reloads the list, then attaches search listeners so that later edits filter it.
     */
    public void onResume() {
        refreshList();
        attachSearchListener();
    }

    /**
     * Written under "Search", the key createView reads back.
     */
    public void saveState(Bundle outState) {
        outState.putString("Search", searchText);
    }

    public void setListener(DictionaryListener listener) {
        this.listener = listener;
    }
}
