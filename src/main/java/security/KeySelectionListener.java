/*
 * Passes a crypto key picked in a list bottom sheet to its SecurityFragment through the static
 * selectCryptoKey, and hands dismissal to BottomSheetHelper.
 */
package security;

import com.valritix.mbcphone.dialogs.bottomsheet.BottomSheetHelper;
import com.valritix.mbcphone.dialogs.bottomsheet.ListBottomSheet;
import com.valritix.mbcphone.structures.CryptoKeyInfo;

public final class KeySelectionListener implements ListBottomSheet.ItemSelectionListener<CryptoKeyInfo>
{

    public final SecurityFragment fragment;


    public KeySelectionListener(SecurityFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public final void onItemSelected(CryptoKeyInfo selectedItem)
    {
        // The static bridge reaches the fragment's private onKeyChosen, which passes the key on to
        // the presenter.
        SecurityFragment.selectCryptoKey( fragment, selectedItem );
    }


    @Override
    public void onDismiss()
    {
        BottomSheetHelper.handle( this );
    }

}
