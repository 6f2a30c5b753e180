/*
 * Shows devices in a RecyclerView, one row per device with its name, its creation time and an
 * unbind button. The adapter keeps its own list, which setDevices replaces wholesale and
 * clearDevices empties, and each change is followed by a full refresh. One shared click listener
 * reads the row position from the button's tag and passes the matching device to the
 * OnUnbindListener given at construction.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.screen.model.docs.settings.MyDevicesResponse;
import com.valritix.mbcphone.siab.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolderItem> {

    /**
     * The adapter owns this list: setDevices copies elements into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<MyDevicesResponse.Device> devices;

    /**
     * Compared with each device's imei to mark the current device; it is null until setDevices is
     * first called.
     */
    private String currentImei;

    public interface OnUnbindListener {
        void onUnbind(MyDevicesResponse.Device device);
    }

    private final OnUnbindListener listener;

    /**
     * Shared by all rows, so it depends on the position stored in the button tag at bind time; a
     * row bound at position 3 calls onUnbind with devices.get(3).
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (listener != null) {
                if (v.getId() == R.id.btn_unbind) {
                    if (pos != null) listener.onUnbind(devices.get(pos));
                }
            }
        }
    };

    public DeviceAdapter(OnUnbindListener listener) {
        this.listener = listener;
        this.devices = new ArrayList<>();
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.device_list_item, parent, false);

        return new ViewHolderItem(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {

        MyDevicesResponse.Device device = devices.get(position);

        // device.imei is dereferenced, so every device must carry an imei; on a match the name is
        // wrapped in the currentDevice format string.
        String name = device.imei.equals(currentImei)
                ? holder.name.getContext().getString(R.string.currentDevice, device.name)
                : device.name;

        holder.name.setText(name);

        holder.created.setText(DateUtils.formatDateTimeMinutes(device.created));

        // The tag is set on every bind because holders are recycled; without this a reused row
        // would report the position it showed before.
        holder.unbind.setTag(position);
        holder.unbind.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * devices must be non-null because addAll reads it, and currentImei is replaced together with
     * the list so the marking stays consistent.
     */
    public void setDevices(List<MyDevicesResponse.Device> devices, String currentImei) {
        this.devices.clear();
        this.devices.addAll(devices);

        this.currentImei = currentImei;

        notifyDataSetChanged();
    }

    /**
     * This is an inner class, not a static one, so each holder keeps a reference to its adapter.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.device_name)
        public TextView name;

        @BindView(R.id.created)
        public TextView created;

        @BindView(R.id.btn_unbind)
        public View unbind;

        ViewHolderItem(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

    }

}
