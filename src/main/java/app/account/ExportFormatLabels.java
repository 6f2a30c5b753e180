/*
 * Maps export-format and distribution codes, received as strings, to string resource ids for their
 * labels.
 */
package app.account;

import com.valritix.mbcphone.siab.R;

public class ExportFormatLabels {
    /**
     * "2" gives PDF, "1" gives XLS, and any other non-null code the OneC label; a null code
     * throws, as any switch on a null String does.
     */
    public static int getFormatLabelRes(String pExportFormatsItem) {
        switch (pExportFormatsItem) {
            case "2": //L10N not needed
                return R.string.PDF;
            case "1": //L10N not needed
                return R.string.XLS;
            default:
                return R.string.OneC;
        }
    }

    /**
     * Unknown codes, "0" among them, fall back to the per-day label.
     */
    public static int getDistributionLabelRes(String pValue) {
        switch (pValue) {
            case "1"://L10N not needed
                return R.string.label_distribution_per_week;
            case "2"://L10N not needed
                return R.string.label_distribution_per_month;
            case "3"://L10N not needed
                return R.string.label_distribution_per_quarter;
            default:
                return R.string.label_distribution_per_day;
        }
    }
}
