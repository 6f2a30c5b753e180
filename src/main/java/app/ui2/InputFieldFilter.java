package app.ui2;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import app.account.AmountFormatter;
import app.account.DateUtils;
import app.account.PaymentFormatUtils;
import app.account.ZhkuFields;

import com.valritix.mbcphone.structures.FieldType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Returning "" rejects the typed text, null keeps it as typed, and any other string replaces it.
 */
public class InputFieldFilter implements InputFilter {
    private FieldType filterType;

    /**
     * Only the default branch reads this; 1 forbids line breaks.
     */
    private int singleLine;

    public InputFieldFilter(FieldType filterType, int singleLine) {
        this.filterType = filterType;
        this.singleLine = singleLine;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        switch (filterType) {
            case DATE:
                // Refuses edits that start at index 10 or later or grow the text by more than 10
                // chars; end - start is the inserted length, dend - dstart the replaced length,
                // e.g. pasting 12 chars over 1 grows it by 11.
                if (!(dstart < 10 && end - start - (dend - dstart) <= 10)) {
                    return "";
                }
                Pattern datePattern = DateUtils.inputPattern;
                String newDate;
                // An empty source is a deletion and is let through unchecked, so deleting can
                // leave a value the pattern would not accept.
                if (source.length() <= 0) {
                    // backspace case
                    break;
                }

                // The pattern is checked against the whole field as it would look after the edit,
                // not just the typed chars.
                newDate = new SpannableStringBuilder(dest)
                        .replace(dstart, dend, source, start, end)
                        .toString();

                if (!datePattern.matcher(newDate).matches()) {
                    return "";
                }
                break;
            case AMOUNT:
                // Both '.' and ',' turn into the formatter's separator; since the string is
                // returned, it replaces what was typed.
                String sourceString = source.toString()
                        .replace('.', AmountFormatter.getDecimalSeparator())
                        .replace(',', AmountFormatter.getDecimalSeparator());

                String amountString = new SpannableStringBuilder(sourceString, start, end).toString();
                String sep = String.valueOf(AmountFormatter.getDecimalSeparator());
                String destString = dest.toString();

                // Only a lone typed separator is checked; a pasted "1,5" passes. Typing it at
                // exactly the existing separator's index is allowed.
                if (amountString
                        .equals(sep)  // выполняется, когда в строку вводят десятичный разделитель
                        && destString
                        .contains(sep) // в существующем значении уже есть десятичный разделитель,
                        && dstart != destString.indexOf(AmountFormatter.getDecimalSeparator())) { // и он на другой позиции

                    return "";
                }
                // This branch never returns null, so the input is always replaced by the
                // normalised copy.
                return amountString;

            case ACCOUNT:
                if (!(dstart < 23 && end - start - (dend - dstart) <= 23)) {
                    return "";
                }
                String acc = source.toString();
                // The anchored pattern with find() requires the whole source to be digits and
                // spaces; the resulting field is not checked.
                Matcher accMatcher = Pattern.compile("^[0-9 ]*$").matcher(acc);

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }

                if (!accMatcher.find()) {
                    return "";
                }
                break;

            case CHARSDIGITSNOSPACE:
                // Anchored, so every char of the source must be allowed; "a!" is rejected. The
                // Cyrillic range covers а–я and А–Я; ё and Ё fall outside it.
                Pattern pattern = Pattern.compile("^[a-zA-Z\u0430-\u044f\u0410-\u042f0-9]*$"); // маленькие и большие буквы, включая кириллицу, и цифры
                Matcher matcher = pattern.matcher(source);

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }
                if (!matcher.find()) { //если введен только пробел или иной не допустимый в поле символ - вернем пустую строку.
                    return "";
                }
                break;

