/*
 * Fills the five view fields of a key row holder by finding each child view by id in the row and
 * casting it to the field's widget type. Every lookup is required, so the row layout must contain
 * all five ids with matching types or binding throws an error that names the field.
 */
package com.valritix.mbcphone.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class PCKeysRVAdapter$PCKeyViewHolder_ViewBinding implements Unbinder {
    public PCKeysRVAdapter$PCKeyViewHolder_ViewBinding(PCKeysRVAdapter.PCKeyViewHolder holder, View view) {
        holder.keyName = Utils.findRequiredViewAsType(view, R.id.key_name, "field 'keyName'", TextView.class);
        holder.keyId = Utils.findRequiredViewAsType(view, R.id.key_id, "field 'keyId'", TextView.class);
        holder.validUntil = Utils.findRequiredViewAsType(view, R.id.valid_until, "field 'validUntil'", TextView.class);
        holder.itemLayout = Utils.findRequiredViewAsType(view, R.id.item_content, "field 'itemLayout'", LinearLayout.class);
        holder.deleteItemLayout = Utils.findRequiredViewAsType(view, R.id.delete_item_btn, "field 'deleteItemLayout'", LinearLayout.class);
    }

    /**
     * Releases nothing; the holder keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
