/*
 * Embeds a conversation list for one document into the fragment's layout. The constructor reads
 * the document type and bank record id from the fragment arguments once. drawForm builds the list
 * presenter only on its first call, adds its view under the conversation_list container and
 * schedules a load; later calls return early, so the list is never added twice. saveState stores
 * nothing.
 */
package app.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.forms.IFormController;

public class ConversationFormController implements IFormController {

  private BaseFragment fragment;
  private ConversationListPresenter conversationPresenter;
  private ClientProfile repository;
  private String documentType;
  private String bankRecordId;

  public ConversationFormController(BaseFragment fragment, Bundle savedInstanceState) {
    this.fragment = fragment;
    repository = MBSClient.getInstance().getForegroundState().getClientProfile();

    // Requires the fragment to have arguments; if a key is absent, null is passed on to the
    // presenter.
    documentType = fragment.getArguments().getString("DocumentType");
    bankRecordId = fragment.getArguments().getString("BankRecordID");
  }


  @Override
  public void drawForm() {
    if (conversationPresenter != null) {
      return;
    }
    conversationPresenter = new ConversationListPresenter(fragment, repository, documentType, bankRecordId);

    ViewGroup conversationLayout = fragment.getRootView().findViewById(R.id.conversation_list);
    conversationLayout.addView(conversationPresenter.createView());
    conversationPresenter.scheduleReload();
  }

  @Override
  public void saveState(Bundle outState) {

  }
}
