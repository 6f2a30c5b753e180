/*
 * Fills the key detail screen from the KeyInfo carried in the launching intent.
 */
package app.elbetor.keys;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valritix.mbcphone.siab.R;

public class KeyInfoPresenter {

    private AppCompatActivity activity;
    private KeyInfo keyInfo;

    /**
     * The constructor casts the "PC_KEY_INFO" extra. ElbeTorKeysFragment.onItemClick puts a
     * KeyInfo under that key, so any other caller must do the same.
     */
    public KeyInfoPresenter(AppCompatActivity activity) {
        this.activity = activity;
        // The intent must carry extras; if the extras lack this entry, keyInfo is null and
        // showKeyInfo does nothing.
        keyInfo = (KeyInfo) activity.getIntent().getExtras().getSerializable("PC_KEY_INFO");
    }

    public void showKeyInfo() {
        // Without data the two layouts below are not made visible.
        if (keyInfo == null)
            return;
        // Four of the texts read getKeyDetails, so a KeyInfo without details cannot be shown.
        activity.findViewById(R.id.key_name_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.organization_name_layout).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.key_name)).setText(keyInfo.getKeyDetails().getKeyName());
        ((TextView) activity.findViewById(R.id.key_type)).setText(keyInfo.getKeyDetails().getKeyType().toString());
        ((TextView) activity.findViewById(R.id.valid_until)).setText(keyInfo.getKeyDetails().getFormattedDate());
        ((TextView) activity.findViewById(R.id.key_id)).setText(keyInfo.getKeyId());
        ((TextView) activity.findViewById(R.id.organization_name)).setText(keyInfo.getOrganizationName());
        // Picks the used or not-used label from the transaction flag of the key details.
        String usingKeyText = keyInfo.getKeyDetails().isTransactionEnabled() ? activity.getString(R.string.pckey_used) : activity.getString(R.string.pckey_not_used);
        ((TextView) activity.findViewById(R.id.finger_print_using)).setText(usingKeyText);
    }
}
