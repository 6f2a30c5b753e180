/*
 * Shows a contractor group's requisites as a snapping pager of cards, with the details of the card
 * in view bound below it: correspondent account, BIC, email, phone and budget flag. The group
 * comes from the "CONTRACTORS_GROUP" argument or saved state. showContractors pushes the list to
 * the adapter, selects the first entry and binds it, and a scroll listener rebinds whenever the
 * pager settles on another card. The add menu item and the actions button hand the group, and the
 * selected entry, to a ContractorActionsHandler. A successful result with request code 1 replaces
 * the group and sets a changed flag that is kept across recreation.
 */
package com.valritix.mbcphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.ContractorActionsHandler;
import callbacks.ActivityStateHolder;
import app.util.ThemeUtils;

import com.valritix.mbcphone.adapters.ContractorRequisitesRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ContractorsGroup;
import com.valritix.mbcphone.structures.RemoteCorresp;
import com.valritix.mbcphone.view.styled.DotPagerIndicator;

public class ContractorRequisitesFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.bank_corr_account)
    TextView corrAccount;
    @BindView(R.id.bank_bic)
    TextView bic;
    @BindView(R.id.bank_email)
    TextView email;
    @BindView(R.id.phone)
    TextView phone;

    @BindView(R.id.is_budget)
    SwitchCompat isBudgetSwitch;
    @BindView(R.id.actionsButton)
    TextView actionsButton;

    /**
     * Created in onCreateView with this fragment, so it stays null until a view exists.
     */
    private ContractorActionsHandler presenter;
    private ContractorsGroup contractorsGroup;
    /**
     * The entry whose details are shown and that the actions button acts on; stays null while the
     * group has no entries.
     */
    private RemoteCorresp selectedRequisites;
    /**
     * Set to true once the group comes back changed, from the form or after a deletion. It is
     * saved and restored across recreation and exposed through isRequisitesChanged().
     */
    private boolean requisitesChanged;

    /**
     * Kept as a field so the scroll listener can ask which child is snapped.
     */
    private SnapHelper snapHelper;


    /**
     * Needs a non-null selectedRequisites and bound views.
     */
    private void bindRequisites() {
        corrAccount.setText(selectedRequisites.getCorrAccount());
        bic.setText(selectedRequisites.getBic());
        email.setText(selectedRequisites.getEmail());
        phone.setText(selectedRequisites.getPhone());
        isBudgetSwitch.setChecked(selectedRequisites.isBudget());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments, so a group replaced through
        // onActivityResult survives recreation.
        if (savedInstanceState != null){
            contractorsGroup = savedInstanceState.getParcelable("CONTRACTORS_GROUP");
            requisitesChanged = savedInstanceState.getBoolean("FormState", false);
        }else if (getArguments() != null){
            contractorsGroup = getArguments().getParcelable("CONTRACTORS_GROUP");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.single_action, menu);
        MenuItem actionAdd = menu.findItem(R.id.main_action);
        // The single_action menu's item is reused as an add button with a tinted icon.
        actionAdd.setIcon(R.drawable.ic_add);
        ThemeUtils.tintDrawable(this.getContext(), actionAdd.getIcon());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null && ((ActivityStateHolder) getActivity()).isRestarting()) return null;

        rootView = inflater.inflate(R.layout.fragment_contractor_requisites, container, false);
        ButterKnife.bind(this, rootView);
        // Enabling the menu here means the add action appears only once a view has been created.
        setHasOptionsMenu(true);
        presenter = new ContractorActionsHandler(this);
        recyclerView.setAdapter(new ContractorRequisitesRVAdapter());

        DotPagerIndicator indicator = rootView.findViewById(R.id.dot_indicator);
        ThemeUtils.tintPagerIndicator(indicator);
        indicator.attachRecyclerView(recyclerView);

        snapHelper = new PagerSnapHelper();
        // PagerSnapHelper settles the pager on one card, so a single child counts as selected.
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                // Rebinds only when scrolling stops, not on every scroll frame.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (snapView == null) {
                        return;
                    }
                    int pos = recyclerView.getChildAdapterPosition(snapView);
                    // Ignores a snapped child with no adapter position or an index past the
                    // group's list, such as index 3 with 3 entries.
                    if (pos == RecyclerView.NO_POSITION || pos >= contractorsGroup.getCorresps().size()) return;
                    selectedRequisites = contractorsGroup.getCorresps().get(pos);
                    bindRequisites();
                }
            }
        });

        showContractors(contractorsGroup);

        actionsButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_action) {
            presenter.openNewRequisitesForm(contractorsGroup);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CONTRACTORS_GROUP", contractorsGroup);
        outState.putBoolean("FormState", requisitesChanged);
    }

    public boolean isRequisitesChanged() {
        return requisitesChanged;
    }

    public void showContractors(ContractorsGroup holder) {
        contractorsGroup = holder;
        // An empty list returns early, leaving adapter contents, selection and details as they
        // were.
        if (holder.getCorresps().isEmpty()) return;

        selectedRequisites = holder.getCorresps().get(0);
        if (recyclerView.getAdapter() != null) {
            ((ContractorRequisitesRVAdapter) recyclerView.getAdapter()).setCorrespondents(holder.getCorresps());
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Resets the pager to the first card to match the selection made above.
        recyclerView.smoothScrollToPosition(0);
        bindRequisites();
    }

    public void setRequisitesChanged(boolean requisitesChanged) {
        this.requisitesChanged = requisitesChanged;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionsButton) {
            // Does nothing while no entry is selected.
            if (selectedRequisites != null) {
                presenter.showActionsFor(contractorsGroup, selectedRequisites);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the only one handled here; all others go to super.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    ContractorsGroup newContractorsGroup = null;
                    // Extras can be null, and a result without a group leaves both the screen and
                    // the flag unchanged.
                    if (data.getExtras() != null)
                        newContractorsGroup = data.getExtras().getParcelable("CONTRACTORS_GROUP");
                    if (newContractorsGroup != null) {
                        showContractors(newContractorsGroup);
                        // This fragment never clears the flag; only setRequisitesChanged can reset
                        // it.
                        requisitesChanged = true;
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
