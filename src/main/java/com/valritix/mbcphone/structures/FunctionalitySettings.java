/*
 * Holds the feature settings sent by the server as a two-level map: category name, then setting
 * name, then string value. It is filled either from a MyBankResponse.FunctionalitySettings
 * (loadFromSettings) or from database rows (loadFromCursor), and each load first clears whatever
 * was held before. toContentValuesList flattens the map into rows with the same three columns that
 * loadFromCursor reads, so the settings can be stored and loaded back. Callers read single values
 * with getSetting, usually passing a SettingKey converted by toString as the key.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FunctionalitySettings extends BaseStructure {

    /**
     * Each constant carries the setting name as sent by the server, and toString returns that
     * name. For example, FREE_DOC_TO_BANK_ATTACHMENT_MAX_COUNT maps to "maxAttachCount". A key
     * only has meaning together with the category string passed to getSetting.
     */
    public enum SettingKey {

        LAW_383P("383p"),
        LAW_5286U("5286u"),
        LAW_5286UPREFIXES("5286uPrefixes"),
        LAW_732P("732p"),
        LAW_CC_NDS20("ccNDS20"),
        LAW_X64_NDS20("x64NDS20"),
        LAW_CHECKGEO("checkGeo"),
        LAW_CHECKGEO_ERROR1("checkGeoError1"),
        LAW_CHECKGEO_ERROR2("checkGeoError2"),

        CHAT_TYPE("type"),
        CHAT_UNAUTHORIZED_MODE("unauthorizedMode"),

        ACCOUNT("account"),
        LOCATION("location"),

        AUTH_CHECK_PIN("checkPinCode"),
        AUTH_PIN_CODE_LENGTH("pinCodeLength"),
        AUTH_PIN_CODE("authPIN"),
        AUTH_TOUCH_ID("touchID"),


        BIND_DEVICE_HIDE_FIRST_STEP("skipDeviceName"),

        PAYMENT_ORDER_TARIFFS_URL("urlTariffs"),

        FREE_DOC_TO_BANK_RE_TITLE("reTitle"),
        FREE_DOC_TO_BANK_ATTACHMENTS_EDITABLE("saveAttachAllow"),
        FREE_DOC_TO_BANK_ATTACHMENT_MAX_SIZE_KB("maxAttachSizeInKb"),
        FREE_DOC_TO_BANK_ATTACHMENT_MAX_COUNT("maxAttachCount"),
        FREE_DOC_TO_BANK_ATTACHMENTS_MAX_TOTAL_SIZE_KB("maxTotalAttachSizeInKb"),

        ACCOUNTS_DISPLAY_TURNOVERS("displayTurnovers"),

        PAYMENT_ORDER_SHOW_ACCOUNT_BALANCE("accountBalance"),
        PAYMENT_ORDER_SHOW_COMMISSION("commission"),
        PAYMENT_ORDER_CONTRACTOR_NOTIFICATION_METHOD("notificationContractor"),

        UI_MAIN_PAGE_BLOCK_DOCUMENTS("mainPage_blockDocuments"),
        UI_MAIN_PAGE_ELASTIC_SEARCH("mainPage_elasticSearch"),
        UI_MAIN_PAGE_MASK_ACCOUNT("mainPage_maskAccount"),
        UI_MAIN_PAGE("mainPage"),
        AUTH_DEMO("demo"),
        SMS_AUTH_SMS_LENGTH("passLength"),
        SMS_PASS_TIME_TO_LIVE("passTimeToLive"),
        DOWNLOAD("download"),

        RESTORE_AUTH_MAIN_TEXT("mainText"),
        RESTORE_AUTH_FIRST_LABEL("firstLabel"),
        RESTORE_AUTH_FIRST_PHONE("firstPhone"),
        RESTORE_AUTH_SECOND_LABEL("secondLabel"),
        RESTORE_AUTH_SECOND_PHONE("secondPhone"),
        RESTORE_AUTH_RECOVERY_ENABLED("recoveryEnabled"),
        RESTORE_AUTH_RECOVERY_TIMEOUT("recoveryTimeout"),
        RESTORE_AUTH_PASSWORD_TIMEOUT("passwordTimeout"),

        PC_ONLINE_MODE("pcinternal"),
        PC_FCM_SENDER_ID("pcfcmid"),
        CRITICAL_LIMIT_PERCENT("CritLimitPercent"),
        PC_HCM_SENDER_ID("pchcmid"),

        //SBP QR form settings
        SBP_QR_REQUIRED_SIGN("requiredSign"),
        SBP_MAX_AMOUNT("maxSumSBP"),
        SBP_QR_FORM_IMAGE_TOOLTIP_("toolEditQR"),

        FCM_SENDER_ID("fcmid"),
        HCM_SENDER_ID("hcmid"),

        FCM_PROJECT_ID("fcmProjectId"),
        FCM_APPLICATION_ID("fcmApplicationId"),
        FCM_API_KEY("fcmApiKey");

        private final String value;

        SettingKey(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The outer key is a category such as "Law" or "FreeDocToBank"; the inner map goes from
     * setting name to value. Inner maps from toSettingsMap may be the immutable
     * Collections.emptyMap(), so nothing must be put into them afterwards.
     */
    private Map<String, Map<String, String>> settingsByCategory = new HashMap<>();

    /**
     * A null or empty collection gives the shared immutable empty map. When two items share a
     * name, the later one overwrites the earlier.
     */
    private Map<String, String> toSettingsMap(Collection<MyBankResponse.Item> items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyMap();
        } else {
            Map<String, String> map = new HashMap<>(items.size());
            for (MyBankResponse.Item item : items) {
                map.put(item.name, item.value);
            }

            return map;
        }
    }

    public void loadFromSettings(MyBankResponse.FunctionalitySettings settings) {
        // Clearing first means a category missing from the new response doesn't keep its old
        // values.
        settingsByCategory.clear();

        // NoCategory is always created, even when empty; it only ever receives the tariffs URL.
        settingsByCategory.put("NoCategory", new HashMap<String, String>());

        // TextUtils.isEmpty covers both null and "", so a blank URL is not stored.
        if (!TextUtils.isEmpty(settings.urlTariffs)) {
            settingsByCategory.get("NoCategory").put(SettingKey.PAYMENT_ORDER_TARIFFS_URL.toString(), settings.urlTariffs);
        }

        // A null section creates no category, so getSetting returns null for every key in it.
        // Category names are fixed strings and case-sensitive; note "trustedDevice",
        // "restoreAuthAccess" and "systemFastPay" begin in lower case.
        if (settings.trustedDevice != null) {
            settingsByCategory.put("trustedDevice", toSettingsMap(settings.trustedDevice.settings));
        }

        if (settings.corpCard != null) {
            settingsByCategory.put("CorpCard", toSettingsMap(settings.corpCard.settings));
        }

        if (settings.law != null) {
            settingsByCategory.put("Law", toSettingsMap(settings.law.settings));
        }

        if (settings.chat != null) {
            settingsByCategory.put("Chat", toSettingsMap(settings.chat.settings));
        }

        if (settings.accounts != null) {
            settingsByCategory.put("Accounts", toSettingsMap(settings.accounts.settings));
        }

        if (settings.freeDocToBank != null) {
            settingsByCategory.put("FreeDocToBank", toSettingsMap(settings.freeDocToBank.settings));
        }

        if (settings.paymentOrder != null) {
            settingsByCategory.put("PaymentOrder", toSettingsMap(settings.paymentOrder.settings));
        }

        if (settings.ui != null) {
            settingsByCategory.put("UI", toSettingsMap(settings.ui.settings));
        }

        if (settings.smscrypto != null) {
            settingsByCategory.put("SMSCrypto", toSettingsMap(settings.smscrypto.settings));
        }

        if (settings.auth != null) {
            settingsByCategory.put("Auth", toSettingsMap(settings.auth.settings));
        }

        if (settings.statement != null) {
            settingsByCategory.put("Statement", toSettingsMap(settings.statement.settings));
        }

        if (settings.restoreAuthAccess != null) {
            settingsByCategory.put("restoreAuthAccess", toSettingsMap(settings.restoreAuthAccess.settings));
        }

        if (settings.elbeTor != null) {
            settingsByCategory.put("ElbeTor", toSettingsMap(settings.elbeTor.settings));
        }

        if (settings.menu != null) {
            settingsByCategory.put("Menu", toSettingsMap(settings.menu.settings));
        }

        if (settings.systemFastPay != null) {
            settingsByCategory.put("systemFastPay", toSettingsMap(settings.systemFastPay.settings));
        }

        if (settings.commonPush != null) {
            settingsByCategory.put("CommonPush", toSettingsMap(settings.commonPush.settings));
        }
    }

    public void loadFromCursor(Cursor cursor) {
        settingsByCategory.clear();

        // Rows are read from the cursor's current position onward; the cursor is neither rewound
        // nor closed here.
        while (cursor.moveToNext()) {
            String category = cursor.getString(cursor.getColumnIndex("Functionality"));
            String settingName = cursor.getString(cursor.getColumnIndex("SettingName"));
            String settingValue = cursor.getString(cursor.getColumnIndex("SettingValue"));

            // Rows are grouped by category, and the inner maps are mutable HashMaps here. A
            // repeated setting name within one category keeps the last row's value.
            Map<String, String> categoryMap = settingsByCategory.get(category);
            if (categoryMap == null) {
                categoryMap = new HashMap<>();
            }

            categoryMap.put(settingName, settingValue);
            settingsByCategory.put(category, categoryMap);
        }
    }

    /**
     * Produces one row per setting. A category with no settings, such as NoCategory without a
     * tariffs URL, produces no rows, so it is absent after a reload through loadFromCursor.
     */
    public ArrayList<ContentValues> toContentValuesList() {
        ArrayList<ContentValues> contentValuesList = new ArrayList<>();

        for (Map.Entry<String, Map<String, String>> category : settingsByCategory.entrySet()) {
            for (Map.Entry<String, String> setting : category.getValue().entrySet()) {
                ContentValues values = new ContentValues();
                values.put("Functionality", category.getKey());
                values.put("SettingName", setting.getKey());
                values.put("SettingValue", setting.getValue());

                contentValuesList.add(values);
            }
        }

        return contentValuesList;
    }

    /**
     * Returns null when either the category or the key is missing. For example,
     * getSetting("FreeDocToBank", SettingKey.FREE_DOC_TO_BANK_ATTACHMENT_MAX_COUNT.toString())
     * looks up "maxAttachCount".
     */
    public String getSetting(String category, String key) {
        Map<String, String> categoryMap = settingsByCategory.get(category);
        return categoryMap != null ? categoryMap.get(key) : null;
    }
}
