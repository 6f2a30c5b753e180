/*
 * Hosts a collapsible filter panel above a content area, with an optional multi-select bar, for
 * the screens that extend it. onCreateView inflates the shared layout and asks the subclass for
 * the FilterPanel, the content view and the selection bar, in that order. It registers this
 * fragment as the listener for filter and selection callbacks. Expanding or collapsing the panel
 * plays a pair of animated icons on the toolbar and the main menu action. The header is stashed
 * while the panel is open and put back when it closes. Dictionary requests from the panel go
 * through an activity-result launcher made in onCreate, and the results are handed back to the
 * panel.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;
import androidx.transition.Transition;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.valritix.mbcphone.siab.R;

import app.elbetor.actions.SelectionActionBar;
import filter.FilterPanel;
import filter.FilterTransitions;
import app.payment.SelectionController;
import callbacks.ActivityStateHolder;
import listeners.DictionaryListener;
import listeners.FilterModeListener;
import app.util.BitmapUtils;
import app.util.ContactPickerHelper;
import app.util.ThemeUtils;

public abstract class AbstractFilterFragment
        extends BaseFragment implements
        FilterPanel.FilterListener,
        SelectionActionBar.SelectionListener,
        SelectionController.ValidityListener,
        FilterModeListener {

    protected FilterPanel presenter;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView subtitleView;
    protected SelectionActionBar selectionController;

    /**
     * Header text and visibility captured on expand, so collapsing restores the header as it was.
     */
    private CharSequence savedTitle;
    private CharSequence savedSubtitle;
    private int savedTitleVisibility;
    private int savedSubtitleVisibility;

    private MenuItem mainActionItem;
    private MenuItem optionalActionItem;

    /**
     * Built and tinted in tintIcons; refreshFilterState picks one navigation icon and one action
     * icon from these by expansion state.
     */
    private AnimatedVectorDrawableCompat arrowToCloseIcon;
    private AnimatedVectorDrawableCompat closeToArrowIcon;
    private AnimatedVectorDrawableCompat filterToCheckIcon;
    private AnimatedVectorDrawableCompat checkToFilterIcon;

    private ActivityResultLauncher<Bundle> resultLauncher;

    /**
     * Launcher callback; the returned Bundle goes to the filter panel rather than to the listener
     * passed into launchDictionaryRequest.
     */
    private void handleResult(Bundle result) {
        ContactPickerHelper.notifyDictionaryResult(presenter, result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because AndroidX requires activity-result launchers to be
        // registered before the fragment is started.
        resultLauncher = registerForActivityResult(
                ContactPickerHelper.createContactDictionaryRequest(),
                this::handleResult
        );
    }

    @Override
    public void launchDictionaryRequest(Bundle args, DictionaryListener listener) {
        // With no launcher the request is silently dropped.
        if (resultLauncher != null) {
            resultLauncher.launch(args);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.two_actions, menu);
        // Either lookup returns null if the inflated menu lacks that id; the optional item is
        // null-checked everywhere, the main item is not checked in tintIcons.
        mainActionItem = menu.findItem(R.id.main_action);
        optionalActionItem = menu.findItem(R.id.optional_action);
        // Needs the toolbar bound in onCreateView and mainActionItem found just above.
        tintIcons();
    }

    protected abstract FilterPanel createPresenter(Fragment fragment, ViewGroup root,
                                               ViewGroup controlsRoot);

    /**
     * The default of null means no multi-select; every use of selectionController checks for null.
     */
    protected SelectionActionBar createSelectionController(
            BaseFragment fragment,
            ViewGroup controlsRoot,
            ViewGroup actionsRoot
    ) {
        return null;
    }

    protected abstract View createContent(LayoutInflater inflater, ViewGroup parent);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While the activity reports it is restoring, no view is built and toolbar, presenter and
        // the other view fields stay unset.
        if(((ActivityStateHolder)getActivity()).isRestoring())
            return null;

        rootView = inflater.inflate(R.layout.fragment_filter, container, false);
        setupToolbar();

        // Without this, onCreateOptionsMenu never runs and the menu items stay null.
        setHasOptionsMenu(true);

        toolbar = rootView.findViewById(R.id.toolbar);
        titleView = rootView.findViewById(R.id.title);
        subtitleView = rootView.findViewById(R.id.subtitle);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewGroup controlsContainer = rootView.findViewById(R.id.filter_controls_container);
        // The panel is created and populated before createContent runs, and the selection bar
        // after content is added, so a subclass's createSelectionController can look up views that
        // createContent inflated.
        presenter = createPresenter(this, (ViewGroup) rootView, controlsContainer);
        presenter.setListener(this);
        presenter.populate();

        ViewGroup contentContainer = rootView.findViewById(R.id.filter_content_container);
        View content = createContent(inflater, contentContainer);
        contentContainer.addView(content);

        selectionController = createSelectionController(
                this,
                rootView.findViewById(R.id.edit_selection_controls_container),
                rootView.findViewById(R.id.selection_actions_button)
        );
        if(selectionController != null) {
            selectionController.setListener(this);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        if (getActivity() != null)
            ((AppCompatActivity) getActivity()).setSupportActionBar(null);
        super.onDetach();
    }

    @Override
    public void onValidityChanged(boolean isValid) {
        // A validity change that arrives before the menu exists is dropped.
        if(optionalActionItem != null) {
            optionalActionItem.setVisible(isValid);
        }
    }

    @Override
    public void applyTransition(Transition transition) {
        FilterTransitions.beginTransition(this, transition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_action:
                // Passes the current expanded flag; refreshFilterState only runs if
                // presenter.toggle reports a change.
                setFilterMode(presenter.isExpanded());
                return true;
            case R.id.optional_action:
                if(selectionController != null) {
                    selectionController.toggleSelectAll();
                }
                return true;
            // Home first closes an open panel, and only acts as back when the panel is already
            // collapsed.
            case android.R.id.home:
                if (presenter.isExpanded()) {
                    setFilterMode(false);
                }else {
                    if(getActivity() != null) {
                        (getActivity()).onBackPressed();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads isExpanded, so it must run after the panel state changed. Saved values are written
     * only on expand; a collapse with no prior expand restores null text and visibility 0, which
     * is View.VISIBLE.
     */
    protected void refreshFilterState() {
        AnimatedVectorDrawableCompat icon, fabIcon;
        if (presenter.isExpanded()) {
            icon = arrowToCloseIcon;
            fabIcon = filterToCheckIcon;
        }else {
            icon = closeToArrowIcon;
            fabIcon = checkToFilterIcon;
        }

        toolbar.setNavigationIcon(icon);
        if (mainActionItem != null) {
            mainActionItem.setIcon(fabIcon);
            // Each icon is set and then started, so the morph plays from its first frame.
            fabIcon.start();
        }
        icon.start();

        if (presenter.isExpanded()) {
            savedTitle = titleView.getText();
            savedSubtitle = subtitleView.getText();
            savedTitleVisibility = titleView.getVisibility();
            savedSubtitleVisibility = subtitleView.getVisibility();
            // While expanded the header shows the filter label, the subtitle is hidden, and the
            // optional action is hidden regardless of validity.
            titleView.setText(R.string.filter);
            subtitleView.setVisibility(View.GONE);
            if(optionalActionItem != null) optionalActionItem.setVisible(false);
        }else {
            titleView.setText(savedTitle);
            titleView.setVisibility(savedTitleVisibility);
            subtitleView.setText(savedSubtitle);
            subtitleView.setVisibility(savedSubtitleVisibility);
            if(optionalActionItem != null) {
                // After collapse the optional action is shown only if a selection bar exists and
                // reports selection enabled.
                optionalActionItem.setVisible(selectionController != null &&
                        selectionController.isSelectionEnabled());
            }
        }
    }

    protected void tintIcons() {
        // Every animated icon is rebuilt on each menu creation, so the drawables in use always
        // carry the current action bar color.
        int color = ThemeUtils.resolveActionBarColor(getContext(), R.color.actionbar_icons_color);

        arrowToCloseIcon = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.arrow_to_close);
        closeToArrowIcon = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.close_to_arrow);
        filterToCheckIcon = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.filter_to_check);
        checkToFilterIcon = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.check_to_filter);

        BitmapUtils.tintDrawable(arrowToCloseIcon, color);
        BitmapUtils.tintDrawable(closeToArrowIcon, color);
        BitmapUtils.tintDrawable(filterToCheckIcon, color);
        BitmapUtils.tintDrawable(checkToFilterIcon, color);

        // Static starting icons; the animated ones replace them on the first refreshFilterState.
        toolbar.setNavigationIcon(R.drawable.arrow_to_close);
        BitmapUtils.tintDrawable(toolbar.getNavigationIcon(), color);

        mainActionItem.setIcon(R.drawable.ic_filter);
        BitmapUtils.tintDrawable(mainActionItem.getIcon(), color);

        if(optionalActionItem != null) {
            optionalActionItem.setIcon(R.drawable.ic_three_dots);
            BitmapUtils.tintDrawable(optionalActionItem.getIcon(), color);
        }
    }

    protected void setFilterMode(boolean mode) {
        // toggle's boolean gates the header and icon update, so a refused or no-op toggle leaves
        // the UI untouched.
        if(presenter.toggle(mode)) {
            refreshFilterState();
        }
    }

    @Override
    public void onSelectionChanged(boolean inSelection) {
        ViewGroup filterControls = rootView.findViewById(R.id.filter_controls_container);
        ViewGroup selectionControls = rootView.findViewById(R.id.edit_selection_controls_container);

        // The delayed transition must start before the visibility changes so that the swap between
        // filter and selection controls animates.
        TransitionManager.beginDelayedTransition((ViewGroup) rootView);
        filterControls.setVisibility(inSelection ? View.GONE : View.VISIBLE);
        selectionControls.setVisibility(inSelection ? View.VISIBLE : View.GONE);

        // Selection mode hides both the support action bar and the appbar view, and leaving it
        // shows both again.
        if (inSelection) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            rootView.findViewById(R.id.appbar).setVisibility(View.GONE);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            rootView.findViewById(R.id.appbar).setVisibility(View.VISIBLE);
        }
    }
}
