/*
 * Handles edit and delete actions on a Goods item picked in a bottom sheet. Edit opens
 * DictionaryItemFormActivity with request code 55, and only for items the presenter's list
 * contains. Delete starts a data worker for the GoodsService dictionary and stores the worker tag
 * and the presenter on the fragment's root view.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.contract.Callback;
import app.util.DialogUtils;

import com.valritix.mbcphone.activities.DictionaryItemFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.bottomsheet.GoodsBottomFragment;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Goods;

public class GoodsActionsHandler implements GoodsBottomFragment.GoodsActionListener {

    private BaseFragment fragment;
    private ClientProfile requestSource;

    private Callback<Goods> presenter;

    public GoodsActionsHandler(BaseFragment fragment, ClientProfile requestSource, Callback<Goods> presenter) {
        this.fragment = fragment;
        this.requestSource = requestSource;
        this.presenter = presenter;
    }

    @Override
    public void onEditClick(Goods goods) {
        editGoods(goods);
    }

    @Override
    public void onDeleteConfirmed(Goods goods) {
        deleteGoods(goods);
    }

    public void deleteGoods(Goods goods) {
        // Shows the confirm dialog, then starts the delete worker. The worker's tag includes the
        // item's bank record id. The tag and the presenter are stored on fragment.getView() for the
        // worker's result.
        DialogUtils.showDefaultConfirmDialog((AppCompatActivity)fragment.getActivity());

        Bundle bundle = new Bundle();
        bundle.putString("DictionaryName", "GoodsService");
        bundle.putParcelable("DictionaryItemData", goods);
        String tag = "com.valritix.mbcphone.threads.worker.DeleteDictItemDataWorker." + goods.getBankRecordId();
        // fragment.getView() must be non-null here, because both tags are written onto it.
        fragment.getView().setTag(tag);
        fragment.getView().setTag(R.id.PresenterObjectTag, presenter);
        MBSClient.getInstance().getForegroundState().runDataWorker(fragment, tag, requestSource, 117, bundle);
    }

    public void editGoods(Goods goods) {
        // Goods that the presenter cannot find are ignored.
        if (presenter.indexOf(goods) == -1)
            return;

        Intent intent = new Intent(fragment.getContext(), DictionaryItemFormActivity.class);
        intent.putExtra("DictionaryName", "GoodsService");
        intent.putExtra("DictionaryItemData", goods);
        fragment.startActivityForResult(intent, 55);
    }

}
