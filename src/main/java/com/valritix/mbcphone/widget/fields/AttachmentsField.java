/*
 * Shows a field that lists attachments in a RecyclerView, with swipe-to-delete rows, a caption
 * label and an add-attachment area. bindViews creates the adapter, registers this view as its item
 * and click listener, and attaches a SwipeDeleteCallback through an ItemTouchHelper.
 * updateVisibility then syncs the label, turns swiping on or off and reloads the rows from the
 * AttachmentField. Tapping the add area goes to the FieldsListener; row taps and deletions go to
 * the AttachmentEventListener with a row position.
 */
package com.valritix.mbcphone.widget.fields;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.SwipeDeleteCallback;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.widget.fields.adapter.AttachmentsAdapter;

import formfields.AttachmentField;

import listeners.AttachmentActionListener;
import listeners.AttachmentEventListener;
import listeners.FieldsListener;

public class AttachmentsField extends BaseFieldView implements View.OnClickListener, AttachmentActionListener {
   
    private RecyclerView attachmentsList;
    private SwipeDeleteCallback dragHelper;
    /**
     * Optional listener; when null, row actions and deletions are ignored.
     */
    private AttachmentEventListener attachmentListener;
	private TextView labelView;
	private View addAttachmentLayout;
	
	public AttachmentsField(Context context, AttachmentField field, FieldsListener listener, AttachmentEventListener attachmentListener) {
		super(context, field, listener);
        this.attachmentListener = attachmentListener;
	}

	@Override
	public void bindViews() {
		super.bindViews();
    	addAttachmentLayout = findViewById(R.id.add_attachment_layout);
    	labelView = findViewById(R.id.fieldLabel);
    	attachmentsList = findViewById(R.id.attachmentsList);
    	AttachmentsAdapter adapter = new AttachmentsAdapter();
        adapter.setItemClickListener(this);
        adapter.setClickListener(this);
        attachmentsList.setAdapter(adapter);
        // Created here, before the updateVisibility call below, which dereferences dragHelper.
        dragHelper = new SwipeDeleteCallback(adapter);
        new ItemTouchHelper(dragHelper).attachToRecyclerView(attachmentsList);
        updateVisibility();
	}
    
    @Override
    public void updateVisibility() {
    	super.updateVisibility();
    	labelView.setText(formField.getCaption());
        labelView.setVisibility(TextUtils.isEmpty(formField.getCaption()) ? View.GONE : View.VISIBLE);
        // Swipe-to-delete follows isEnabled, so a disabled field's rows cannot be swiped away.
        dragHelper.setSwipeEnabled(formField.isEnabled());
        // обновим список вложений
        if (attachmentsList.getAdapter() != null) {
        	AttachmentsAdapter adapter = (AttachmentsAdapter) attachmentsList.getAdapter();
        	// On every refresh the adapter is emptied and refilled from the field's current
        	// attachment list.
        	adapter.clear();
            adapter.setData(((AttachmentField) formField).getAttachments());
        }
        // For disabled fields the add area is hidden and its listener is cleared.
        addAttachmentLayout.setOnClickListener(formField.isEnabled() ? this : null);
        addAttachmentLayout.setVisibility(formField.isEnabled() ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected int getLayoutID() {
    	return R.layout.field_attachments_list;
    }

    @Override
    public void onAttachmentDelete(int index) {
        if (attachmentListener != null) {
        	// The index from the adapter is passed on unchanged, together with this field.
        	attachmentListener.onDeleteButtonClick(this, index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
    		case R.id.add_attachment_layout: {
    			Keyboard.clearFocusAndHideKeyboard((Activity) v.getContext());
    			listener.onClick(this);
    			break;
    		}
            case R.id.attachment_layout: {
                if (null == attachmentListener) {
                    break;
                }
                // Maps a tapped view inside a row to that row's item view; null means the view is
                // not inside the list.
                View actionView = attachmentsList.findContainingItemView(v);
                if (null == actionView) {
                    break;
                }
                int position = attachmentsList.getChildAdapterPosition(actionView);
                // RecyclerView returns NO_POSITION (-1) for a row without a current adapter
                // position, so such taps are dropped.
                if (-1 != position) {
                    attachmentListener.onActionButtonClick(this, position);
                }
                break;
            }
        }
    }

}
