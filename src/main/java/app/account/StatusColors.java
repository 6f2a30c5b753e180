/*
 * Chooses display colors, labels and allowed actions for corporate card and document statuses.
 * Card statuses are name strings and document statuses are integer codes; each color method maps a
 * status to a theme key plus a fallback color resource and hands both to
 * ThemeUtils.resolveThemeColor. Labels are found by building resource names at runtime, and card
 * actions come from comma-separated status lists in the client's functionality settings.
 * addSpecialDocCodes folds codes 1 and 42 into the marker -2, which buildStatusKey turns into the
 * partially-signed label.
 */
package app.account;

import app.util.ThemeUtils;
import app.model.CountedItem;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.CorpCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatusColors {
    /**
     * Codes replaced by -2 in addSpecialDocCodes; changing the array's contents changes which
     * codes get grouped.
     */
    public static Integer[] specialDocCodes = {1, 42};

    private static void addIfEnabled(String cardStatus, ArrayList<String> allowed, String operation){
        if (isCardActionAllowed(cardStatus, operation)) allowed.add(operation);
    }

    /**
     * Checks the four operations in a fixed order, so the returned list keeps that order and holds
     * only those the settings allow for the card's status.
     */
    public static ArrayList<String> getCorpCardActions(CorpCard card){
        String cardStatus = card.getString("Status"); //L10N not needed
        ArrayList<String> allowed = new ArrayList<>();
        String operation = "CorpCardBlock"; //L10N not needed
        addIfEnabled(cardStatus, allowed, operation);
        operation = "CorpCardUnblock"; //L10N not needed
        addIfEnabled(cardStatus, allowed, operation);
        operation = "CorpCardReissue";//L10N not needed
        addIfEnabled(cardStatus, allowed, operation);
        operation = "CorpCardAbroadOperReq"; //L10N not needed
        addIfEnabled(cardStatus, allowed, operation);
        return allowed;
    }

    /**
     * A null or empty status becomes an empty string so the switch never receives null and such
     * cards get the default colors. Statuses fall into an inactive group (cancelled, forbidden,
     * expired, reissuing, blocked), an active group (got by cardholder, in use), or everything
     * else.
     */
    public static int getCardStatusBgColor(Context ctx, String status){
        if (TextUtils.isEmpty(status)) status = "";

        int defaultColorRes;
        int themeId;

        switch (status) {
            case "STATE_CANCELLED":
            case "STATE_FORBIDDEN":
            case "STATE_EXPIRED":
            case "STATE_REISSUING":
            case "STATE_BLOCKED":
                themeId = R.string.key_cardTypeInactiveStatusBgColor;
                defaultColorRes =  R.color.corp_card_status_inactive_bg_color;
                break;
            case "STATE_GOT_BY_CARDHOLDER":
            case "STATE_IN_USE":
                themeId = R.string.key_cardTypeActiveStatusBgColor;
                defaultColorRes =  R.color.corp_card_status_active_bg_color;
                break;
            default:
                themeId = R.string.key_cardTypeDefaultStatusBgColor;
                defaultColorRes =  R.color.corp_card_status_others_bg_color;
        }
        return ThemeUtils.resolveThemeColor(ctx, themeId, defaultColorRes);
    }

    /**
     * Uses the same three status groups as getCardStatusBgColor with the matching text-color keys,
     * so each background keeps its paired text color.
     */
    public static int getCardStatusTextColor(Context ctx, String status){
        if (TextUtils.isEmpty(status)) status = "";

        int defaultColorRes;
        int themeId;

        switch (status) {
            case "STATE_CANCELLED":
            case "STATE_FORBIDDEN":
            case "STATE_EXPIRED":
            case "STATE_REISSUING":
            case "STATE_BLOCKED":
                themeId = R.string.key_cardTypeInactiveStatusTextColor;
                defaultColorRes =  R.color.corp_card_status_inactive_text_color;
                break;
            case "STATE_GOT_BY_CARDHOLDER":
            case "STATE_IN_USE":
                themeId = R.string.key_cardTypeActiveStatusTextColor;
                defaultColorRes =  R.color.corp_card_status_active_text_color;
                break;
            default:
                themeId = R.string.key_cardTypeDefaultStatusTextColor;
                defaultColorRes =  R.color.corp_card_status_others_text_color;
        }
        return ThemeUtils.resolveThemeColor(ctx, themeId, defaultColorRes);
    }

    /**
     * Looks up the string resource named Status_xx by name; it is the text used when no
     * status-specific label exists.
     */
    public static String getDefaultStatusText(){
        MBSClient client = MBSClient.getInstance();
        Resources res = client.getResources();
        String key ="Status_xx"; //L10N not needed
        int stringID = res.getIdentifier(key, "string", client.getPackageName());

        return client.getString(stringID);
    }


    /**
     * Codes 3, 6, 41 and 44 take the new key; 1, 7, 8, 40, 42 and 45 to 48 the in-process key; 9,
     * 11 to 15, 17, 39 and 59 the refused key; 43 the delivered key; all others the default.
     */
    public static int getDocStatusBgColor(Context ctx, int status){
        int statusUiId;
        int statusUiBgColor;
        switch(status) {
            case 6:
                statusUiId = R.string.key_newDocStatusColor;
                statusUiBgColor = R.color.greenishTeal;
                break;
            case 3:
                statusUiId = R.string.key_newDocStatusColor;
                statusUiBgColor = R.color.greenishTeal;
                break;
            case 1:
            case 7:
            case 8:
                statusUiId = R.string.key_inProcessDocStatusColor;
                statusUiBgColor = R.color.orangeYellow;
                break;
            case 11:
            case 12:
            case 15:
            case 17:
            case 59:
                statusUiId = R.string.key_refusedDocStatusColor;
                statusUiBgColor = R.color.lightishRed;
                break;
            case 43:
                statusUiId = R.string.key_deliveredDocStatusColor;
                statusUiBgColor = R.color.dodgerBlue;
                break;
            case 9:
            case 13:
            case 14:
            case 39:
                statusUiId = R.string.key_refusedDocStatusColor;
                statusUiBgColor = R.color.lightishRed;
                break;
            case 41:
            case 44:
                statusUiId = R.string.key_newDocStatusColor;
                statusUiBgColor = R.color.greenishTeal;
                break;
            case 40:
            case 42:
            case 45:
            case 46:
            case 47:
            case 48:
                statusUiId = R.string.key_inProcessDocStatusColor;
                statusUiBgColor = R.color.orangeYellow;
                break;
            default:
                statusUiId = R.string.key_defaultDocStatusColor;
                statusUiBgColor = R.color.status_others_bg_color;
        }

        return ThemeUtils.resolveThemeColor(ctx, statusUiId, statusUiBgColor);
    }

    /**
     * The docStatus argument is not read; every document gets the same default text color.
     */
    public static int getDocDefaultTextColor(Context ctx, int docStatus){
        int statusUiTextColor = R.color.status_others_text_color;
        return ThemeUtils.resolveThemeColor(ctx, R.string.key_docDefaultStatusTextColor, statusUiTextColor);
    }

    /**
     * Groups differ from getDocStatusBgColor: here 7 and 10 take the new key, 8, 41 and 45 to 48
     * fall to the default, and 13, 14 and 59 are not refused. Code 7, for example, gets an
     * in-process background but new-colored text.
     */
    public static int getDocStatusTextColor(Context ctx, int docStatus){
        int statusUiTextColor;
        int statusUiTextColorId;

        switch(docStatus) {
            case 6:
            case 3:
            case 7:
            case 10:
            case 44:
                statusUiTextColorId = R.string.key_newDocStatusColor;
                statusUiTextColor = R.color.greenishTeal;
                break;
            case 1:
            case 40:
            case 42:
                statusUiTextColorId = R.string.key_inProcessDocStatusColor;
                statusUiTextColor = R.color.orangeYellow;
                break;
            case 11:
            case 15:
            case 12:
            case 17:
            case 9:
            case 39:
                statusUiTextColorId = R.string.key_refusedDocStatusColor;
                statusUiTextColor = R.color.lightishRed;
                break;
            case 43:
                statusUiTextColorId = R.string.key_deliveredDocStatusColor;
                statusUiTextColor = R.color.dodgerBlue;
                break;
            default:
                statusUiTextColorId = R.string.key_defaultDocStatusColor;
                statusUiTextColor = R.color.darkSlateBlue;
        }

        return ThemeUtils.resolveThemeColor(ctx, statusUiTextColorId, statusUiTextColor);
    }

    /**
     * Only code 40 reads code: "01" gives the not-active key, "02" the refused key, and anything
     * else, null included, the default. Other codes follow this method's own grouping, so 58 is
     * in-process and 10 is new here.
     */
    public static int getDocStatusBgColorForCode(Context ctx, int docStatus, String code){
        int statusUiId;
        int statusUiBgColor;

        switch(docStatus) {
            case 1:
            case 7:
                statusUiId = R.string.key_inProcessDocStatusColor;
                statusUiBgColor = R.color.orangeYellow;
                break;
            case 3:
                statusUiId = R.string.key_newDocStatusColor;
                statusUiBgColor = R.color.greenishTeal;
                break;
            case 6:
                statusUiId = R.string.key_newDocStatusColor;
                statusUiBgColor = R.color.greenishTeal;
                break;
            case 11:
            case 12:
            case 15:
            case 17:
                statusUiId = R.string.key_refusedDocStatusColor;
                statusUiBgColor = R.color.lightishRed;
                break;
            case 40:
                if ("01".equals(code)) { //L10N not needed
                    statusUiId = R.string.key_notActiveDocStatusColor;
                    statusUiBgColor = R.color.slateGrey;
                    break;
                }
                if ("02".equals(code)) { //L10N not needed
                    statusUiBgColor = R.color.lightishRed;
                    statusUiId = R.string.key_refusedDocStatusColor;
                    break;
                }
                statusUiBgColor = R.color.status_others_bg_color;
                statusUiId = R.string.key_defaultDocStatusColor;
                break;
            case 42:
            case 58:
                statusUiId = R.string.key_inProcessDocStatusColor;
                statusUiBgColor = R.color.orangeYellow;
                break;
            case 10:
                statusUiId = R.string.key_newDocStatusColor;
                statusUiBgColor = R.color.greenishTeal;
                break;
            default:
                statusUiId = R.string.key_defaultDocStatusColor;
                statusUiBgColor = R.color.status_others_bg_color;
        }
        return ThemeUtils.resolveThemeColor(ctx, statusUiId, statusUiBgColor);
    }

    /**
     * Tries the resource named by buildStatusKey, such as Status_5 for code 5, and falls back to
     * the Status_xx text when none exists.
     */
    public static String getStatusLabel(long code) {
        String key = buildStatusKey(code);
        String result = findStringResource(key, key);
        if (result != null) return result;
        return getDefaultStatusText();
    }

    /**
     * Tries Status_<code>_<suffix> first, then Status_<code>, then the Status_xx text; for codes
     * -1 and -2 the suffix is dropped because buildStatusKey returns a fixed name for them.
     */
    public static String getStatusLabelWithSuffix(long code, String suffix) {
        String keyWithSuffix = buildStatusKey(code, suffix);
        String result = findStringResource(keyWithSuffix, buildStatusKey(code));
        if (result != null) return result;
        return getDefaultStatusText();
    }

    /**
     * getIdentifier returns 0 when no resource has the name, which triggers the fallback; null
     * comes back when neither name exists, and the callers then use the default text.
     */
    private static String findStringResource(String primaryKey, String fallbackKey) {
        Context ctx = MBSClient.getInstance();
        int resId = ctx.getResources().getIdentifier(primaryKey, "string", ctx.getPackageName()); //$NON-NLS$
        if (resId == 0) {
            resId = ctx.getResources().getIdentifier(fallbackKey, "string", ctx.getPackageName());//$NON-NLS$
        }
        return resId > 0 ? ctx.getResources().getString(resId) : null;
    }

    /**
     * Codes -1 and -2 are markers: -1 names the all-statuses label and -2 the partially-signed
     * label produced by addSpecialDocCodes. Any other code builds Status_<code> with each part
     * appended after an underscore, so code 7 with part A gives Status_7_A.
     */
    private static String buildStatusKey(long code, String... parts) {
        if (code == -1L) {
            return "label_all"; //$NON-NLS$
        }
        if (code == -2L) {
            return "label_partially_signed"; //$NON-NLS$
        }
        StringBuilder res = new StringBuilder("Status_").append(code); //$NON-NLS$
        // With no variable arguments Java passes an empty array, not null; this check only matters
        // for an explicit null array.
        if (parts != null) {
            for (String part : parts) {
                res.append("_").append(part); //$NON-NLS$
            }
        }
        return res.toString();
    }

    /**
     * The setting under CorpCard for the action holds comma-separated status names; the status
     * must equal one entry exactly, with no trimming of spaces, and a missing setting denies the
     * action.
     */
    public static boolean isCardActionAllowed(String status, String actionName){
        MBSClient client = MBSClient.getInstance();
        String cardActionCodes = client.getAppServices().getFunctionalitySettings().getSetting("CorpCard", actionName);

        return cardActionCodes != null && Arrays.asList(cardActionCodes.split(",")).contains(status);  //L10N not needed
    }

    /**
     * Removes through the iterator so the loop does not hit a concurrent modification; the list
     * must support removal. Null or empty lists are left untouched.
     */
    public static void removeZeroItems(List<CountedItem> items){
        if (items == null || items.isEmpty()) return;
        Iterator<CountedItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getTotal() == 0) it.remove();
        }
    }

    /**
     * For each status's list, removes every 1 and 42 and, if any was present, appends one -2, so a
     * list holding 1, 42 and 5 becomes 5 and -2. The lists must be mutable.
     */
    public static void addSpecialDocCodes(Map<String, List<Integer>> countedDocsByStatus){
        List<Integer> codesList = Arrays.asList(specialDocCodes);

        for (List<Integer> list : countedDocsByStatus.values()) {
            if (list.removeAll(codesList)){
                list.add(-2);
            }
        }
    }
}
