/*
 * Pages the Conversation dictionary for one document through the shared list presenter base, with
 * worker id 116 and a ConversationRVAdapter. Each page request adds the dictionary name, document
 * id, current customer and document type to the base arguments. Tapping a row opens that
 * conversation in the free document form in VIEW mode. The reply action opens the same form in
 * REPLY mode with the whole conversation passed along.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.contract.DataReceiverHolder;

import com.valritix.mbcphone.activities.FreeDocumentFormActivity;
import com.valritix.mbcphone.adapters.ConversationRVAdapter;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Conversation;
import com.valritix.mbcphone.view.DividerDecoration;
import com.valritix.mbcphone.widget.presenter.BaseFragmentListPresenter;

public class ConversationListPresenter extends BaseFragmentListPresenter implements ConversationRVAdapter.ConversationActionListener {

  private String documentType;
  private String bankRecordId;

  public ConversationListPresenter(DataReceiverHolder fragment, ClientProfile customerInfo, String documentType, String bankRecordId) {
    super(fragment, customerInfo);
    this.customerInfo = customerInfo;
    this.documentType = documentType;
    this.bankRecordId = bankRecordId;
    workerId = 116;
    // The tag ends in the dictionary name, matching the DictionaryName argument sent with each
    // page.
    layoutTag = "com.valritix.mbcphone.threads.worker.DictionaryPagingDataWorker.Conversation";
  }

  @Override
  public View createView() {
    View view = super.createView();
    DividerDecoration dividerDecoration = new DividerDecoration.Builder(recyclerView.getContext())
        .setDividerSize(R.dimen.large_plus_horizontal_margin)
        .setShowLastDivider(true)
        .build();
    // Adds a divider after every row, including the last, with large spacing.
    recyclerView.addItemDecoration(dividerDecoration);

    // Horizontal padding is cleared and the bottom padding set to the card spacing; the existing
    // top padding is kept.
    recyclerView.setPadding(0, recyclerView.getPaddingTop(),
        0, recyclerView.getResources().getDimensionPixelSize(R.dimen.card_top_bottom_padding));
    return view;
  }



  @Override
  protected void createAdapter() {
    adapter = new ConversationRVAdapter();
    ((ConversationRVAdapter)adapter).setActionListener(this);
  }

  @Override
  protected void buildPageArgs() {
    // The base arguments are built first, then this list's keys are added on top of them.
    super.buildPageArgs();
    requestArgs.putString("DictionaryName", "Conversation");
    requestArgs.putString("BankRecordID", bankRecordId);
    requestArgs.putString("CustomerBankRecordId", AccountUtils.getCurrentCustomerId());
    requestArgs.putString("DocumentType", documentType);
  }


  @Override
  public void onItemClick(int position) {
    Context context = (((Fragment) fragment).getContext());
    // Returns if the fragment is detached and has no context to start the form from.
    if(context == null) {
      return;
    }
    Conversation conversation = ((ConversationRVAdapter)adapter).getItem(position);
    Intent intent = new Intent(context, FreeDocumentFormActivity.class);
    intent.putExtra("FreeDocType", conversation.getConversationType());
    // VIEW mode identifies the item by conversation type and id; REPLY mode below instead sends
    // the type name and the whole Conversation object.
    intent.putExtra("ActionID", "VIEW");
    intent.putExtra("BankRecordID", conversation.getConversationId());
    context.startActivity(intent);
  }

  @Override
  public void onReplyClick(int position) {
    Context context = (((Fragment) fragment).getContext());
    if(context == null) {
      return;
    }
    Conversation conversation = ((ConversationRVAdapter)adapter).getItem(position);
    Intent intent = new Intent(context, FreeDocumentFormActivity.class);
    intent.putExtra("ActionID", "REPLY");
    intent.putExtra("DocumentType", conversation.getTypeName());
    intent.putExtra("Document", conversation);
    context.startActivity(intent);
  }
}
