/*
 * Looks up colours, drawables and strings in a style held by the StyleCache singleton, and builds
 * tints, colour state lists and ripple backgrounds from the results. Each lookup turns an R.string
 * key id into its string through resolveString and asks StyleCache for the value, passing a
 * bundled resource id as the fallback. Drawables also need a pixel size, taken from the static
 * imageSizes table. initStyles must run before any drawable is loaded, because it converts that
 * table's dimension ids into pixels once per class load. The remaining helpers are plain
 * arithmetic on ARGB colour ints.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.screen.model.docs.bank.StyleResponse;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.DotPagerIndicator;

import java.util.HashMap;
import java.util.Map;

import app.ui2.StyleCache;

/**
 * All members are static. The only mutable state is the imageSizes table and the
 * imageSizesResolved flag, both prepared by initStyles; colour and drawable values themselves live
 * in StyleCache.
 */
public class ThemeUtils {
    /**
     * String resource ids of colour style keys, exposed to callers. Each id becomes a style key
     * through Context.getString, the same way resolveString turns keys into strings.
     */
    public static final int[] colorKeys = new int[]{
            R.string.key_loginBackgroundColor,
            R.string.key_authPageTextColor,
            R.string.key_authPageActionFirstTextColor,
            R.string.key_authPageActionSecondTextColor,
            R.string.key_pinPageKeyboardTextColor,
            R.string.key_pinPageDotColor,
            R.string.key_loginButtonFirstColor,
            R.string.key_loginButtonSecondColor,
            R.string.key_loginButtonColorDisabled,
            R.string.key_loginButtonTextColor,
            R.string.key_loginButtonTextColorDisabled,
            R.string.key_loginSwitchColor,
            R.string.key_loginSwitchColorInactive,
            R.string.key_loginInputTextColor,
            R.string.key_loginInputAccentColor,
            R.string.key_loginInputHintColor,
            R.string.key_primaryTextColor,
            R.string.key_secondaryTextColor,
            R.string.key_secondaryTextLightColor,
            R.string.key_negativeSumColor,
            R.string.key_positiveSumColor,
            R.string.key_formBgColor,
            R.string.key_inputTextColor,
            R.string.key_inputAccentColor,
            R.string.key_inputHintColor,
            R.string.key_switchColor,
            R.string.key_switchColorInactive,
            R.string.key_activeTabColor,
            R.string.key_notActiveTabColor,
            R.string.key_gradientButtonFirstColor,
            R.string.key_gradientButtonSecondColor,
            R.string.key_gradientButtonTextColor,
            R.string.key_gradientButtonFirstColorDisabled,
            R.string.key_gradientButtonSecondColorDisabled,
            R.string.key_gradientButtonTextColorDisabled,
            R.string.key_textButtonTextColor,
            R.string.key_textButtonTextColorDisabled,
            R.string.key_counterCircleColor,
            R.string.key_counterTextColor,
            R.string.key_topPanelLabelTextColor,
            R.string.key_topPanelBgColor,
            R.string.key_topPanelSecondLabelTextColor,
            R.string.key_dialogTitleTextColor,
            R.string.key_dialogButtonTextColor,
            R.string.key_dialogMessageTextColor,
            R.string.key_progressBarFirstColor,
            R.string.key_progressBarSecondColor,
            R.string.key_dividerColor,
            R.string.key_negativeActionColor,
            R.string.key_bottomMenuBgColor,
            R.string.key_bottomMenuIconActiveColor,
            R.string.key_bottomMenuIconInactiveColor,
            R.string.key_defaultDocStatusColor,
            R.string.key_newDocStatusColor,
            R.string.key_inProcessDocStatusColor,
            R.string.key_refusedDocStatusColor,
            R.string.key_unreadFreeDocStatusColor,
            R.string.key_menuItemTextColor,
            R.string.key_menuItemTextColorDisabled,
            R.string.key_filterInputTextColor,
            R.string.key_filterInputAccentColor,
            R.string.key_filterInputHintColor,
            R.string.key_filterSwitchColor,
            R.string.key_filterLabelTextColor,
            R.string.key_filterLabelTextColorDisabled,
            R.string.key_filterControlButtonFirstColor,
            R.string.key_filterControlButtonSecondColor,
            R.string.key_filterControlButtonColorDisabled,
            R.string.key_filterControlButtonTextColor,
            R.string.key_filterControlButtonTextColorDisabled,
            R.string.key_blockHeaderBgColor,
            R.string.key_blockHeaderTextColor,
            R.string.key_controlButtonFirstColor,
            R.string.key_controlButtonSecondColor,
            R.string.key_controlButtonColorDisabled,
            R.string.key_controlButtonTextColor,
            R.string.key_controlButtonTextColorDisabled,
            R.string.key_docDefaultStatusBgColor,
            R.string.key_docDefaultStatusTextColor,
            R.string.key_docRefusedStatusBgColor,
            R.string.key_docRefusedStatusTextColor,
            R.string.key_accountCardBgColor,
            R.string.key_accountCardPrimaryTextColor,
            R.string.key_accountCardSecondaryTextColor,
            R.string.key_aboutMainLabelTextColor,
            R.string.key_aboutVersionTextColor,
            R.string.key_cardTypeBgColor,
            R.string.key_cardTypePrimaryTextColor,
            R.string.key_cardTypeSecondaryTextColor,
            R.string.key_cardTypeActiveStatusBgColor,
            R.string.key_cardTypeActiveStatusTextColor,
            R.string.key_cardTypeInactiveStatusBgColor,
            R.string.key_cardTypeInactiveStatusTextColor,
            R.string.key_cardTypeDefaultStatusBgColor,
            R.string.key_cardTypeDefaultStatusTextColor,
            R.string.key_cardLimitReachedColor,
            R.string.key_cardLimitNotReachedColor,
            R.string.key_webimChatIncomingMessageBgColor,
            R.string.key_webimChatIncomingMessageTextColor,
            R.string.key_webimChatIncomingMessageNameTextColor,
            R.string.key_webimChatOutgoingMessageBgColor,
            R.string.key_webimChatOutgoingMessageTextColor,
            R.string.key_webimChatInfoMessageBgColor,
            R.string.key_webimChatInfoMessageTextColor,
            R.string.key_webimChatPageBgColor,
            R.string.key_webimChatPageTextColor,
            R.string.key_webimChatBottomPanelBgColor,
            R.string.key_webimChatBottomPanelTextColor,
            R.string.key_webimChatRatingActiveIconBgColor,
            R.string.key_webimChatRatingInactiveIconBgColor

    };
    /**
     * Set by initStyles after resolveImageSizes has run, so the in-place conversion of imageSizes
     * happens at most once while this class is loaded.
     */
    @SuppressWarnings("serial")
    private static boolean imageSizesResolved;

