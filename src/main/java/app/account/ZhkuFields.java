/*
 * Validates, joins and splits the named fields that are packed into one payment text. The full
 * patterns, compiled once in the static initializer, check complete values in matchesFieldValue.
 * The partial patterns accept any prefix of a valid id while it is typed, together with
 * getPlaceholderMask and getIdLength, whose lengths agree. joinFieldValues writes fields as
 * ';'-separated prefixed values, and composeWithPrefix wraps a string as prefix + "///" + value.
 * parseFieldValues reverses this: it takes the raw part before "///" or inside a trailing <...>,
 * then searches it with one pattern per field built from the same regexes. Field prefixes and
 * error messages come from string resources named after the field.
 */
package app.account;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.FieldType;

import pair.NameValuePair;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZhkuFields {
    private static int defaultMaxLength = 210;

    private static Pattern placementPattern;
    private static Pattern placementPartialPattern;

    /**
     * One or more characters up to the next ';', the separator joinFieldValues puts between
     * fields.
     */
    private static final Pattern segmentPattern = Pattern.compile("[^;]+");
    /**
     * Exactly 10 or 12 digits.
     */
    private static final Pattern innPattern = Pattern.compile("^(\\d{12}|\\d{10})$");

    private static Pattern payPeriodPattern;

    private static Pattern accountPattern;
    private static Pattern accountPartialPattern;

    private static Pattern documentIdPattern;
    private static Pattern documentIdPartialPattern;

    private static Pattern zhkuIdPattern;
    private static Pattern zhkuIdPartialPattern;

    /**
     * Group 1 is the text before the first "///". The class repeats '/', so it only excludes '/',
     * and group 1 cannot contain a slash. (?s) lets the tail span line breaks.
     */
    private static final Pattern prefixSeparatorPattern = Pattern.compile("^(?s)([^///]*)///.*");
    /**
     * Group 1 is the text inside a <...> that ends the string. Anything before it may span lines
     * because of (?s).
     */
    private static final Pattern bracketValuePattern = Pattern.compile("(?s).*<([^>]*)>$");

    static {
        // The matchers and buildFieldPattern read these fields, so they must be set during class
        // initialisation. Their order among themselves does not matter.
        initDocumentPatterns();
        initZhkuIdPatterns();
        initAccountPatterns();
        initPlacementPatterns();
        initPayPeriodPattern();
    }

    /**
     * Gives voPrefix + prefix + "///" + value. The part matched by voTemplatePattern group 1 stays
     * in front. A marker for the same field is removed from the value first, so calling this again
     * does not stack markers. For example, s "abc", prefix "P" and no voPrefix give "P///abc". An
     * empty prefix returns s unchanged.
     */
    public static String composeWithPrefix(String s, String prefix, String fieldName) {
        if(TextUtils.isEmpty(prefix)) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        String voPrefix = "";
        java.util.regex.Matcher isVo = PaymentFormatUtils.voTemplatePattern.matcher(s);
        if(isVo.find()) {
            voPrefix = isVo.group(1);
        }
        String value = s;
        if(!TextUtils.isEmpty(voPrefix)) {
            // Cuts the template's leading part so that only the payload is checked for an existing
            // marker.
            value = value.substring(voPrefix.length());
        }
        value = removeMatchingMarker(value, fieldName);
        sb.append(voPrefix).append(prefix).append("///").append(value);
        return sb.toString();
    }

    /**
     * Recognises two marker shapes. The first is "name///rest" at the start. The second is a
     * trailing <...>, which is tried only when the "///" shape is absent. The value is cut only
     * when the found name equals fieldName. Any other marker, or none, leaves the value as it is.
     */
    private static String removeMatchingMarker(String value, String fieldName) {
        if(TextUtils.isEmpty(fieldName)) {
            return value;
        } else {
            String prefixWithPrefix = extractGroupByKind(value, 1);
            String prefixWithoutPrefix = null;
            if (prefixWithPrefix == null) {
                prefixWithoutPrefix = ZhkuFields.extractGroupByKind(value, 2);
            }
            if(prefixWithPrefix != null){
                if(prefixWithPrefix.equals(fieldName)){
                    // The extra 3 skips the "///" after the name, so "X///42" with fieldName "X"
                    // gives "42".
                    value = value.substring(fieldName.length() + 3);
                }
            } else if(prefixWithoutPrefix != null){
                int lengthOfMarkers = 3;
                if(prefixWithoutPrefix.equals(fieldName)) {
                    // Cuts fieldName.length() + 3 characters off the end of the value.
                    value = value.substring(0, value.length() - fieldName.length() - lengthOfMarkers);
                }
            }
            return value;
        }
    }

    private static void initAccountPatterns() {
        // Two digits, two Cyrillic letters and six digits make 10 characters, the length
        // getIdLength gives for ZHKU_ACCOUNT.
        accountPattern = Pattern.compile("^\\d{2}[а-яА-Я]{2}\\d{6}$");
        // ^\d{0,2}|\d{2}[а-яА-Я]{0,2}|\d{2}[а-яА-Я]{2}\d{0,6}$
        accountPartialPattern = Pattern.compile("^\\d{0,2}|\\d{2}[а-яА-Я]{0,2}|\\d{2}[а-яА-Я]{2}\\d{0,6}$");
    }

    /**
     * The full id has 18 characters: the 10-character account, a dash, two digits, a dash, one
     * digit, a month 01–12 and one digit. That is the length getIdLength gives for
     * ZHKU_DOCUMENT_ID.
     */
    private static void initDocumentPatterns() {
        // REGEXP для ид. номера (документа) начисления ЖКУ
        documentIdPattern = Pattern.compile("^\\d{2}[а-яА-Я]{2}\\d{6}-\\d{2}-\\d(01|02|03|04|05|06|07|08|09|10|11|12)\\d$");
        // matchesIdValue calls matches(), so the whole text must fit one alternative. This holds
        // even though ^ and $ bind only the first and last alternatives. Each alternative admits
        // one stage of a partly typed id.
        documentIdPartialPattern = Pattern.compile(
                "^\\d{0,2}" +
                        "|\\d{2}[а-яА-Я]{0,2}" +
                        "|\\d{2}[а-яА-Я]{2}\\d{0,9}" +
                        "|\\d{2}[а-яА-Я]{2}\\d{0,9}(0|1)" +
                        "|\\d{2}[а-яА-Я]{2}\\d{0,9}(01|02|03|04|05|06|07|08|09|10|11|12)" +
                        "|\\d{2}[а-яА-Я]{2}\\d{0,9}(01|02|03|04|05|06|07|08|09|10|11|12)\\d" +
                        "|\\d{2}[а-яА-Я]{2}\\d{6}-\\d{0,3}" +
                        "|\\d{2}[а-яА-Я]{2}\\d{6}-\\d{2}-\\d?" +
                        "|\\d{2}[а-яА-Я]{2}\\d{6}-\\d{2}-\\d(0|1)" +
                        "|\\d{2}[а-яА-Я]{2}\\d{6}-\\d{2}-\\d(01|02|03|04|05|06|07|08|09|10|11|12)" +
                        "|\\d{2}[а-яА-Я]{2}\\d{6}-\\d{2}-\\d(01|02|03|04|05|06|07|08|09|10|11|12)\\d$");
    }

    /**
     * Fields without a known pattern are left out. An empty map tells parseFieldValues there is
     * nothing to search for.
     */
    private static Map<String, String> buildFieldPatternMap(List<String> fieldNames, Map<String, String> fieldPrefixes)
    {
        Map<String, String> map = new HashMap<String, String>(fieldNames.size());
        for (String fieldName : fieldNames) {
            String pattern = ZhkuFields.buildFieldPattern(fieldName, fieldPrefixes.get(fieldName));
            if (pattern != null) {
                map.put(fieldName, pattern);
            }
        }
        return map;
    }

    /**
     * The full pattern is the account form followed by a dash and two digits, 13 characters in
     * all.
     */
    private static void initZhkuIdPatterns() {
        // REGEXP для первых 13 символов ИД. ЛИЦЕВОГО СЧЕТА (ссылочный номер начисления ЖКУ)
        zhkuIdPattern = Pattern.compile("^\\d{2}[а-яА-Я]{2}\\d{6}-\\d{2}$");
        // ^\d{0,2}|\d{2}[а-яА-Я]{0,2}|\d{2}[а-яА-Я]{2}\d{0,8}|\d{2}[а-яА-Я]{2}\d{6}-\d{0,2}$
        zhkuIdPartialPattern = Pattern.compile("^\\d{0,2}" +
                "|\\d{2}[а-яА-Я]{0,2}" +
                "|\\d{2}[а-яА-Я]{2}\\d{0,8}" +
                "|\\d{2}[а-яА-Я]{2}\\d{6}-\\d{0,2}$");
    }

    private static void initPayPeriodPattern() {
        // "01-12 [.] 4 цифры (год)"
        // (01|02|03|04|05|06|07|08|09|10|11|12)\.\d{4}$
        payPeriodPattern = Pattern.compile("(01|02|03|04|05|06|07|08|09|10|11|12)\\.\\d{4}$");
    }

    private static void initPlacementPatterns() {
        // Five hex groups of 8-4-4-4-12 separated by dashes make 36 characters, the length
        // getIdLength gives for ZHKU_PLACEMENT_ID.
        placementPattern = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
        // The alternatives follow the dashes group by group. The first allows up to 32 hex digits
        // with no dash yet.
        placementPartialPattern = Pattern.compile("^[0-9a-fA-F]{0,32}" +
                "|[0-9a-fA-F]{8}-[0-9a-fA-F]{0,24}" +
                "|[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{0,20}" +
                "|[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{0,16}" +
                "|[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{0,4}-[0-9a-fA-F]{0,12}$");
    }

    /**
     * Entries with an empty value are skipped, and the rest are joined with ';' in list order.
     * Each value gets its resource prefix, except PayPeriod. For PayPeriod the value is parsed as
     * a long, and a non-numeric one throws NumberFormatException, then DateUtils formats it as
     * MM.yyyy. If A has no prefix and B has the prefix "P", [(A,"1"), (C,""), (B,"2")] gives
     * "1;P2". An empty result gives null.
     */
    public static String joinFieldValues(List<NameValuePair<String, String>> fieldValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fieldValues.size(); ++i) {
            NameValuePair field = fieldValues.get(i);
            String fieldName = (String) field.name;
            String fieldValue = (String) field.value;
            if (!TextUtils.isEmpty(fieldValue)) {
                if(fieldName.equals("PayPeriod")) {
                    fieldValue = DateUtils.formatDate(Long.valueOf(fieldValue),"MM.yyyy");
                }
                String prefix = ZhkuFields.getFieldPrefix(fieldName);
                boolean usePrefix = (prefix != null) && (!fieldName.equals("PayPeriod"));
                if (sb.length() > 0) {
                    sb.append(';');
                }
                if (usePrefix) {
                    fieldValue = prefix.concat(fieldValue);
                }
                sb.append(fieldValue);
            }
        }
        return (sb.length() > 0) ? sb.toString() : null;
    }

    /**
     * Full validation, supported for five field names. Unknown names and null values give false.
     */
    public static boolean matchesFieldValue(String fieldName, String value) {
        if (value == null) {
            return false;
        }
        Matcher m = null;
        switch (fieldName) {
            case "ZHKUId":
                m = ZhkuFields.zhkuIdPattern.matcher(value);
                break;
            case "CommonPersonalAccount":
                m = ZhkuFields.accountPattern.matcher(value);
                break;
            case "DocumentId":
                m = ZhkuFields.documentIdPattern.matcher(value);
                break;
            case "PlacementUniqueId":
                m = ZhkuFields.placementPattern.matcher(value);
                break;
            case "LegalPersonINN":
                m = ZhkuFields.innPattern.matcher(value);
                break;
            default:
                break;
        }
        return (m != null) && m.matches();
    }

    /**
     * Empty text passes all four partial patterns through their first, zero-length alternative.
     * Null text and other field types give false.
     */
    public static boolean matchesIdValue(FieldType fieldType, String text) {
        if (text == null) {
            return false;
        }

        Matcher m = null;
        switch (fieldType) {
            case ZHKU_DOCUMENT_ID:
                m = ZhkuFields.documentIdPartialPattern.matcher(text);
                break;
            case ZHKU_ID:
                m = ZhkuFields.zhkuIdPartialPattern.matcher(text);
                break;
            case ZHKU_ACCOUNT:
                m = ZhkuFields.accountPartialPattern.matcher(text);
                break;
            case ZHKU_PLACEMENT_ID:
                m = ZhkuFields.placementPartialPattern.matcher(text);
                break;
            default:
                break;
        }
        return (m != null) && m.matches();
    }

    private static String findFirstGroup(String text, String pattern) {
        // The added parentheses make group 1 the whole first match found anywhere in the text.
        // They also keep an unbracketed "a|b" fragment from buildFieldPattern together. The
        // pattern is compiled on each call.
        Matcher m = Pattern.compile("(" + pattern + ")").matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Drops the template's leading part, then returns the text before "///" or, failing that, the
     * text inside a trailing <...>. So "abc///x" and "x<abc>" both give "abc", and text with
     * neither shape gives null.
     */
    public static String extractRawValue(String text) {
        Matcher isVo = PaymentFormatUtils.voTemplatePattern.matcher(text);
        if(isVo.find()) {
            text = text.substring(isVo.group(1).length());
        }
        String prefixWithPrefix = extractGroupByKind(text, 1);
        String prefixWithoutPrefix = null;
        if (prefixWithPrefix == null) {
            prefixWithoutPrefix = ZhkuFields.extractGroupByKind(text, 2);
        }
        return prefixWithPrefix != null ? prefixWithPrefix : prefixWithoutPrefix;
    }

    private static String extractGroupByKind(String text, int kindOfGroup) {
        Pattern p;
        // Kind 1 picks the "///" shape and kind 2 the trailing <...> shape. Any other kind returns
        // null.
        switch (kindOfGroup) {
            case 1:
                p = prefixSeparatorPattern;
                break;
            case 2:
                p = bracketValuePattern;
                break;
            default:
                return null;
        }
        Matcher m = p.matcher(text);
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    /**
     * Each mask has as many characters as getIdLength returns for the same type: 18, 13, 10 and
     * 36.
     */
    public static String getPlaceholderMask(FieldType fieldType) {
        switch (fieldType) {
            case ZHKU_DOCUMENT_ID:
                return "__________-__-____";
            case ZHKU_ID:
                return "__________-__";
            case ZHKU_ACCOUNT:
                return "__________";
            case ZHKU_PLACEMENT_ID:
                return "________-____-____-____-____________";
            default:
                return null;
        }
    }

    // Определяем префикс поля
    private static String getFieldPrefix(String field) {
        String name = "zhku_field_prefix_".concat(field);
        // getIdentifier returns 0 when no string resource has that name, and the field then has no
        // prefix.
        int resId = MBSClient.getInstance().getResources().getIdentifier(name, "string", MBSClient.getInstance().getPackageName());
        return (resId > 0) ? MBSClient.getInstance().getString(resId) : null;
    }

    /**
     * Turns a field's validation regex into a fragment to search for inside a longer text: anchors
     * are stripped and the prefix goes in front. The prefix is joined as regex text, not quoted,
     * so its characters act as regex syntax. With a prefix, PlacementUniqueId and PayPeriod become
     * "prefix+pattern|pattern", so their value is found with or without the prefix.
     */
    private static String buildFieldPattern(String fieldName, String prefix) {
        String pattern = null;
        switch (fieldName) {
            case "ZHKUId":
                pattern = zhkuIdPattern.toString();
                break;
            case "CommonPersonalAccount":
                pattern = accountPattern.toString();
                break;
            case "DocumentId":
                pattern = documentIdPattern.toString();
                break;
            case "PlacementUniqueId":
                pattern = placementPattern.toString();
                break;
            case "LegalPersonINN":
                pattern = innPattern.toString();
                break;
            case "RoomNumber":
            case "PlacementNumber":
            case "PhysicalPersonName":
                pattern = segmentPattern.toString();
                break;
            case "PayPeriod":
                pattern = payPeriodPattern.toString();
                break;
            default:
                break;
        }
        if (pattern != null) {
            // убираем маркеры ^ и $, которые мешают использовать это регулярное выражение
            // в бОльшем выражении
            if (pattern.startsWith("^")) {
                pattern = pattern.substring(1);
            }
            // PayPeriod keeps its $, so its fragment only matches at the end of the searched text.
            if ((pattern.endsWith("$") && !fieldName.equals("PayPeriod")) ) {
                pattern = pattern.substring(0, pattern.length() - 1);
            }

            if( (fieldName.equals("PlacementUniqueId") || fieldName.equals("PayPeriod")) && prefix != null) {
                pattern = prefix.concat(pattern).concat("|").concat(pattern);
            }
            else if (prefix != null) {
                pattern = prefix.concat(pattern);
            }

        }
        return pattern;
    }

    /**
     * Returns 0 for types that have no fixed id length.
     */
    public static int getIdLength(FieldType fieldType) {
        switch (fieldType) {
            case ZHKU_DOCUMENT_ID:
                return 18;
            case ZHKU_ID:
                return 13;
            case ZHKU_ACCOUNT:
                return 10;
            case ZHKU_PLACEMENT_ID:
                return 36;
            default:
                return 0;
        }
    }

    /**
     * Looks up a resource named "zhku_wrong_value_message_" plus the field name. The result is
     * null when no such string exists.
     */
    public static String getWrongValueMessage(String fieldName) {
        String name = "zhku_wrong_value_message_".concat(fieldName);
        int resId = MBSClient.getInstance().getResources().getIdentifier(
                name, "string", MBSClient.getInstance().getPackageName());
        return (resId > 0) ? MBSClient.getInstance().getString(resId) : null;
    }

    public static int getMaxLength() {
        // The server setting is read on every call, even when defaultMaxLength is returned outside
        // subsidiary mode.
        int maxLength = MBSClient.getInstance().getAppServices().getServerSettings().getGroundMaxLength();
        return PaymentFormatUtils.isSubsidiaryMode() ? maxLength : defaultMaxLength;
    }

    /**
     * Prefixes and patterns are rebuilt from resources on every call. Fields that are not found
     * are absent from the map, which may be empty but is never null.
     */
    public static Map<String, String> parseFieldValues(String fieldValue, List<String> fieldNames) {
        HashMap<String, String> result = new HashMap<String, String>();
        Map<String, String> prefixes = getFieldPrefixes(fieldNames);
        Map<String, String> patterns = buildFieldPatternMap(fieldNames, prefixes);
        if (!patterns.isEmpty()) {
            String ourValue = extractRawValue(fieldValue);
            if (!TextUtils.isEmpty(ourValue)) {
                extractFieldValues(ourValue, prefixes, patterns, result);
            }
        }
        return result;
    }

    private static Map<String, String> getFieldPrefixes(List<String> fieldNames) {
        Map<String, String> m = new HashMap<String, String>();
        for (String fieldName : fieldNames) {
            String prefix = getFieldPrefix(fieldName);
            if (prefix != null) {
                m.put(fieldName, prefix);
            }
        }
        return m;
    }

    private static void extractFieldValues(String fieldValue, Map<String, String> fieldPrefixes,
                                           Map<String, String> fieldPatterns,
                                           Map<String, String> result) {
        for (Map.Entry<String, String> entry : fieldPatterns.entrySet()) {
            String fieldName = entry.getKey();
            // Each field's pattern is searched independently from the start of the raw value.
            // Fields whose patterns overlap can therefore pick up the same substring.
            String value = findFirstGroup(fieldValue, entry.getValue());
            if (value != null) {
                // находим префикс для поля
                String prefix = fieldPrefixes.get(fieldName);
                // убираем префикс, если он есть
                if ((prefix != null) && value.startsWith(prefix)) {
                    value = value.substring(prefix.length());
                }
                // добавляем значение в map
                result.put(fieldName, value);
            }
        }
    }
}
