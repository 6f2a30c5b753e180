/*
 * Wires the action panel of one corporate card to the screens that act on it, and handles taps on
 * the panel's items. bind attaches this listener to the info, operations and limits items, then
 * lets updateButtons decide which of the abroad-use, reissue and block/unblock items stay visible.
 * That decision uses the card's allowed actions minus the operations the client profile blocks for
 * that card. onClick maps the tapped item's id to an activity and, for petition forms, adds a
 * document type and a service action; for block/unblock these come from the tag that updateButtons
 * stored on the view.
 */
package app.ui2;

import app.util.ThemeUtils;
import app.account.StatusColors;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritix.mbcphone.activities.CorpCardFormActivity;
import com.valritix.mbcphone.activities.CorpCardLimitsFormActivity;
import com.valritix.mbcphone.activities.CorpCardOperationsActivity;
import com.valritix.mbcphone.activities.CorpCardPetitionFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.CorpCard;

import java.util.List;

public class CorpCardActionsListener implements View.OnClickListener {

    /**
     * Used both to load the block icon and to build and start each intent.
     */
    private Context context;
    /**
     * Source of the per-card blocked operations that are subtracted from the card's action list.
     */
    private ClientProfile cardRecords;
    /**
     * The card whose actions are shown; it is put as the CorpCard extra on every intent that
     * onClick starts.
     */
    private CorpCard card;

    public CorpCardActionsListener(Context context, ClientProfile cardRecords, CorpCard card) {
        this.context = context;
        this.cardRecords = cardRecords;
        this.card = card;
    }

    /**
     * An optional item gets this listener only when its document type survives the filtering;
     * otherwise it is set to GONE and can't be tapped.
     */
    private void updateButtons(ViewGroup actionsPanel) {
        View usingAbroadActionItem = actionsPanel.findViewById(R.id.action_item_using_abroad);
        View reissueActionItem = actionsPanel.findViewById(R.id.action_item_reissue);
        TextView changeBlockActionItem = actionsPanel.findViewById(R.id.action_item_block_unblock);
        // The card's CustomerBankRecordID is the key under which the profile lists the operations
        // blocked for this card.
        String cardId = card.getString("CustomerBankRecordID");
        List<String> contractActivityIds = StatusColors.getCorpCardActions(card);
        // removeAll drops every occurrence, so a type the profile blocks hides its item even when
        // the card offers it.
        contractActivityIds.removeAll(cardRecords.getBlockedOperations(cardId));

        if (contractActivityIds.contains("CorpCardAbroadOperReq")) {
            usingAbroadActionItem.setOnClickListener(this);
        } else {
            usingAbroadActionItem.setVisibility(View.GONE);
        }

        if (contractActivityIds.contains("CorpCardReissue")) {
            reissueActionItem.setOnClickListener(this);
        } else {
            reissueActionItem.setVisibility(View.GONE);
        }

        if (contractActivityIds.contains("CorpCardBlock") ||
                contractActivityIds.contains("CorpCardUnblock")) {
            // When CorpCardBlock is offered it wins, so a list holding both types shows the block
            // label, lock icon and tag; only a list with just CorpCardUnblock shows the unblock
            // variant.
            boolean cardBlocked = contractActivityIds.contains("CorpCardBlock");
            int blockChangeNameResId = cardBlocked ? R.string.block_card : R.string.unblock_card;
            String serviceAction = cardBlocked ? "CorpCardBlock" : "CorpCardUnblock";
            int blockIconKeyResId = cardBlocked ? R.string.key_cardBlockIcon : R.string.key_cardUnblockIcon;
            int defaultBlockIconResId = cardBlocked ? R.drawable.ic_lock : R.drawable.ic_unlock;
            // The icon is looked up through a theme key, with ic_lock or ic_unlock passed as the
            // fallback drawable.
            Drawable blockIcon = ThemeUtils.loadDrawable(context, blockIconKeyResId, defaultBlockIconResId);

            changeBlockActionItem.setText(blockChangeNameResId);
            // The tag carries the chosen document type to onClick, which turns it into the
            // BLOCKING or UNBLOCKING service action.
            changeBlockActionItem.setTag(serviceAction);
            changeBlockActionItem.setCompoundDrawablesWithIntrinsicBounds(blockIcon, null, null, null);
            changeBlockActionItem.setCompoundDrawablePadding(actionsPanel.getResources().getDimensionPixelSize(R.dimen.medium_vertical_padding));
            changeBlockActionItem.setOnClickListener(this);
        } else {
            // The divider is hidden together with the block item, and only when neither block nor
            // unblock is allowed.
            actionsPanel.findViewById(R.id.divider).setVisibility(View.GONE);
            changeBlockActionItem.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a panel holding the info, operations, limits, abroad, reissue and block/unblock
     * items plus the divider; the first three always get this listener.
     */
    public void bind(ViewGroup actionsPanel) {
        View infoActionItem = actionsPanel.findViewById(R.id.action_item_info);
        View operationsActionItem = actionsPanel.findViewById(R.id.action_item_operations);
        View limitsActionItem = actionsPanel.findViewById(R.id.action_item_limits);

        infoActionItem.setOnClickListener(this);
        operationsActionItem.setOnClickListener(this);
        limitsActionItem.setOnClickListener(this);

        updateButtons(actionsPanel);
    }

    @Override
    public void onClick(View view) {
        String serviceAction = null;
        String docType = null;
        Intent intent = null;

        // A view id with no matching case leaves intent null, so the tap starts nothing.
        switch (view.getId()) {
            case R.id.action_item_info:
                intent = new Intent(context, CorpCardFormActivity.class);
                break;
            case R.id.action_item_operations:
                intent = new Intent(context, CorpCardOperationsActivity.class);
                break;
            case R.id.action_item_limits:
                intent = new Intent(context, CorpCardLimitsFormActivity.class);
                break;
            case R.id.action_item_using_abroad:
                docType = "CorpCardAbroadOperReq";
                intent = new Intent(context, CorpCardPetitionFormActivity.class);
                break;
            case R.id.action_item_block_unblock:
                // Any tag other than CorpCardBlock gives UNBLOCKING; for example, the tag
                // CorpCardUnblock sends DocumentType CorpCardUnblock with service action
                // UNBLOCKING.
                docType = (String) view.getTag();
                if ("CorpCardBlock".equals(docType))
                    serviceAction = "BLOCKING";
                else
                    serviceAction = "UNBLOCKING";
                intent = new Intent(context, CorpCardPetitionFormActivity.class);
                break;
            case R.id.action_item_reissue:
                docType = "CorpCardReissue";
                serviceAction = "RERELEASE";
                intent = new Intent(context, CorpCardPetitionFormActivity.class);
                break;
        }

        // The info, operations and limits screens get only the CorpCard extra; the abroad request
        // also gets DocumentType; block/unblock and reissue get both extras.
        if (intent != null) {
            intent.putExtra("CorpCard", card);
            if (docType != null)
                intent.putExtra("DocumentType", docType);
            if (serviceAction != null)
                intent.putExtra("CORP_CARD_SERVICE_ACTION", serviceAction);
            context.startActivity(intent);
        }
    }
}
