/*
 * Shows the details of one map point, an office or an ATM, in a bottom sheet, and turns taps into
 * a phone dial, a route request or a department choice. The point arrives as a parcelable under
 * "Document", from either the arguments or saved state, and onSaveInstanceState writes it back
 * under the same key. The caller sets the location, the department-selection flag and the dismiss
 * listener through the setters. createContentView reads the flag to choose between the route
 * button and the choose label, and onClick reads the location. In department-selection mode the
 * choose label hands the office's id and name back to the host activity as its result and finishes
 * that activity.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.services.PushServiceHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valritix.mbcphone.screen.model.docs.bank.Atm;
import com.valritix.mbcphone.screen.model.docs.bank.Office;
import com.valritix.mbcphone.screen.model.docs.bank.Point;
import com.valritix.mbcphone.siab.R;

public class AtmsOfficesBottomFragment extends BaseBottomSheetFragment implements View.OnClickListener {

    public static final String TAG = AtmsOfficesBottomFragment.class.getCanonicalName() + "_TAG";

    /**
     * The point on show, an Office or an Atm; it stays null when neither the arguments nor saved
     * state held one.
     */
    private Point point;
    private boolean departmentSelection;
    private DismissListener listener;
    /**
     * Start position for a route; while it is null, a route tap shows a GPS-disabled toast instead
     * of navigating.
     */
    private Location location;

    @BindView(R.id.name)
    TextView labelName;
    @BindView(R.id.address)
    TextView labelAddress;
    @BindView(R.id.working_time)
    TextView labelWorkingTime;
    @BindView(R.id.working_entity)
    TextView labelWorkingEntity;
    @BindView(R.id.working_individual)
    TextView labelWorkingIndividual;
    @BindView(R.id.phone_number)
    TextView labelPhoneNumber;
    @BindView(R.id.working_time_container)
    LinearLayout workingTimeContainer;
    @BindView(R.id.individual_entity_container)
    LinearLayout individualEntityContainer;
    @BindView(R.id.phone_container)
    LinearLayout phoneContainer;
    @BindView(R.id.label_choose_department)
    View labelChooseDepartment;
    @BindView(R.id.build_route_btn)
    Button buildRouteBtn;


    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Saved state is read before the arguments so that a recreated sheet keeps its point; with no
     * arguments at all, point stays null and createContentView builds no content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
            if (args == null) {
                return;
            }
        }
        point = args.getParcelable("Document");
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setDepartmentSelection(boolean departmentSelection) {
        this.departmentSelection = departmentSelection;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("Document", point);
    }

    /**
     * Asks the helper to open a navigation app for a route from location to point; when the helper
     * returns false, it opens the store page for the package named in the call instead.
     */
    private void startNavigation() {
        if (!PushServiceHelper.openNavigationApp(requireActivity(), location, point)) {
            PushServiceHelper.openAppStore(requireActivity(), "ru.yandex.yandexnavi");
        }
    }

    /**
     * ACTION_DIAL only fills in the dialer with the number and does not place the call; nothing
     * happens while the fragment has no activity.
     */
    private void callPhone(String number) {
        if (getActivity() != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            getActivity().startActivity(callIntent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The number is read back from the label, which holds the Office phone; the container
            // is hidden when that text is empty, so an ATM never gets here.
            case R.id.phone_container:
                callPhone(labelPhoneNumber.getText().toString());
                break;
            case R.id.build_route_btn:
                if (location != null) {
                    startNavigation();
                } else {
                    Toast.makeText(getActivity(), requireActivity().getResources().getString(R.string.message_gps_service_disabled), Toast.LENGTH_LONG).show();
                }
                break;
            // Only shown in department-selection mode, and the cast needs point to be an Office,
            // otherwise it throws; the host activity's extras are copied into the result next to
            // Value (the id) and Description (the name).
            case R.id.label_choose_department:
                Intent chooseIntent = new Intent();
                chooseIntent.putExtras(requireActivity().getIntent().getExtras());
                ContentValues cv = new ContentValues();
                cv.put("Value", point.id);
                cv.put("Description", ((Office) point).name);
                chooseIntent.putExtra("DictionaryItemData", cv);
                requireActivity().setResult(Activity.RESULT_OK, chooseIntent);
                requireActivity().finish();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener hears of the dismissal only when a point was loaded and a listener was set.
        if (point != null && listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no point, no content view is built.
        if (point == null) {
            return null;
        }
        View workingData = inflater.inflate(R.layout.bottom_fragment_atms_offices_details, container, false);
        ButterKnife.bind(this, workingData);
        // An Atm has no phone and no client-type flags, so for it these come out as an empty
        // string and false.
        String name = point instanceof Office ? ((Office) point).name : ((Atm) point).name;
        String address = point.address;
        String phoneNumber = point instanceof Office ? ((Office) point).phone : "";
        String worktime = point.workingTime;
        // A flag counts only when its text is exactly "1"; for example, an Office with fiz "1" and
        // legal "0" shows the container with only the individual line, and an Atm hides the whole
        // container.
        boolean isIndividual = (point instanceof Office) && TextUtils.equals(((Office) point).fiz, "1");
        boolean isEntity = (point instanceof Office) && TextUtils.equals(((Office) point).legal, "1");
        labelName.setText(name);
        labelAddress.setText(address);
        labelWorkingTime.setText(worktime);
        labelPhoneNumber.setText(phoneNumber);

        // Each row is hidden when its text is null or empty, so an empty field never leaves a
        // blank row or caption.
        labelName.setVisibility(!TextUtils.isEmpty(name) ? View.VISIBLE : View.GONE);
        labelAddress.setVisibility(!TextUtils.isEmpty(address) ? View.VISIBLE : View.GONE);
        workingTimeContainer.setVisibility(!TextUtils.isEmpty(worktime) ? View.VISIBLE : View.GONE);
        labelWorkingTime.setVisibility(!TextUtils.isEmpty(worktime) ? View.VISIBLE : View.GONE);
        individualEntityContainer.setVisibility(isIndividual || isEntity ? View.VISIBLE : View.GONE);
        labelWorkingEntity.setVisibility(isEntity ? View.VISIBLE : View.GONE);
        labelWorkingIndividual.setVisibility(isIndividual ? View.VISIBLE : View.GONE);
        phoneContainer.setVisibility(!TextUtils.isEmpty(phoneNumber) ? View.VISIBLE : View.GONE);
        labelPhoneNumber.setVisibility(!TextUtils.isEmpty(phoneNumber) ? View.VISIBLE : View.GONE);
        // In department-selection mode the route button is hidden and the choose label takes its
        // place.
        buildRouteBtn.setVisibility(!TextUtils.isEmpty(String.valueOf(point.lat)) && !TextUtils.isEmpty(String.valueOf(point.lon))
                && !departmentSelection ? View.VISIBLE : View.GONE);
        labelChooseDepartment.setVisibility(departmentSelection ? View.VISIBLE : View.GONE);

        // All three targets share onClick, which tells them apart by view id.
        phoneContainer.setOnClickListener(this);
        buildRouteBtn.setOnClickListener(this);
        labelChooseDepartment.setOnClickListener(this);
        return workingData;
    }

    public interface DismissListener {
        void onDismissed();
    }
}
