/*
 * Holds one lazily created, shared lookup between currency codes, their numbers and an optional
 * extra value per number. It is filled once from the currency_codes string array in the
 * application resources. Lookups return null for unknown keys, and CURRENCY_ORDER sorts roubles
 * first.
 */
package app.ui2;

import android.text.TextUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CurrencyCodes {
    private Map<String, String> codeToNumber; // <код, номер>
    private Map<String, String> numberToCode; // <номер, код>
    private Map<String, String> numberToExtra; // <номер, доп. значение>
    private static CurrencyCodes instance;

    /**
     * Puts RUR and RUB ahead of every other code and treats them as equal to each other; other
     * codes compare alphabetically, so RUB, EUR and USD sort in that order.
     */
    public static final Comparator<String> CURRENCY_ORDER = (curr1, curr2) -> compareCurrencies(curr1, curr2);

    private CurrencyCodes() {
        loadCurrencies();
    }

    private void loadCurrencies() {
        codeToNumber = new HashMap<>();
        numberToCode = new HashMap<>();
        numberToExtra = new HashMap<>();

        // Each non-empty line is split on the pipe into fields; a line A|B|C|D maps A to C, C to A
        // and C to D, and field B is not read. A line with fewer than three fields is skipped, and
        // a later line with the same code or number overwrites the earlier entry.
        for (String line : MBSClient.getInstance().getResources().getStringArray(R.array.currency_codes)) {
            if (TextUtils.isEmpty(line)) continue;
            String[] a = line.split("[|]");
            if (a.length >= 3) {
                try {
                    codeToNumber.put(a[0], a[2]);
                    numberToCode.put(a[2], a[0]);
                } catch (NumberFormatException e) {
                }
            }
            if (a.length == 4) numberToExtra.put(a[2], a[3]);
        }
    }

    /**
     * The first call reads the resources; later calls reuse that instance.
     */
    public static CurrencyCodes getInstance() {
        if (instance == null)
            instance = new CurrencyCodes();
        return instance;
    }

    private static int compareCurrencies(String curr1, String curr2) {
        if (("RUR".equals(curr1) || "RUB".equals(curr1)) && ("RUR".equals(curr2) || "RUB".equals(curr2)))
            return 0;
        else if ("RUR".equals(curr1) || "RUB".equals(curr1))
            return -1;
        else if ("RUR".equals(curr2) || "RUB".equals(curr2))
            return 1;
        else return curr1.compareTo(curr2);
    }

    public String getExtraByNumber(String number) {
        return numberToExtra.get(number);
    }

    public String getNumberByCode(String code) {
        return codeToNumber.get(code);
    }

    public String getCodeByNumber(String number) {
        return numberToCode.get(number);
    }
}
