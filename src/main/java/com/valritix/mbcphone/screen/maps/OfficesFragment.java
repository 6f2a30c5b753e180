/*
 * Hosts the offices and ATMs screen: a toolbar with a search toggle and a map/list switch above a
 * pager whose page 0 is the map fragment and page 1 the list. onCreate creates a tracking
 * GeolocationManager and reads the departments mode from the intent. bindPresenter passes that
 * mode to the MapPresenter and makes the presenter the location listener. showPoints builds the
 * pager once, and showUserLocation forwards fixes to both pages. Search text filters the pager
 * adapter and both pages, and a tapped point opens a bottom sheet whose dismissal clears the map
 * selection.
 */
package com.valritix.mbcphone.screen.maps;

import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.ThemeUtils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.dialogs.bottomsheet.AtmsOfficesBottomFragment;
import com.valritix.mbcphone.screen.model.docs.bank.Point;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.toolset.location.GeolocationManager;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledFrameLayout;
import com.valritix.mbcphone.view.styled.StyledMaterialCardView;

import java.util.List;

import androidx.core.content.ContextCompat;

import callbacks.ActivityStateHolder;
import core.AppInfo;
import mvp.PresenterFactory;
import mvp.PresenterFragment;

public class OfficesFragment extends PresenterFragment<MapPresenter, MapScreenView>
                             implements MapScreenView,
                                        AtmsOfficesBottomFragment.DismissListener{

    private View customSearchContainer;
    private RadioGroup viewModeGroup;
    /**
     * No shown code changes this from the map label; onModeChanged compares the chosen label with
     * it to pick the page.
     */
    private int currentModeLabel = R.string.radio_button_on_the_map_label;
    private boolean departmentsMode = false;
    private MenuItem searchMenuItem;
    private boolean searchActive = false;
    private SearchView searchView;
    private MapPresenter presenter;
    private StyledMaterialCardView cardView;
    private MapPagerAdapter pagerAdapter;
    private GeolocationManager geolocationManager;


    protected Toolbar toolbar;
    private TextView titleView;

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(androidx.biometric.R.id.content)
    StyledFrameLayout content;

    /**
     * Buttons are built in code with the ids that setupModeToggle and onModeChanged match on, and
     * their text is shown in capitals.
     */
    private RadioButton createRadioButton(int id){
       final RadioButton button = new RadioButton(getActivity());
       button.setId(id);
       button.setAllCaps(true);
       return button;
    }

    /**
     * Filters the pager adapter first and then gives its map points to the map page, so the
     * markers follow the new query. The list page filters itself with the same text. Nothing
     * happens before showPoints has built the pager.
     */
    private void onQueryChanged(String value) {

        if (pagerAdapter != null){
            AtmMapFragment mapFragment = (AtmMapFragment) pagerAdapter.getFragmentAt(0);
            pagerAdapter.filter(value);
            mapFragment.updatePoints(pagerAdapter.getMapPoints());
            ((AtmListFragment) pagerAdapter.getFragmentAt(1)).filterByQuery(value);
        }
    }

    /**
     * Maps the checked button to a page. btn_one gives the map label, which equals
     * currentModeLabel, so page 0 is shown; btn_two keeps the list label, so page 1 is shown.
     */
    private void onModeChanged(RadioGroup group, int checkedId){
        int labelId = R.string.radio_button_list_label;
        if (checkedId == R.id.btn_one){
            labelId = R.string.radio_button_on_the_map_label;
        }
        viewPager.setCurrentItem(labelId == currentModeLabel ? 0 : 1);
    }

    /**
     * Forces the soft keyboard open whenever the search field gains focus; losing focus does
     * nothing.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus){
            final InputMethodManager im = (InputMethodManager)getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    public static OfficesFragment newInstance(){
        return new OfficesFragment();
    }

    /**
     * Old buttons are removed first so a new view does not get duplicates. The map button is
     * checked before the listener is attached, so the initial check does not call onModeChanged.
     */
    private void setupModeToggle(final RadioGroup mPickerViewGroup) {
        mPickerViewGroup.removeAllViews();
        final RadioButton viewMapButton = createRadioButton(R.id.btn_one);
        final RadioButton viewListButton = createRadioButton(R.id.btn_two);
        viewMapButton.setText(R.string.radio_button_on_the_map_label);
        viewListButton.setText(R.string.radio_button_list_label);
        mPickerViewGroup.addView(viewMapButton);
        mPickerViewGroup.addView(viewListButton);
        mPickerViewGroup.check(R.id.btn_one);
        mPickerViewGroup.setOnCheckedChangeListener(OfficesFragment.this::onModeChanged);
    }

    /**
     * wasActive is the current searchActive value: false opens search, true closes it. An open
     * keyboard is hidden first.
     */
    private void toggleSearch(boolean wasActive) {

        // Without a view (before onCreateView or after the view is destroyed) there is nothing to
        // change.
        if (getView() == null){
            return;
        }

        if (Keyboard.isKeyboardOpen(getView())) {
            final InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        }

        // The fade targets the content frame and starts before the visibility changes below, so
        // those changes are animated.
        final TransitionSet transitions = new TransitionSet().addTransition(
                new Fade().addTarget(content));

        TransitionManager.beginDelayedTransition((ViewGroup) getView(), transitions);

        if (!wasActive) {

            final int color = ThemeUtils.resolveThemeColor(getContext(), R.string.key_topPanelLabelTextColor, R.color.actionbar_icons_color);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            titleView.setVisibility(View.GONE);
            customSearchContainer.setVisibility(View.VISIBLE);

            // The search icon is swapped for a Cancel label tinted with the top panel text color,
            // so the same menu item closes search.
            searchMenuItem.setIcon(null);
            SpannableString s = new SpannableString(getString(R.string.cancel));
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            searchMenuItem.setTitle(s);

            viewModeGroup.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);

            // The search view is looked up each time search opens, and its listeners are set
            // again. Both a submit and each text change re-filter, and returning false leaves
            // SearchView's default handling in place.
            searchView = customSearchContainer.findViewById(R.id.custom_search);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.setOnQueryTextFocusChangeListener(OfficesFragment.this::onSearchFocusChanged);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    onQueryChanged(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    onQueryChanged(newText);
                    return false;
                }
            });

            searchActive = true;

        } else {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Closing restores the title, icon, card and mode switch but leaves the query and the
            // applied filter as they were.
            titleView.setVisibility(View.VISIBLE);

            searchMenuItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_search));
            searchMenuItem.setTitle("");
            customSearchContainer.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            viewModeGroup.setVisibility(View.VISIBLE);

            searchActive = false;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A restored activity gets no GeolocationManager and keeps departmentsMode false; a
        // missing intent extra also leaves it false.
        if (((ActivityStateHolder) getActivity()).isRestored()) {
            return;
        }

        geolocationManager = new GeolocationManager(this,
                GeolocationManager.LocationMode.LOCATION_TRACKING);

        // departmentsMode selects the title, the requests, the pager contents and the bottom
        // sheet mode.
        departmentsMode = "BranchesMapViewMode".equals(getActivity().getIntent().getStringExtra("DictionaryName"));
    }

    /**
     * Called by the bottom sheet opened in showPointDetails; clears the marker selection on the
     * map page.
     */
    @Override
    public void onDismissed() {
        ((AtmMapFragment)pagerAdapter.getFragmentAt(0)).clearSelection();
    }

    /**
     * setHasOptionsMenu in onCreateView makes this run. The single action becomes the search item
     * and starts as a tinted search icon.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.single_action, menu);

        searchMenuItem = menu.findItem(R.id.main_action);

        this.updateSearchIcon();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.offices_atms, container, false);

        ButterKnife.bind(this, view);

        if (((ActivityStateHolder) getActivity()).isRestored()) {
            return view;
        }

        // Inflated without a parent and added to the toolbar, where toggleSearch shows and hides
        // it.
        customSearchContainer = inflater.inflate(R.layout.custom_search_view, null);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.addView(customSearchContainer);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon((AppCompatActivity) getActivity());

        // The title is a view inside the app bar, since the action bar's own title is turned off
        // above.
        titleView = view.findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(departmentsMode
                ? R.string.Departments : R.string.menu_item_offices_and_atms_title);

        cardView = view.findViewById(R.id.card_view);

        viewModeGroup = view.findViewById(R.id.btn_container);
        this.setupModeToggle(viewModeGroup);

        return view;
    }

    @Override
    protected void bindPresenter(final MapPresenter presenter) {
        this.presenter = presenter;
        // Departments mode loads offices only. Tracking starts after the presenter is set
        // as its listener.
        presenter.setDepartmentsMode(departmentsMode);
        geolocationManager.setListener(presenter);
        geolocationManager.start();
    }

    /**
     * Resets the search item to the search icon, tinted with the action bar color.
     */
    protected void updateSearchIcon() {
        final int colorResId = ThemeUtils.resolveActionBarColor(getContext(), R.color.actionbar_icons_color);
        searchMenuItem.setIcon(R.drawable.ic_search);
        BitmapUtils.tintDrawable(searchMenuItem.getIcon(), colorResId);
    }

    @Override
    public void showUserLocation(@Nullable final Location location) {
        // Locations that arrive before the pages exist (the pager makes them at its first layout)
        // are dropped; showPoints forwards the last known location once they are built.
        if (pagerAdapter != null && pagerAdapter.getFragmentAt(1) != null){
            ((AtmMapFragment)pagerAdapter.getFragmentAt(0)).setLastLocation(location);
            ((AtmListFragment)pagerAdapter.getFragmentAt(1)).onLocationChanged(location);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // main_action opens or closes search depending on its current state. home is consumed
        // without any navigation here.
        switch (item.getItemId()) {
            case R.id.main_action:
                this.toggleSearch(searchActive);
                return true;
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showPoints(List<Point> offices, List<Point> atms) {

        // Only the first call builds the pager; later calls return at once, so new point lists do
        // not replace the pages.
        if (pagerAdapter != null){
            return;
        }

        // Closes the dialog shown in onViewCreated now that the points have arrived.
        DialogUtils.dismissConfirmationDialog((AppCompatActivity) getActivity());
        pagerAdapter = new MapPagerAdapter(getChildFragmentManager(), offices, atms, departmentsMode);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.updateFragments();
        // Forwards the last known fix now that both pages exist. It may be null: the list page
        // ignores it, and the map page treats it as no location and fits the bounds if the map is
        // ready.
        showUserLocation(geolocationManager.getLastLocation());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A restored activity's bare view gets no presenter and no progress dialog.
        if (((ActivityStateHolder) getActivity()).isRestored()) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity) getActivity());
    }

    @Override
    public void showPointDetails(Point point) {
        // The point is passed as the "Document" parcelable argument, together with the departments
        // mode.
        final AtmsOfficesBottomFragment sheetFragment = new AtmsOfficesBottomFragment();
        final Bundle args = new Bundle();
        args.putParcelable("Document", point);
        sheetFragment.setArguments(args);
        sheetFragment.setDepartmentSelection(departmentsMode);
        // This fragment receives onDismissed, which clears the marker selection.
        sheetFragment.setListener(this);
        // The location is the map page's first stored fix, so it may be null before any fix
        // arrives.
        sheetFragment.setLocation(((AtmMapFragment)pagerAdapter.getFragmentAt(0)).getLastLocation());
        sheetFragment.show(getActivity().getSupportFragmentManager(), AtmsOfficesBottomFragment.TAG);
    }

    @Override
    public void showLocationNotGranted() {
        final String text = getString(R.string.location_permission_not_granted_message);
        // Records the denial in AppInfo before showing the toast.
        AppInfo.setLocationGranted(false);
        DialogUtils.showToast(this.getContext(), text);
    }

    @Override
    protected PresenterFactory<MapPresenter> createPresenter() {
        return new MapPresenterProvider();
    }
}
