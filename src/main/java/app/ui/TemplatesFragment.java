/*
 * Lists templates through worker 74, keyed by the filter's cache key. The rename and delete
 * actions run in a TemplateActionHandler, which is given this presenter as its Callback so that
 * indexOf can resolve row positions. A click opens the template sheet in selection mode, and
 * otherwise opens a new document. Rename results with the ActionID CREATE_TEMPLATE are handled
 * here, and all other results go to the base class. A successful delete removes the row whose
 * Document parcel comes back in onDataLoaded.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.contract.Callback;
import listeners.AttachmentActionListener;
import listeners.DownloadListener;
import app.criteria.TemplateCriteria;
import app.util.DialogUtils;
import app.util.FieldUtils;

import com.valritix.mbcphone.adapters.TemplateAdapter;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Template;

import java.util.ArrayList;
import java.util.List;

public class TemplatesFragment extends AbstractRecyclerPresenter implements DownloadListener, Callback<Template> {

    private TextView emptyView;
    /**
     * False by default, so a click opens a new document unless selection mode is turned on.
     */
    private boolean selectionMode;
    private TemplateCriteria filter;
    private TemplateActionHandler  templateActions;

    public TemplatesFragment(BaseFragment fragment, ClientProfile customer) {
        super(fragment, customer);
        workerId = 74;
        this.templateActions = new TemplateActionHandler(fragment, customer, this);
    }

    private void hideProgress() {
        DialogUtils.dismissConfirmationDialog((AppCompatActivity)((Fragment)fragment).getActivity());
    }

    private void deleteTemplate(int position, Bundle args, boolean hasText) {
        // Deletes only when the dialog reports its flag as true.
        if (hasText) {
            templateActions.deleteTemplate(((TemplateAdapter)adapter).getItem(position));
        }
    }

    @Override
    protected void startLoading() {
        // filter must be set before loading; unlike setFilter elsewhere in this package, setFilter
        // here does not schedule a reload.
        layoutTag = "com.valritix.mbcphone.threads.worker.TemplatesListDataWorker.." + String.valueOf(filter.getCacheKey());
        super.startLoading();
    }

    @Override
    public void onPageLoaded(Bundle data, Object message) {
        super.onPageLoaded(data, message);
        // The empty view hides if the new page has rows or the adapter already holds any.
        boolean persistentFound = message != null && ((ArrayList)message).size() > 0 || recyclerView.getAdapter().getItemCount() > 0;
        if (emptyView != null) {
            emptyView.setVisibility(persistentFound ? View.GONE : View.VISIBLE);
            emptyView.setText(R.string.templates_empty_message);
        }
    }

    @Override
    public View createView() {
        View v = super.createView();
        recyclerView.setPadding(0, 0, 0, ((Fragment)fragment).getResources().getDimensionPixelSize(R.dimen.card_top_bottom_padding));
        return v;
    }

    @Override
    protected void createAdapter() {
        adapter = new TemplateAdapter();
        ((TemplateAdapter)adapter).setItemClickListener(new AttachmentActionListener() {
            @Override
            public void onItemClick(int position) {
                onDeleteClick(position);
            }
        });
        ((TemplateAdapter)adapter).setItemClickListener((DownloadListener) this);
    }

    @Override
    public void setStatusView(TextView ui) {
        // The status view given here is kept as emptyView.
        emptyView = ui;
    }

    @Override
    protected void buildPageArgs() {
        super.buildPageArgs();
        requestArgs.putIntArray("AccountsIds", filter.getAccountIds());
        // ListType is always sent as 1.
        requestArgs.putInt("ListType", 1);
        requestArgs.putInt("PaymentType", filter.getPaymentType());
        requestArgs.putStringArray("DocumentTypes", filter.getDocumentTypes());
    }

    @Override
    public int indexOf(Template t) {
        List<Template> data = ((TemplateAdapter)adapter).getData();
        // Returns -1 when nothing has loaded yet, which makes createTemplate do nothing.
        if (data == null) return -1;
        return data.indexOf(t);
    }

    public void setFilter(TemplateCriteria filter) {
        this.filter = filter;
    }

    public void setSelectionMode(boolean isSelectionMode) {
        selectionMode = isSelectionMode;
    }

    @Override
    public void onLoadFailed(String msg) {
        hideProgress();
        // The toast is skipped when the fragment has no activity.
        if (((Fragment)fragment).getActivity() != null) {
            DialogUtils.showToast(((Fragment)fragment).getActivity(), msg);
        }
    }

    public void onDeleteClick(int position) {
        DialogUtils.showTextOnlyDialog((AppCompatActivity)((Fragment)fragment).getActivity(),
                ((Fragment)fragment).getString(R.string.are_you_sure_to_delete_template),
                (b, hasText) -> deleteTemplate(position, b, hasText));
    }

    @Override
    public void onItemClick(int position) {
        AppCompatActivity activity = (AppCompatActivity)((Fragment)fragment).getActivity();
        if (activity == null) return;
        Template template = ((TemplateAdapter)adapter).getItem(position);
        if (selectionMode) {
            FieldUtils.showTemplateSheet(activity, template, templateActions);
        } else {
            templateActions.openNewDocument(template);
        }
    }

    /**
     * Example: a response with Position 3 renames templates.get(3) and refreshes only that row;
     * the default of -1 changes nothing.
     */
    @Override
    public void onRequestDone(Bundle response, Object errorCause) {
        String id = response.getString("ActionID");
        if ("CREATE_TEMPLATE".equals(id)) {
            hideProgress();
            List<Template> templates = ((TemplateAdapter)adapter).getData();
            // With no data loaded, the progress dialog is hidden and nothing else happens.
            if (templates == null) return;
            int i = response.getInt("Position", -1);
            if (i != -1) {
                templates.get(i).setTemplateName(response.getString("TemplateName"));
                ((TemplateAdapter)adapter).notifyItemChanged(i);
            }
        } else {
            super.onRequestDone(response, errorCause);
        }
    }

    @Override
    public void onRequestFailed(Bundle requestData, String error, String es) {
        String id = requestData.getString("ActionID");
        // A failed rename hides progress and shows the error as a toast; other failures go to the
        // base class.
        if ("CREATE_TEMPLATE".equals(id)) {
            hideProgress();
            FragmentActivity activity = ((BaseFragment)fragment).getActivity();
            if (activity == null) return;
            DialogUtils.showToast(activity, error);
        } else {
            super.onRequestFailed(requestData, error, es);
        }
    }

    @Override
    public void onDataLoaded(Bundle args) {
        // Removes the template given in the Document parcel and shows the empty view once no rows
        // remain.
        hideProgress();
        ((TemplateAdapter)adapter).removeItem(args.getParcelable("Document"));
        if (emptyView != null && ((TemplateAdapter)adapter).getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
