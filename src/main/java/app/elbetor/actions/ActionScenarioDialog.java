/*
 * Shows the document actions for a selection and launches a scenario for the one picked. Callers
 * store the action name, selected ids and items with setPayload, then call show. The pick comes
 * back through DialogResultListener and dispatchResult, and launchScenario builds the
 * ActionScenario from the stored values.
 */
package app.elbetor.actions;

import androidx.activity.result.ActivityResultLauncher;

import app.account.DocumentActions;
import app.model.DocAction;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.widget.action.ActionFlowManager;
import com.valritix.mbcphone.widget.action.model.ActionScenario;

import java.util.List;
import java.util.Set;

public class ActionScenarioDialog {
    private final BaseFragment fragment;
    private final ActivityResultLauncher<ActionScenario> launcher;
    private List<DocAction> items;
    private Set<String> selectedIds;
    private String actionName;

    public ActionScenarioDialog(BaseFragment fragment) {
        this.fragment = fragment;
        ActionFlowManager manager = MBSClient.getInstance().getWidgetActions();
        // The flow manager serves as both the contract and the result callback, so it receives
        // scenario results, not this class. AndroidX allows this registration only before the
        // fragment is started, so the dialog must be built during fragment setup.
        launcher = fragment.registerForActivityResult(manager.getScenarioContract(), manager);
    }

    public static void dispatchResult(ActionScenarioDialog dialog, DocAction action) {
        dialog.handleItem(action);
    }

    private void handleItem(DocAction item) {
        launchScenario(item.getAction());
    }

    private void launchScenario(String action) {
        ActionScenario scenario =
                DocumentActions.createSelectionScenario(actionName, selectedIds, action);
        launcher.launch(scenario);
    }

    public void setPayload(String actionName, Set<String> selectedIds, List<DocAction> items) {
        this.actionName = actionName;
        this.selectedIds = selectedIds;
        this.items = items;
    }

    public void show() {
        ActionsDialog dialog = new ActionsDialog(fragment.getActivity(), items);
        dialog.setListener(new DialogResultListener(this));
        dialog.show();
    }
}
