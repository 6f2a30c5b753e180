/*
 * Lists conversations on top of BaseDataAdapter, which supplies the items and view types; type 1
 * is a load-more row and every other type is a conversation row. For each item, binding decides
 * whether it came from the bank. Bank items hide the status and may offer a reply button, while
 * the others show a status label. Clicks on a row or on its reply button are forwarded by position
 * to a ConversationActionListener.
 */
package com.valritix.mbcphone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.StatusColors;
import app.account.ValueParser;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Conversation;
import com.valritix.mbcphone.view.TextViewMasked;

public class ConversationRVAdapter extends BaseDataAdapter<Conversation> {

	/**
	 * Each holder receives the listener when it is created, so a listener set later does not reach
	 * rows that already exist; set it before the list is shown.
	 */
	private ConversationActionListener actionListener;

	public void setActionListener(ConversationActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// every view type except the load-more row (1) is a conversation item
		if (getItemViewType(position) != 1) {
			ConversationViewHolder mi = (ConversationViewHolder) holder;
			Conversation conversation = getItem(position);
			String conversationType = conversation.getConversationType();
			// Only the exact type "FreeDocFromBank" counts as from the bank. Any other value, null
			// included, is treated as a conversation sent to the bank.
			boolean fromBank = "FreeDocFromBank".equals(conversationType);
			// A status that cannot be parsed becomes Integer.MIN_VALUE before the label lookup.
			int status = ValueParser.asInt(conversation.getStatus(), Integer.MIN_VALUE);

			// Bank items get null text because their status view is hidden just after.
			String statusTextValue = (fromBank) ? null : StatusColors.getStatusLabelWithSuffix(status, conversationType);
			Long dateTimeValue = ValueParser.asLong(conversation.getDate(), null);
			int typeLabelTextId = fromBank ? R.string.ConversationTypeFromBank : R.string.ConversationTypeToBank;
			// Flags arrive as strings and only "1" turns one on, so null, "0" or "true" all leave
			// the icon or button hidden.
			boolean hasAttachments = "1".equals(conversation.getAttachments());
			// A reply is offered only for bank items; a "1" on a conversation sent to the bank is
			// ignored.
			boolean canReply = fromBank && "1".equals(conversation.getCanReply());

			mi.status.setText(statusTextValue);
			// Visibility is set both ways on every bind because holders are recycled between bank
			// and non-bank items.
			mi.status.setVisibility(fromBank ? View.GONE : View.VISIBLE);
			mi.date.setTextMasked(dateTimeValue);
			mi.documentTypeLabel.setText(typeLabelTextId);
			mi.subject.setText(conversation.getTitle());
			mi.attachmentIcon.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
			mi.message.setText(conversation.getText());
			mi.replyBtn.setVisibility(canReply ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType != 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false);
			return new ConversationViewHolder(view, actionListener);
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_load_more, parent, false);
		return new BaseDataAdapter.LoadMoreViewHolder(view);
	}

	public interface ConversationActionListener {
		void onItemClick(int pos);
		void onReplyClick(int pos);
	}

	public static class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		@BindView(R.id.status)
		public TextView status;
		@BindView(R.id.date)
		public TextViewMasked date;
		@BindView(R.id.document_type_label)
		public TextView documentTypeLabel;
		@BindView(R.id.subject)
		public TextView subject;
		@BindView(R.id.icon_attachment)
		public ImageView attachmentIcon;
		@BindView(R.id.message)
		public TextView message;
		@BindView(R.id.reply_btn)
		public TextView replyBtn;

		private ConversationActionListener listener;

		ConversationViewHolder(View itemView, ConversationActionListener listener) {
			super(itemView);
			this.listener = listener;
			ButterKnife.bind(this, itemView);
			// The row and the reply button share this holder as their click handler, and onClick
			// tells them apart by view id.
			itemView.setOnClickListener(this);
			replyBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}

			// The reply button's id routes to onReplyClick. Any other click, which in this holder
			// can only come from the row itself, goes to onItemClick.
			int position = getAdapterPosition();

			if (v.getId() == R.id.reply_btn) {
				listener.onReplyClick(position);
			} else {
				listener.onItemClick(position);
			}
		}
	}
}