            case DIGITSANDSPACE:
                // Anchored with *, so every char of the source must be a digit or space.
                Matcher digitsMatcher = Pattern.compile("^[ 0-9]*$").matcher(source);

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }
                if (!digitsMatcher.find()) { //если введен не допустимый в поле символ - вернем пустую строку.
                    return "";
                }
                break;

            case CARD_HOLDER_NAME:
                Matcher holderNameMatcher = Pattern.compile("^[ a-zA-Z\\.-]*$").matcher(source);

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }
                if (!holderNameMatcher.find()) { //если введен не допустимый в поле символ - вернем пустую строку.
                    return "";
                }
                break;

            case PHONE:
                if (!(dstart < 18 && end - start - (dend - dstart) <= 18)) {
                    return "";
                }
                Pattern phonePattern = PaymentFormatUtils.phoneInputPattern;
                String formattedPhone;

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }
                formattedPhone = new SpannableStringBuilder(dest)
                        .replace(dstart, dend, source, start, end)
                        .toString();

                if (!phonePattern.matcher(formattedPhone).matches()) {
                    return "";
                }
                break;

            case ZHKU_DOCUMENT_ID:
            case ZHKU_ID:
            case ZHKU_ACCOUNT:
            case ZHKU_PLACEMENT_ID:
                // The length limit comes from ZhkuFields for each of these four types.
                int fieldLength = ZhkuFields.getIdLength(filterType);
                if (!(dstart < fieldLength && end - start - (dend - dstart) <= fieldLength)) {
                    return "";
                }
                String newDocId;

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }
                newDocId = new SpannableStringBuilder(dest)
                        .replace(dstart, dend, source, start, end)
                        .toString();
                if (!ZhkuFields.matchesIdValue(filterType, newDocId)) {
                    return "";
                }
                break;

            case NO_SEMICOLON:
                // Anchored, so a source holding any semicolon is rejected; "a;" too.
                Matcher noSemicolonMatcher = Pattern.compile("^[^;]+$").matcher(source);

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }
                if (!noSemicolonMatcher.find()) {
                    return "";
                }
                break;

            case LETTERS_SPACE_DASH:
                // Anchored, so every char of the source must be a letter, dash or space.
                Pattern lettersPattern = Pattern.compile("^[a-zA-Z\u0430-\u044f\u0410-\u042f- ]+$"); // маленькие и большие буквы, включая кириллицу, дефис и пробел
                Matcher lettersMatcher = lettersPattern.matcher(source);

                if (source.length() <= 0) {
                    // backspace case
                    break;
                }
                if (!lettersMatcher.find()) {
                    return "";
                }
                break;

            case LETTERS_DIGITS_SPACE:
                Pattern ldsPattern = Pattern.compile("^[a-zA-Z\u0430-\u044f\u0410-\u042f0-9 ]*$"); // маленькие и большие буквы, включая кириллицу, цифры и пробел
                Matcher ldsMatcher = ldsPattern.matcher(source);

                if (source.length() <= 0) {
                    //backspace case
                    break;
                }
                if (!ldsMatcher.find()) {
                    return "";
                }
                break;

            case NO_SPACE:
                // Only the inserted range start..end is scanned.
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                break;
            case TAX_DATE:
                if (!(dstart < 10 && end - start - (dend - dstart) <= 10)) {
                    return "";
                }
                Matcher taxDateMatcher = Pattern.compile("[0-9.]+").matcher(source);

                if (source.length() <= 0) {
                    //backspace case
                    break;
                }
                // matches() needs every char of the source to be a digit or dot; unlike DATE, the
                // resulting text is not checked.
                if (!taxDateMatcher.matches()) {
                    return "";
                }
                break;
            default:
                if (singleLine == 1) {
                    Pattern blockCharacterSet = Pattern.compile("\n", Pattern.MULTILINE); //ввод переноса строки не допустим
                    Matcher matcher1 = blockCharacterSet.matcher(source);

                    // Any newline anywhere in the source rejects all of it; the loop returns on
                    // the first match.
                    while (matcher1.find()) {
                        return "";
                    }
                }
                // суррогаты - это например, смайлики (смайлики занимают два символа в строке)
                for (int i = start; i < end; i++) {
                    // Emoji are surrogate pairs and each half has type SURROGATE, so they are
                    // rejected; many pictographs are OTHER_SYMBOL. The numero sign is OTHER_SYMBOL
                    // too but is kept.
                    int type = Character.getType(source.charAt(i));

                    if ((type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                            && source.charAt(i) != '\u2116') { // кроме знака номера
                        return "";
                    }
                }

        }
        return null;
    }
}
