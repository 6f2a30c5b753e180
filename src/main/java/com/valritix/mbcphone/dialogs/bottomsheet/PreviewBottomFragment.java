/*
 * Shows an action preview in an expanded bottom sheet, delegating drawing and state handling to an
 * ActionClickListener that is set before creation. onCreate hands the preview this fragment as its
 * context. createContentView inflates the preview layout and lets the preview initialise from
 * saved state, and onResume attaches to the data bus and redraws. Dismissal unregisters from the
 * bus and refreshes the activity's push message list.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import app.util.PushMessageUi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.preview.ActionClickListener;

import java.util.concurrent.ConcurrentHashMap;

import app.cache.PendingTaskReceiver;
import bus.BusRegistry;
import app.contract.DataReceiverHolder;

public class PreviewBottomFragment extends BaseBottomSheetFragment
                                   implements DataReceiverHolder {
    public static final String TAG = PreviewBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * Created in onCreate and exposed to the bus through getReceivers.
     */
    private ConcurrentHashMap<String, PendingTaskReceiver> entryCache;

    /**
     * Must be set before onCreate. It is not written to instance state, so after recreation it is
     * null and the sheet dismisses itself.
     */
    private ActionClickListener preview;

    public void setPreview(ActionClickListener preview) {
        this.preview = preview;
    }

    public ActionClickListener getPreview() {
        return preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		entryCache = new ConcurrentHashMap<>();
        // Without a preview the sheet dismisses at once, which is why the later lifecycle methods
        // null-check it.
        if (preview != null) {
            preview.setContext(this);
            setHeightMode(HeightMode.EXPANDED);
        } else {
            //something goes wrong
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        attachReceiver();
        if (preview != null) {
            // Redraws on every resume, after createContentView has supplied the view.
            preview.draw();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (preview != null) {
            preview.saveState(outState);
        }
    }

    public void attachReceiver() {
		BusRegistry.attach(this);
    }

    @Override
    public DataReceiverHolder getInstance() {
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        unregisterReceiver();
        if (getActivity() != null) {
            // The cast assumes the host activity is an AppCompatActivity.
            PushMessageUi.refreshPushList((AppCompatActivity) getActivity());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment_preview, container, false);
        if (preview != null) {
            // The preview receives only the saved state, not the inflated view.
            preview.init(savedInstanceState);
        }
        return view;
    }

	@Override
	public ConcurrentHashMap<String, PendingTaskReceiver> getReceivers() {
		return entryCache;
	}

    public void unregisterReceiver() {
		BusRegistry.unregister(this);
    }

    public void registerReceiver() {
		BusRegistry.register(this);
    }
}
