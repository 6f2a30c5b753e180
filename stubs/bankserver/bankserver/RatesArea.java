package bankserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Exchange rates (request kind "currency"): the bank's buy and sale rates of each currency, with
 * the change since the rate it replaced and the time they were set.
 */
public class RatesArea implements Area {

    /** One currency's rate; buyChange and saleChange are kept by setRate. */
    public static class Rate {
        public int isoCode;
        public String code;
        public float buy;
        public float sale;
        public float buyChange;
        public float saleChange;
        public long setAt;
    }

    public final List<Rate> rates = new ArrayList<>();

    /** Sets (or replaces) a currency's rate; a replaced rate leaves its difference as the change. */
    public synchronized Rate setRate(int isoCode, String code, float buy, float sale, long setAt) {
        Rate rate = null;
        for (Rate known : rates) {
            if (known.isoCode == isoCode) {
                rate = known;
            }
        }
        if (rate == null) {
            rate = new Rate();
            rate.isoCode = isoCode;
            rates.add(rate);
        } else {
            rate.buyChange = buy - rate.buy;
            rate.saleChange = sale - rate.sale;
        }
        rate.code = code;
        rate.buy = buy;
        rate.sale = sale;
        rate.setAt = setAt;
        return rate;
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        if (!"currency".equalsIgnoreCase(request.type())) {
            return null;
        }
        StringBuilder answer = new StringBuilder("<A v=\"3.0\">");
        for (Rate rate : rates) {
            answer.append("<c i=\"").append(rate.isoCode).append("\" c=\"").append(BankServer.escape(rate.code))
                    .append("\" d=\"").append(rate.setAt).append("\" t=\"").append(rate.setAt)
                    .append("\" b=\"").append(rate.buy).append("\" s=\"").append(rate.sale)
                    .append("\" db=\"").append(rate.buyChange).append("\" ds=\"").append(rate.saleChange)
                    .append("\" l=\"1\" r=\"RUB\" w=\"643\"/>");
        }
        return answer.append("</A>").toString();
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"currency", "", "", "3.0"}};
    }
}