    /**
     * Maps each image style key (an R.string id) to {width, height}. Until resolveImageSizes runs,
     * each pair holds R.dimen ids; afterwards it holds pixel sizes. loadStyledDrawable reads this
     * table, so a key needs an entry here before its drawable can be loaded.
     */
    private static final Map<Integer, int[]> imageSizes = new HashMap<Integer, int[]>() {{
        // Key 0 is what resolveString and loadIconDrawable use for "no style key".
        // resolveImageSizes skips this entry and key_null, so both keep a size of {0, 0}.
        put(0, new int[]{0, 0});
        put(R.string.key_null, new int[]{0, 0});
        put(R.string.key_newsIcon, new int[]{R.dimen.login_bottom_bar_button_icon_width, R.dimen.login_bottom_bar_button_icon_height});
        put(R.string.key_mapIcon, new int[]{R.dimen.login_bottom_bar_button_icon_width, R.dimen.login_bottom_bar_button_icon_height});
        put(R.string.key_currencyIcon, new int[]{R.dimen.login_bottom_bar_button_icon_width, R.dimen.login_bottom_bar_button_icon_height});
        put(R.string.key_chatIcon, new int[]{R.dimen.login_bottom_bar_button_icon_width, R.dimen.login_bottom_bar_button_icon_height});
        put(R.string.key_loginLogotype, new int[]{R.dimen.login_logo_icon_width, R.dimen.login_logo_icon_height});
        // A null placeholder with no dimension ids. resolveImageSizes replaces it with the display
        // size in pixels.
        put(R.string.key_loginBackgroundImage, null);
        put(R.string.key_loginCallIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_mustReadLettersIcon, new int[]{R.dimen.icon_extra_large, R.dimen.icon_extra_large});
        put(R.string.key_mustReadNewsIcon, new int[]{R.dimen.icon_extra_large, R.dimen.icon_extra_large});
        put(R.string.key_needBindDeviceIcon, new int[]{R.dimen.icon_extra_large, R.dimen.icon_extra_large});
        put(R.string.key_bindDeviceIcon, new int[]{R.dimen.icon_extra_large, R.dimen.icon_extra_large});
        put(R.string.key_unbindDeviceIcon, new int[]{R.dimen.icon_extra_large, R.dimen.icon_extra_large});
        put(R.string.key_supportIcon, new int[]{R.dimen.icon_extra_large, R.dimen.icon_extra_large});
        put(R.string.key_recordCheckedIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_operationDoneIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_operationErrorIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_operationWarningIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_deleteItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_communicationCallIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_communicationCallBackIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_communicationLetterIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_communicationChatIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_draftIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_signIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_inProcessIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_rejectIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_completeIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_operationItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_paymentItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_invoiceItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_statementDistributionItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_freeDocItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_cancellationRequestItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_templateItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_seizureItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_deviceItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_remoteCorrespItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_curTransfersItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_qrCodeItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_notificationIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_notificationIconActiv, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settlementsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_goodsItemIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_menuMyDocumentsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuFreeDocumentsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuTemplateIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuContractorIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuElbeTorIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuCurrencyIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuTariffIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuCommunicationIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuNewsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuDepAtmIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuSettingsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_menuSBPIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settingsChangePasswordIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settingsControlQuestionIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settingsTouchIdIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settingsFaceIdIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settingsMyDevicesIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settingsPushIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_settingsLogOutIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_budgetIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_selfPayIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_contractorIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_photoIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_newOutgoingInvoiceIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_newActWorkCompleteIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_newSbpPaymentIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_addGoodsServiceIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_editGoodsServiceIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_dictIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_warningIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_linkIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_refreshIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_attachmentIcon, new int[]{R.dimen.icon_middle, R.dimen.icon_middle});
        put(R.string.key_zhkuIcon, new int[]{R.dimen.button_icon, R.dimen.button_icon});
        put(R.string.key_tooltipWarningIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_calendarIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_filterDictIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_rePaymentIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_createTemplateIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_repeatPaymentIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_sendReceiptIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_forwardDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_signDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_checkDocSignIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_saveDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_editDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_removeDocSignIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_messageBankIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_newDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_delDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_rejectDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_seizureInfoDocIcon, new int[]{R.dimen.icon_large, R.dimen.icon_large});
        put(R.string.key_viewDocIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_actWorkCompleteIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_outgoingInvoiceIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_docHistoryIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_paymentsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_statementIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_chartIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_requisitesIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_statementDistributionIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_editAccountIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_linkedCardsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_documentFlowIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_seizureIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_curTransfersIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});

        // Map icons take separate width and height dimensions, unlike the square icon_* sizes used
        // above.
        put(R.string.key_atmIcon, new int[]{R.dimen.maps_icon_width, R.dimen.maps_icon_height});
        put(R.string.key_atmActiveIcon, new int[]{R.dimen.maps_icon_width, R.dimen.maps_icon_height});
        put(R.string.key_depIcon, new int[]{R.dimen.maps_icon_width, R.dimen.maps_icon_height});
        put(R.string.key_depActiveIcon, new int[]{R.dimen.maps_icon_width, R.dimen.maps_icon_height});
        put(R.string.key_depCallIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardTypeDefaultIcon, new int[]{R.dimen.card_type_icon_width, R.dimen.card_type_icon_height});
        put(R.string.key_cardTypeVisaIcon, new int[]{R.dimen.card_type_icon_width, R.dimen.card_type_icon_height});
        put(R.string.key_cardTypeMasterCardIcon, new int[]{R.dimen.card_type_icon_width, R.dimen.card_type_icon_height});
        put(R.string.key_cardTypeMirIcon, new int[]{R.dimen.card_type_icon_width, R.dimen.card_type_icon_height});
        put(R.string.key_cardInfoIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardStatementIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardRenameIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardUseAbroadIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardReissueIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardBlockIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardUnblockIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_cardLimitIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_webimChatAttachmentIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_webimChatRateOperatorIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_webimChatMenuPlusIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_webimChatSendMessageIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_arrowDownIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});

        //СБП
        put(R.string.key_sbpServiceIcon, new int[]{R.dimen.icon_service, R.dimen.icon_service});
        put(R.string.key_sbpLogotype, new int[]{R.dimen.sbp_logo_width, R.dimen.sbp_logo_height});
        put(R.string.key_sbpSectionAnalyticsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_sbpSectionDocsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_sbpSectionOperationsIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_sbpSectionQRIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_sbpSectionRequisitesIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_sbpSectionTSPIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
        put(R.string.key_sbpTspUsersIcon, new int[]{R.dimen.icon_mini, R.dimen.icon_mini});
    }};

    /**
     * Reloads the style in StyleCache only. Unlike initStyles, it does not touch imageSizes.
     */
    public static void reloadStyles() {
        getStyleProvider().reload();
    }

    /**
     * In resolveActionBarColor, actionbar_icons_color maps to key_topPanelLabelTextColor. The
     * arrow therefore takes the styled top-panel label colour and falls back to the bundled
     * actionbar_icons_color.
     */
    public static void tintActionBarBackIcon(AppCompatActivity activity) {
        applyBackIcon(activity, R.color.actionbar_icons_color);
    }

    /**
     * Tints the back-arrow drawable with the style colour mapped from paramColorResId. Nothing
     * happens when the drawable fails to load or getSupportActionBar() returns null.
     */
    public static void applyBackIcon(AppCompatActivity activity, int paramColorResId) {
        Drawable drawable = ContextCompat.getDrawable(activity, androidx.biometric.R.drawable.abc_ic_ab_back_material);
        if (drawable != null && activity.getSupportActionBar() != null) {
            // paramColorResId is used twice: resolveActionBarColor chooses the style key from it
            // and also uses it as the fallback resource when the style gives no value.
            BitmapUtils.tintDrawable(drawable, resolveActionBarColor(activity, paramColorResId));
            activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Both dot colours come from one style value. The active dot uses the top-panel label colour,
     * and the inactive dot is that colour with half its alpha.
     */
    public static void tintPagerIndicator(DotPagerIndicator pagerIndicator) {
        int activeColor = resolveThemeColor(pagerIndicator.getContext(), R.string.key_topPanelLabelTextColor, R.color.actionbar_text_color);
        // For an opaque 0xFF2050A0, alpha 255 × 0.5 = 127.5 rounds to 128, giving 0x802050A0.
        int inactiveColor = withAlpha(activeColor, 0.5f);
        pagerIndicator.setDotActiveColor(activeColor);
        pagerIndicator.setDotInactiveColor(inactiveColor);
    }

    /**
     * Uses the same colour as tintActionBarBackIcon, applied to any drawable. A null drawable
     * returns without doing anything.
     */
    public static void tintDrawable(Context context, Drawable toTint) {
        if (toTint == null) {
            return;
        }
        BitmapUtils.tintDrawable(toTint, ThemeUtils.resolveActionBarColor(context, R.color.actionbar_icons_color));
    }

    /**
     * Hands the response to StyleCache.update. Image sizes are not resolved here; only initStyles
     * does that.
     */
    public static void applyStyleResponse(StyleResponse styleResponse) {
        getStyleProvider().update(styleResponse);
    }

    /**
     * Scales only the alpha channel and rounds to the nearest integer, keeping red, green and
     * blue. With a ratio from 0 to 1, the new alpha stays between 0 and the original alpha.
     */
    public static int withAlpha(int color, float alphaRatio) {
        return Color.argb(Math.round(Color.alpha(color) * alphaRatio), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Used by adjustColorBrightness to choose between lightening and darkening. It is true only
     * when all three colour channels pass canBrightenChannel; alpha is not checked.
     */
    private static boolean canBrightenAllChannels(int color, float adjustment) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return canBrightenChannel(red, adjustment) &&
                canBrightenChannel(green, adjustment) &&
                canBrightenChannel(blue, adjustment);
    }

    /**
     * The channel argument is a value from 0 to 255. Color.red and Color.green read bits above the
     * low byte and give 0, and Color.blue gives the value itself. The result is therefore true
     * exactly when channel + channel × adjustment < 255. With 0.8, a channel of 140 gives 252 and
     * passes; 142 gives 255.6 and fails.
     */
    private static boolean canBrightenChannel(int channel, float adjustment) {
        int red = Color.red(channel);
        int green = Color.green(channel);
        int blue = Color.blue(channel);
        return red + (red * adjustment) < 255
                && green + (green * adjustment) < 255
                && blue + (blue * adjustment) < 255;
    }

    /**
     * Converts imageSizes from resource ids to pixels, reading dimensions through the MBSClient
     * instance rather than a caller's context. Entries 0 and key_null stay {0, 0}. The
     * background-image entry becomes the display size. Every other entry must hold exactly two
     * dimension ids, or an IllegalStateException naming the key's string is thrown.
     */
    private static void resolveImageSizes() {
        for (Integer key : imageSizes.keySet()) {
            if (key == R.string.key_null || key == 0) continue;
            Context context = MBSClient.getInstance();
            if (key == R.string.key_loginBackgroundImage) {
                // The display metrics are read only once, at the moment of resolution. Later
                // changes to the display size do not reach this entry.
                int[] screenSize = getScreenSize(context);
                // put on a key that is already present is not a structural change to a HashMap, so
                // the keySet iteration keeps going.
                imageSizes.put(key, screenSize);
            } else {
                int[] sizes = imageSizes.get(key);
                if (sizes == null || sizes.length != 2) {
                    String keyValue = context.getString(key);
                    throw new IllegalStateException("Styled image sizes must be specified before launch app! Not found size for: " + keyValue);
                }
                int widthRes = sizes[0];
                int heightRes = sizes[1];
                // getDimensionPixelSize converts the dimension to whole pixels for the current
                // display density.
                int width = context.getResources().getDimensionPixelSize(widthRes);
                int height = context.getResources().getDimensionPixelSize(heightRes);
                // The pixels overwrite the array stored in the map. A second pass would then treat
                // pixel counts as resource ids, which is why initStyles guards this call with
                // imageSizesResolved.
                sizes[0] = width;
                sizes[1] = height;
            }
        }
    }

    /**
     * Builds an oval filled with backgroundColor and overlays a ripple in a colour derived from
     * color. With a null mask, the ripple is clipped to the oval content layer.
     */
    public static Drawable createRippleDrawable(int color, int backgroundColor) {
        final GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.OVAL);
        backgroundDrawable.setColor(backgroundColor);

        // adjustColorBrightness with 0.8 lightens or darkens every channel by 80 %. For example,
        // 0x406080 becomes 0x73ACE6, and 0x80A0C0 becomes 0x192026.
        int rippleColor = adjustColorBrightness(color, 0.8f);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), backgroundDrawable, null);
    }

    /**
     * Subtracts adjustment × channel and truncates. Math.max keeps the result at 0 or above even
     * when adjustment exceeds 1. Example: 128 with 0.8 gives 128 − 102.4 = 25.6, which becomes 25.
     */
    private static int darkenChannel(int channel, float adjustment) {
        return (int) Math.max(channel - (channel * adjustment), 0);
    }

    /**
     * Converts to HSV, multiplies saturation by 1.5 (capped at 1) and halves the value. For
     * example, saturation 0.4 becomes 0.6, saturation 0.8 becomes 1.0, and value 0.9 becomes 0.45.
     * HSVToColor with no alpha argument returns an opaque colour, so the base colour's alpha is
     * not kept.
     */
    public static int deriveAccentColor(int baseColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);

        // Насыщенность повышается, яркость снижается
        hsv[1] = Math.min(hsv[1] * 1.5f, 1.0f); // Увеличиваем насыщенность
        hsv[2] *= 0.5f; // Уменьшить яркость

        return Color.HSVToColor(hsv);
    }

    /**
     * firstColor and secondColor are colour resource ids read through ContextCompat: the first
     * for checked, the second for unchecked. Style keys are not consulted.
     */
    public static ColorStateList createSwitchTint(Context context, int firstColor, int secondColor) {
        // A ColorStateList returns the colour of the first spec that matches the view's state. The
        // checked spec therefore sits before the unchecked one, and the two specs together cover
        // every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked} // unchecked
        };

        // The colours are taken from the bundled resources only, in the same order as the state
        // specs.
        int[] colors = new int[]{
                ContextCompat.getColor(context, firstColor),
                ContextCompat.getColor(context, secondColor)
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Builds the same checked/unchecked list as createSwitchTint, from the same two colour
     * resource ids and without consulting style keys.
     */
    public static ColorStateList createCheckboxTint(Context context, int firstColor, int secondColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked} // unchecked
        };

        int[] colors = new int[]{
                ContextCompat.getColor(context, firstColor),
                ContextCompat.getColor(context, secondColor)
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Turns key into its style string and asks StyleCache for that colour, with defaultResId as
     * the fallback resource. A key of 0 is passed on as a null style key.
     */
    public static int resolveThemeColor(Context context, int key, int defaultResId) {
        String styledKey = resolveString(context, key);
        return getStyleProvider().getColor(styledKey, context, defaultResId);
    }

    /**
     * Maps a bundled colour resource to the style key that replaces it, then resolves through
     * resolveThemeColor with colorResId as the fallback. Several resources can share one key. For
     * example, text_gray, text_dark_gray, primary_text_color and text_color all follow
     * key_primaryTextColor when the style sets it.
     */
    public static int resolveActionBarColor(Context context, int colorResId) {
        int styleKey;
        switch (colorResId) {
            case R.color.actionbar_text_color:
            case R.color.actionbar_icons_color:
                styleKey = R.string.key_topPanelLabelTextColor;
                break;
            case R.color.actionbar_secondary_text_color:
                styleKey = R.string.key_topPanelSecondLabelTextColor;
                break;
            case R.color.actionbar_background_color:
                styleKey = R.string.key_topPanelBgColor;
                break;
            case R.color.text_red:
            case R.color.menu_exit_color:
            case R.color.removed_item_background_color:
                styleKey = R.string.key_negativeSumColor;
                break;
            case R.color.delete_btn_background_color:
            case R.color.negative_action_color:
                styleKey = R.string.key_negativeActionColor;
                break;
            case R.color.text_green:
                styleKey = R.string.key_positiveSumColor;
                break;
            case R.color.input_text_color:
                styleKey = R.string.key_inputTextColor;
                break;
            case R.color.input_accent_color:
                styleKey = R.string.key_inputAccentColor;
                break;
            case R.color.fingerprint_enable_color:
                styleKey = R.string.key_pinPageKeyboardTextColor;
                break;
            case R.color.auth_page_text_color:
                styleKey = R.string.key_authPageTextColor;
                break;
            case R.color.text_light_gray:
                styleKey = R.string.key_secondaryTextLightColor;
                break;
            case R.color.text_gray:
            case R.color.text_dark_gray:
            case R.color.primary_text_color:
            case R.color.text_color:
                styleKey = R.string.key_primaryTextColor;
                break;
            case R.color.secondary_text_color:
                styleKey = R.string.key_secondaryTextColor;
                break;
            case R.color.block_header_icon_color:
                styleKey = R.string.key_blockHeaderTextColor;
                break;
            // An unmapped resource gets style key 0. resolveThemeColor then passes a null key
            // together with the resource itself as the fallback.
            default:
                styleKey = 0;
                break;
        }

        return resolveThemeColor(context, styleKey, colorResId);
    }

    /**
     * Maps a bundled drawable id to the image style key that replaces it, then loads through
     * loadDrawable with iconId as the fallback. Every mapped key must have an entry in imageSizes,
     * because loadStyledDrawable reads sizes there.
     */
    public static Drawable loadIconDrawable(Context context, int iconId) {
        int styleKey = 0;
        switch (iconId) {
            case R.drawable.category_image_drafts:
                styleKey = R.string.key_draftIcon;
                break;
            case R.drawable.category_image_new:
                styleKey = R.string.key_signIcon;
                break;
            case R.drawable.category_image_in_process:
                styleKey = R.string.key_inProcessIcon;
                break;
            case R.drawable.category_image_rejected:
                styleKey = R.string.key_rejectIcon;
                break;
            case R.drawable.category_image_complete:
                styleKey = R.string.key_completeIcon;
                break;
            case R.drawable.ic_signature:
                styleKey = R.string.key_signDocIcon;
                break;
            case R.drawable.ic_rounded_check:
                styleKey = R.string.key_recordCheckedIcon;
                break;
            case R.drawable.ic_signature_ok:
                styleKey = R.string.key_checkDocSignIcon;
                break;
            case R.drawable.ic_signature_del:
                styleKey = R.string.key_removeDocSignIcon;
                break;
            case R.drawable.ic_mail:
                styleKey = R.string.key_messageBankIcon;
                break;
            case R.drawable.ic_send:
                styleKey = R.string.key_forwardDocIcon;
                break;
            case R.drawable.ic_recall:
                styleKey = R.string.key_rejectDocIcon;
                break;
            case R.drawable.ic_delete:
                styleKey = R.string.key_delDocIcon;
                break;
            case R.drawable.ic_edit:
                styleKey = R.string.key_editDocIcon;
                break;
            case R.drawable.ic_repeat:
                styleKey = R.string.key_repeatPaymentIcon;
                break;
            case R.drawable.ico_zhku:
                styleKey = R.string.key_zhkuIcon;
                break;
            case R.drawable.ic_plus:
                styleKey = R.string.key_addGoodsServiceIcon;
                break;
            case R.drawable.ic_template:
                styleKey = R.string.key_createTemplateIcon;
                break;
            case R.drawable.ic_circle_atm:
                styleKey = R.string.key_atmIcon;
                break;
            case R.drawable.ic_circle_atm_selected:
                styleKey = R.string.key_atmActiveIcon;
                break;
            case R.drawable.ic_circle_department:
                styleKey = R.string.key_depIcon;
                break;
            case R.drawable.ic_circle_department_selected:
                styleKey = R.string.key_depActiveIcon;
                break;
            case R.drawable.ic_logo_sbp:
                styleKey = R.string.key_sbpLogotype;
                break;
            case R.drawable.ic_qr:
                styleKey = R.string.key_menuSBPIcon;
                break;
            // Unmapped icons keep styleKey 0. The 0 entry in imageSizes gives them the size {0,
            // 0}, and resolveString gives a null style key.
            default:
                break;
        }

        return loadDrawable(context, styleKey, iconId);
    }

    /**
     * Loads with store set to false, so callers that need the other behaviour call
     * loadStyledDrawable directly.
     */
    public static Drawable loadDrawable(Context context, int key, int defaultResId) {
        return loadStyledDrawable(context, key, defaultResId, false);
    }

    /**
     * Looks up the pixel size for key in imageSizes and passes it, together with the style string
     * and fallback, to StyleCache.getDrawable. The store flag is forwarded unchanged.
     */
    public static Drawable loadStyledDrawable(Context context, int key, int defaultResId, boolean store) {
        String styledKey = resolveString(context, key);
        // key must be a key of imageSizes, because the array is indexed without a null check.
        // initStyles must also have run; otherwise width and height are still dimension ids, or
        // null for the background image.
        int[] sizes = imageSizes.get(key);
        int width = sizes[0];
        int height = sizes[1];
        return getStyleProvider().getDrawable(context, styledKey, width, height, defaultResId, store);
    }

    /**
     * Builds an enabled/disabled colour list in which a colour resource id of 0 means "no colour
     * for that state". Each present state takes its style colour through resolveThemeColor, with
     * its resource as the fallback. keyFirst and keySecond may be 0 and then resolve to null style
     * keys.
     */
    public static ColorStateList createStateColorList(Context context, int keyFirst, int firstStateColor, int keySecond, int secondStateColor) {
        int[][] states = null;
        int[] colors = null;

        // When both ids are given, enabled is listed first, so an enabled view matches it before
        // the disabled spec is checked.
        if (secondStateColor != 0 && firstStateColor != 0) {
            states = new int[][]{
                    new int[]{android.R.attr.state_enabled},// enabled
                    new int[]{-android.R.attr.state_enabled},// disabled
            };

            colors = new int[]{
                    resolveThemeColor(context, keyFirst, firstStateColor),// enabled
                    resolveThemeColor(context, keySecond, secondStateColor)// disabled
            };
        } else if (firstStateColor != 0) {
            // Only the enabled colour was given. The list holds a single spec and a single colour.
            states = new int[][]{
                    new int[]{android.R.attr.state_enabled},// just first color
            };

            colors = new int[]{
                    resolveThemeColor(context, keyFirst, firstStateColor),// enabled
            };
        } else if (secondStateColor != 0) {
            // Only the disabled colour was given. The list holds just the not-enabled spec.
            states = new int[][]{
                    new int[]{-android.R.attr.state_enabled},// just disabled state
            };

            colors = new int[]{
                    resolveThemeColor(context, keySecond, secondStateColor),// disabled
            };
        }

        // When both ids are 0, no spec was built and the method returns null instead of an empty
        // list.
        return states != null ? new ColorStateList(states, colors) : null;
    }

    /**
     * Key 0 means "no key" and gives null. Any other value must be a valid string resource id,
     * otherwise getString throws Resources.NotFoundException.
     */
    public static String resolveString(Context context, int key) {
        return key != 0 ? context.getString(key) : null;
    }

    /**
     * Lightens all three channels when every one of them passes canBrightenChannel; otherwise it
     * darkens all three, so the channels never move in opposite directions. Alpha is kept. Example
     * with 0.8: 0x406080 has 64, 96 and 128, which all pass, and becomes 115, 172 and 230.
     * 0x80A0C0 fails on 160, because 160 × 1.8 = 288, and darkens to 25, 32 and 38.
     */
    public static int adjustColorBrightness(int baseColor, float adjustment) {
        boolean lighten = canBrightenAllChannels(baseColor, adjustment);
        int redValue = Color.red(baseColor);
        int greenValue = Color.green(baseColor);
        int blueValue = Color.blue(baseColor);

        redValue = lighten ? lightenChannel(redValue, adjustment) : darkenChannel(redValue, adjustment);
        greenValue = lighten ? lightenChannel(greenValue, adjustment) : darkenChannel(greenValue, adjustment);
        blueValue = lighten ? lightenChannel(blueValue, adjustment) : darkenChannel(blueValue, adjustment);

        return Color.argb(Color.alpha(baseColor), redValue, greenValue, blueValue);
    }

    /**
     * Adds adjustment × channel, caps the result at 255 and truncates. Example: 96 with 0.8 gives
     * 172.8, which becomes 172.
     */
    private static int lightenChannel(int channel, float adjustment) {
        return (int) Math.min(channel + (channel * adjustment), 255);
    }

    /**
     * Reloads the style on every call. It must run before any drawable is loaded, because
     * loadStyledDrawable depends on the converted imageSizes.
     */
    public static void initStyles() {
        getStyleProvider().reload();
        // The sizes are turned into pixels in place, so only once, however often the services
        // are set up.
        if (!imageSizesResolved) {
            resolveImageSizes();
            imageSizesResolved = true;
        }
    }

    /**
     * Only the drawable cache in StyleCache is cleared. Image sizes stay converted, and initStyles
     * will not convert them again.
     */
    public static void releaseStyles() {
        getStyleProvider().clearDrawableCache();
    }

    /**
     * Returns StyleCache's hash of the current styles. Callers can compare it with an earlier
     * value to see whether the style has changed.
     */
    public static String getStyleVersion() {
        return getStyleProvider().getStylesHash();
    }

    /**
     * Produces the same result as resolveThemeColor: the same key resolution and the same
     * StyleCache.getColor call with defaultResId as the fallback.
     */
    public static int getStyledColor(Context context, int key, int defaultResId) {
        StyleCache styleProvider = getStyleProvider();
        return styleProvider.getColor(resolveString(context, key), context, defaultResId);
    }

    /**
     * Returns the raw style value for key, with no bundled fallback. Key 0 is passed on as a null
     * style key.
     */
    public static String getStyledString(Context context, int key) {
        return getStyleProvider().getStyleValue(resolveString(context, key));
    }

    /**
     * Returns {widthPixels, heightPixels} in the same order that every imageSizes entry uses.
     */
    private static int[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new int[]{
                displayMetrics.widthPixels,
                displayMetrics.heightPixels
        };
    }

    /**
     * Every style lookup in this class goes through this single StyleCache instance.
     */
    private static StyleCache getStyleProvider() {
        return StyleCache.getInstance();
    }

    /**
     * Key 0 is passed to StyleCache.hasValue as a null style key.
     */
    public static boolean hasStyleValue(Context context, int key) {
        String valueKey = ThemeUtils.resolveString(context, key);
        return getStyleProvider().hasValue(valueKey);
    }
}
